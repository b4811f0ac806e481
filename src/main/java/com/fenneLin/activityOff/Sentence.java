package com.fenneLin.activityOff;

/**
 * start and end are text offsets; end is the terminator's position and is excluded.
 */
final class Sentence
{
  int end;
  int start;
  String text;
  final TtsController controller;

  Sentence(TtsController paramTtsController, String paramString, int paramInt1, int paramInt2)
  {
    this.controller = paramTtsController;
    this.text = paramString;
    this.start = paramInt1;
    this.end = paramInt2;
  }
}
