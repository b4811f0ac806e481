/*
 * Drives the speech-rate seek bar, showing the value while dragging and storing the new rate when
 * released.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.SeekBar;

import com.fenneLin.importer.ReaderSettings;

final class RateChangeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final TtsController controller;

  RateChangeListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.controller.speedText.setText(String.valueOf(progress));
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    this.controller.speedText.setVisibility(View.VISIBLE);
    this.controller.speedText.setText(String.valueOf(seekBar.getProgress()));
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    this.controller.speedText.setVisibility(View.GONE);
    int i = seekBar.getProgress();
    // Maps progress 0 to 100 onto a rate: below 50 it gives 0.5 + i/100 (20 gives 0.7), from 50 it
    // gives i/50 (50 gives 1.0, 100 gives 2.0).
    ReaderSettings.ttsSpeakRate = i >= 50 ? i / 50.0F : 0.5F + i / 100.0F;
    if (this.controller.isSpeaking())
    {
      // While speaking, the engine is rebuilt so that onInit applies the new rate and resumes from
      // the current sentence.
      this.controller.initTtsEngine();
      return;
    }
    // State 2 makes speakQueue refuse, so the next play goes through initTtsEngine and picks up
    // the new rate.
    this.controller.state = 2;
  }
}
