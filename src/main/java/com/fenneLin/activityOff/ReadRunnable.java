/*
 * Loads the next visible page text and reads it aloud, or pauses speech when readVisibleText
 * returns null. It is posted to the main handler once a page's sentences are used up.
 */
package com.fenneLin.activityOff;

final class ReadRunnable
  implements Runnable
{
  final TtsController controller;

  ReadRunnable(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void run()
  {
    String text = this.controller.reader.readVisibleText(true);
    if (text != null)
    {
      this.controller.startReading(text);
      return;
    }
    this.controller.pauseSpeaking();
  }
}
