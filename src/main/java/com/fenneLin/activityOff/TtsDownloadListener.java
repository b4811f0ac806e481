package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class TtsDownloadListener
  implements DialogInterface.OnClickListener
{
  final TtsController controller;

  TtsDownloadListener(TtsController paramTtsController)
  {
    this.controller = paramTtsController;
  }

  /**
   * Opens the fixed download address with a view intent; whichever app handles the link fetches
   * the package.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Uri localUri = Uri.parse("http://eyes-free.googlecode.com/files/tts_3.1_market.apk");
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    this.controller.reader.startActivity(localIntent);
  }
}
