package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.fenneLin.importer.ReaderSettings;

final class IdleDismissListener
  implements DialogInterface.OnDismissListener
{
  private final CompoundButton checkBox;
  final TtsController controller;

  IdleDismissListener(TtsController paramTtsController, CompoundButton paramCompoundButton)
  {
    this.controller = paramTtsController;
    this.checkBox = paramCompoundButton;
  }

  /**
   * Runs on any close, including cancel and a touch outside. With no minutes set, it unchecks the
   * box, which stores the flag as false.
   */
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    if (ReaderSettings.idleExitMode == 0)
      this.checkBox.setChecked(false);
  }
}
