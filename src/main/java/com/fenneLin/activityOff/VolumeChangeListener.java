package com.fenneLin.activityOff;

import android.widget.SeekBar;

final class VolumeChangeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final TtsController controller;

  VolumeChangeListener(TtsController paramTtsController)
  {
    this.controller = paramTtsController;
  }

  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Follows every change, including setProgress from syncVolume; flag 0 shows no system volume
    // UI.
    this.controller.audioManager.setStreamVolume(3, paramInt, 0);
  }

  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
