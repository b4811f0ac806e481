package com.fenneLin.activityOff;

final class ReadRunnable
  implements Runnable
{
  final TtsController controller;

  ReadRunnable(TtsController paramTtsController)
  {
    this.controller = paramTtsController;
  }

  /**
   * Loads the next visible text; if there is none, speech pauses at the end.
   */
  public final void run()
  {
    String str = this.controller.reader.readVisibleText(true);
    if (str != null)
    {
      this.controller.startReading(str);
      return;
    }
    this.controller.pauseSpeaking();
  }
}
