package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class EmptyDialogListener
  implements DialogInterface.OnClickListener
{
  final TtsController controller;

  EmptyDialogListener(TtsController paramTtsController)
  {
    this.controller = paramTtsController;
  }

  /**
   * Does nothing; pressing the button just closes the dialog.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
