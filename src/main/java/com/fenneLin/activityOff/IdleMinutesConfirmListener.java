/*
 * Handles the idle-minutes dialog's confirm button by parsing the typed text into
 * ReaderSettings.idleExitMode.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenneLin.importer.ReaderSettings;

final class IdleMinutesConfirmListener
  implements DialogInterface.OnClickListener
{
  private final EditText input;
  final TtsController controller;

  IdleMinutesConfirmListener(TtsController ttsController, EditText input)
  {
    this.controller = ttsController;
    this.input = input;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    String text = this.input.getText().toString();
    if ((text != null) && (text.length() > 0))
    {
      try
      {
        // The field accepts decimals, but "2.5" makes Integer.valueOf throw and is ignored. That
        // leaves the mode 0, so the dismiss listener unchecks the box, and entering "0" has the
        // same result.
        ReaderSettings.idleExitMode = Integer.valueOf(text).intValue();
      }
      catch (Exception e)
      {
      }
    }
  }
}
