/*
 * Writes the seek bar position to the music stream volume on every change, whether from the user
 * or from syncVolume. Flags 0 means no system volume panel is shown.
 */
package com.fenneLin.activityOff;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeChangeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final TtsController controller;

  VolumeChangeListener(TtsController ttsController)
  {
    this.controller = ttsController;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
