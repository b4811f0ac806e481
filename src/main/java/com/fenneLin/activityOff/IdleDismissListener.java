/*
 * Runs when the idle-minutes dialog closes. If idleExitMode is still 0, meaning no usable minutes
 * were stored, it unchecks the idle-quit box so the box matches the setting.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.fenneLin.importer.ReaderSettings;

final class IdleDismissListener
  implements DialogInterface.OnDismissListener
{
  private final CompoundButton checkBox;
  final TtsController controller;

  IdleDismissListener(TtsController ttsController, CompoundButton checkBox)
  {
    this.controller = ttsController;
    this.checkBox = checkBox;
  }

  public final void onDismiss(DialogInterface dialog)
  {
    // Unchecking fires IdleQuitCheckListener again with false, which writes false to ttsIdleQuit.
    if (ReaderSettings.idleExitMode == 0)
      this.checkBox.setChecked(false);
  }
}
