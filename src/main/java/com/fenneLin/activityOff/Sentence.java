/*
 * One sentence's text with its start and end offsets, used to highlight it while it is spoken.
 */
package com.fenneLin.activityOff;

final class Sentence
{
  int end;
  int start;
  String text;
  final TtsController controller;

  Sentence(TtsController ttsController, String text, int start, int end)
  {
    this.controller = ttsController;
    this.text = text;
    this.start = start;
    this.end = end;
  }
}
