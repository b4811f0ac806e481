/*
 * Opens a fixed download address in whatever activity handles ACTION_VIEW when the dialog button
 * is pressed.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class TtsDownloadListener
  implements DialogInterface.OnClickListener
{
  final TtsController controller;

  TtsDownloadListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    Uri uri = Uri.parse("http://eyes-free.googlecode.com/files/tts_3.1_market.apk");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    this.controller.reader.startActivity(intent);
  }
}
