/*
 * Pauses speech when the phone rings and resumes it when the call ends. It uses state 5 as a
 * marker that the pause came from a call.
 */
package com.fenneLin.activityOff;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener
{
  final TtsController controller;

  PhoneCallListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onCallStateChanged(int state, String phoneNumber)
  {
    super.onCallStateChanged(state, phoneNumber);
    switch (state)
    {
    // Only state 5 is resumed, so speech the user paused (state 3) stays paused after a call.
    // startSpeaking re-queues from the current sentence.
    case TelephonyManager.CALL_STATE_IDLE:
      // call ended: resume speech interrupted by the call
      if (this.controller.state == 5)
        this.controller.startSpeaking();
      break;
    case TelephonyManager.CALL_STATE_RINGING:
      // phone ringing: interrupt speech
      if (this.controller.isSpeaking())
      {
        if ((this.controller.tts != null) && (this.controller.state == 4))
        {
          // State 5 is set before stopping the engine so onUtteranceCompleted, which acts only in
          // state 4, ignores any completion the stop triggers.
          this.controller.state = 5;
          this.controller.tts.stop();
          this.controller.reader.setHighlightState(false, 0, 0);
        }
      }
      break;
    default:
      break;
    }
  }
}
