/*
 * Stand-in for the engine class of the old external TTS library (com.google.tts), which is not
 * published on Maven Central. It hands all work on to the platform's
 * android.speech.tts.TextToSpeech; speak, stop, shutdown, setSpeechRate and setLanguage are the
 * platform's own, with the same queue modes, parameter keys and result codes.
 */
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class x extends TextToSpeech
{
  public x(Context context, final ac listener)
  {
    super(context, new TextToSpeech.OnInitListener()
    {
      public void onInit(int status)
      {
        listener.a(status);
      }
    });
  }

  /** Registers the callback for finished utterances. */
  public void a(final ad listener)
  {
    setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
    {
      public void onUtteranceCompleted(String utteranceId)
      {
        listener.a(utteranceId);
      }
    });
  }

  /** True when the user's default engine settings override the application's (rate included). */
  public boolean b()
  {
    return areDefaultsEnforced();
  }
}
