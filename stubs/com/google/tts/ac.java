/*
 * Stand-in for the init callback of the old external TTS library (com.google.tts), which is not
 * published on Maven Central. Handed on to the platform's TextToSpeech.OnInitListener by x.
 */
package com.google.tts;

public interface ac
{
  /** Engine initialisation finished; 0 means success. */
  void a(int status);
}
