/*
 * Stand-in for the utterance-done callback of the old external TTS library (com.google.tts).
 * Handed on to the platform's TextToSpeech.OnUtteranceCompletedListener by x.
 */
package com.google.tts;

public interface ad
{
  /** The utterance queued with this "utteranceId" parameter has been spoken. */
  void a(String utteranceId);
}
