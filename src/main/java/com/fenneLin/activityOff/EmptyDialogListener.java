/*
 * Click handler that does nothing, for a dialog button whose only effect is closing the dialog.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class EmptyDialogListener
  implements DialogInterface.OnClickListener
{
  final TtsController controller;

  EmptyDialogListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
