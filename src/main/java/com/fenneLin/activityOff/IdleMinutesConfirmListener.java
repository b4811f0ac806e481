package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenneLin.importer.ReaderSettings;

final class IdleMinutesConfirmListener
  implements DialogInterface.OnClickListener
{
  private final EditText input;
  final TtsController controller;

  IdleMinutesConfirmListener(TtsController paramTtsController, EditText paramEditText)
  {
    this.controller = paramTtsController;
    this.input = paramEditText;
  }

  /**
   * Empty text is ignored. Text that doesn't parse as an int, such as 1.5, leaves the minutes
   * unchanged, and the dismiss handler then clears the box if they are still 0.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = this.input.getText().toString();
    if ((str != null) && (str.length() > 0))
    {
      try
      {
        ReaderSettings.idleExitMode = Integer.valueOf(str).intValue();
      }
      catch (Exception localException)
      {
      }
    }
  }
}
