/*
 * Runs read-aloud for the text reader: it adds a control pane at the bottom of the page and speaks
 * the visible page sentence by sentence through TextToSpeech, highlighting each sentence.
 * startReading splits page text into Sentence objects, speakQueue queues them with their indexes
 * as utterance ids, and onUtteranceCompleted moves the highlight. After the last sentence it posts
 * ReadRunnable to fetch the next page and start again. The state field is shared with the phone,
 * rate and idle listeners: 0 means no engine, 2 engine initialised, 3 ready or paused, 4 speaking
 * and 5 stopped by a call. Without an engine, initTtsEngine starts the data check, and onInit
 * starts speech once an engine reports success.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.application.SkinManager;
import com.fenneLin.importer.ReaderSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

final class TtsController
  implements View.OnClickListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
  private Button controlButton;
  private RelativeLayout container;
  private View controlPane;
  /**
   * Index of the sentence being spoken and highlighted. It is reset to 0 per page and advanced by
   * onUtteranceCompleted.
   */
  private int sentenceIndex;
  private List sentences;
  TextToSpeech tts;
  int state;
  private ComponentName mediaButtonReceiver;
  AudioManager audioManager;
  TextView speedText;
  private SeekBar rateSeekBar;
  private SeekBar volumeSeekBar;
  private PhoneCallListener phoneListener;
  final TextReader reader;

  /**
   * Builds and wires the pane and registers the media button and call listeners, which release
   * undoes. It ends with startReading, which with no engine yet begins the engine data check.
   */
  public TtsController(TextReader textReader, RelativeLayout container, String text)
  {
    this.reader = textReader;
    this.sentences = new ArrayList();
    this.sentenceIndex = 0;
    this.state = 0;
    this.container = container;
    this.controlPane = textReader.getLayoutInflater().inflate(R.layout.tts_controlpane, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    this.container.addView(this.controlPane, params);
    this.controlButton = ((Button)this.controlPane.findViewById(R.id.control_btn));
    this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_start, 0, 0);
    this.controlButton.setOnClickListener(this);
    this.speedText = ((TextView)this.controlPane.findViewById(R.id.curspeed_tv));
    this.speedText.setVisibility(View.GONE);
    CheckBox idleQuitBox = (CheckBox)this.controlPane.findViewById(R.id.idlequit_cb);
    // The box is set before its listener is attached, so this initial value does not fire
    // IdleQuitCheckListener.
    idleQuitBox.setChecked((ReaderSettings.ttsIdleQuit) && (ReaderSettings.idleExitMode != 0));
    idleQuitBox.setOnCheckedChangeListener(new IdleQuitCheckListener(this));
    ((Button)this.controlPane.findViewById(R.id.quit_btn)).setOnClickListener(this);
    ((Button)this.controlPane.findViewById(R.id.setting_btn)).setOnClickListener(this);
    ((Button)this.controlPane.findViewById(R.id.back_btn)).setOnClickListener(this);
    ((Button)this.controlPane.findViewById(R.id.next_btn)).setOnClickListener(this);
    this.rateSeekBar = ((SeekBar)this.controlPane.findViewById(R.id.rate_seekbar));
    this.rateSeekBar.setMax(100);
    // A stored rate of 1.0 puts the thumb at 50, the inverse of RateChangeListener's mapping (0.7
    // at 20); the bar stays disabled until initialisation succeeds.
    this.rateSeekBar.setProgress(Math.round(ReaderSettings.ttsSpeakRate >= 1.0F ? 50.0F * ReaderSettings.ttsSpeakRate : 100.0F * (ReaderSettings.ttsSpeakRate - 0.5F)));
    this.rateSeekBar.setEnabled(false);
    this.rateSeekBar.setOnSeekBarChangeListener(new RateChangeListener(this));
    this.audioManager = ((AudioManager)textReader.getSystemService(Context.AUDIO_SERVICE));
    this.mediaButtonReceiver = new ComponentName(textReader.getPackageName(), MediaButtonReceiver.class.getName());
    try
    {
      // The media button methods are looked up on the reader and may be null. Then registration is
      // skipped, and any failure is ignored.
      if (TextReader.registerMediaButton != null)
        TextReader.registerMediaButton.invoke(this.audioManager, new Object[] { this.mediaButtonReceiver });
    }
    catch (Exception e)
    {
      // media button registration is optional
    }
    this.volumeSeekBar = ((SeekBar)this.controlPane.findViewById(R.id.volume_seekbar));
    // Range matches the music stream's own maximum, so progress maps one to one onto its volume
    // steps.
    this.volumeSeekBar.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    this.volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
    this.phoneListener = new PhoneCallListener(this);
    ((TelephonyManager)textReader.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    startReading(text);
  }

  /**
   * Appends the sentences of one line. Whitespace, control characters and quotes are skipped only
   * at a sentence start. Each listed terminator ends a sentence and is dropped, and empty pieces
   * are skipped. With offset 10, "  Hi. Yo" gives "Hi" at 12-14 and "Yo" at 16-18.
   */
  private void splitSentences(String line, int offset)
  {
    int length = line.length();
    int atStart = 1;
    int start = 0;
    int pos;
    for (pos = 0; pos < length; pos++)
    {
      int ch = line.charAt(pos);
      // Leading filler advances start only while atStart is set. A line made only of filler leaves
      // start equal to pos, so it adds nothing.
      if ((atStart != 0) && ((ch == 12288) || (ch == 8221) || (ch <= 32) || (ch == 34)))
      {
        start++;
        continue;
      }
      // The terminator is excluded from the sentence, and atStart is reset so filler after it is
      // trimmed from the next one. Two terminators in a row give an empty piece, which is dropped.
      if ((ch == 12290) || (ch == 65281) || (ch == 65311) || (ch == 65307) || (ch == 8230) || (ch == 46))
      {
        String sentence = line.substring(start, pos);
        if (sentence.length() > 0)
          this.sentences.add(new Sentence(this, sentence, start + offset, offset + pos));
        atStart = 1;
        start = pos + 1;
      }
      else
      {
        atStart = 0;
      }
    }
    // Text after the last terminator becomes a final sentence with no terminator.
    if (start != pos)
    {
      String sentence = line.substring(start, pos);
      if (sentence.length() > 0)
        this.sentences.add(new Sentence(this, sentence, start + offset, offset + pos));
    }
  }

  private void togglePlayback()
  {
    // Pauses when speaking; otherwise startSpeaking sets its own button icon.
    if (!pauseSpeaking())
    {
      startSpeaking();
      return;
    }
    this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_start, 0, 0);
  }

  /**
   * Tries three settings screens in order, an engine-specific configuration component and then two
   * system settings actions, stopping at the first that launches. It returns false only when all
   * three throw.
   */
  private boolean openTtsSettings()
  {
    boolean result = true;
    boolean started = false;
    try
    {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("com.google.tts", "com.google.tts.ConfigurationManager"));
      this.reader.startActivity(intent);
      started = true;
    }
    catch (Exception e)
    {
    }
    if (!started)
    {
      try
      {
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        this.reader.startActivity(intent);
        started = true;
      }
      catch (Exception e)
      {
      }
    }
    if (!started)
    {
      try
      {
        Intent intent = new Intent("com.android.settings.TextToSpeechSettings");
        this.reader.startActivity(intent);
      }
      catch (Exception e)
      {
        result = false;
      }
    }
    else
    {
      result = started;
    }
    return result;
  }

  /**
   * If speakQueue refuses, asks for an engine instead; onInit then starts speech once
   * initialisation succeeds.
   */
  final void startSpeaking()
  {
    if (!speakQueue())
    {
      initTtsEngine();
      return;
    }
    this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_stop, 0, 0);
    // A blank page has no sentence to highlight.
    if (this.sentences.isEmpty())
      return;
    // sentenceIndex is where speakQueue started, so this highlights the sentence now being spoken.
    Sentence sentence = (Sentence)this.sentences.get(this.sentenceIndex);
    this.reader.setHighlightState(true, sentence.start, sentence.end);
  }

  /**
   * Queues every sentence from sentenceIndex on, only in states 3 to 5. Each utterance id is its
   * index, except the last, which gets Integer.MAX_VALUE so onUtteranceCompleted knows the text is done.
   * Index 0 flushes the queue and later ones are added. A single sentence is both first and last,
   * so it is added. A blank page queues nothing and goes on as if its last sentence were done.
   */
  private boolean speakQueue()
  {
    boolean queued = false;
    if ((this.tts != null) && ((this.state == 3) || (this.state == 4) || (this.state == 5)))
    {
      HashMap params = new HashMap();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
      int count = this.sentences.size();
      // An empty page posts ReadRunnable at once, so reading moves on to the next page.
      if (count == 0)
        this.reader.mainHandler.post(new ReadRunnable(this));
      // Resuming in the middle of a page starts above index 0 with QUEUE_ADD, which relies on a
      // prior stop having emptied the engine queue.
      for (int index = this.sentenceIndex; index < count; index++)
        if (index == count - 1)
        {
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(Integer.MAX_VALUE));
          this.tts.speak(((Sentence)this.sentences.get(index)).text, TextToSpeech.QUEUE_ADD, params);
        }
        else if (index == 0)
        {
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(index));
          this.tts.speak(((Sentence)this.sentences.get(index)).text, TextToSpeech.QUEUE_FLUSH, params);
        }
        else
        {
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(index));
          this.tts.speak(((Sentence)this.sentences.get(index)).text, TextToSpeech.QUEUE_ADD, params);
        }
      // State 4 is set even for an empty page, so pauseSpeaking still works if ReadRunnable finds
      // no next page.
      this.state = 4;
      queued = true;
    }
    return queued;
  }

  /**
   * Only state 4 can pause. Moving to 3 lets startSpeaking re-queue from sentenceIndex, which
   * restarts the interrupted sentence from its beginning. The return value tells togglePlayback
   * which way it went.
   */
  final boolean pauseSpeaking()
  {
    boolean paused = false;
    if ((this.tts != null) && (this.state == 4))
    {
      this.state = 3;
      this.tts.stop();
      this.reader.setHighlightState(false, 0, 0);
      paused = true;
    }
    return paused;
  }

  /**
   * Does nothing, state included, when there is no engine; otherwise it returns to state 0 with
   * the start icon and no highlight.
   */
  private void shutdownTts()
  {
    if (this.tts != null)
    {
      this.state = 0;
      this.tts.stop();
      this.tts.shutdown();
      this.tts = null;
      this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_start, 0, 0);
      this.reader.setHighlightState(false, 0, 0);
    }
  }

  /**
   * An exception counts as enforced, which keeps the rate bar disabled at 780.
   */
  private boolean areDefaultsEnforced()
  {
    boolean enforced;
    try
    {
      enforced = this.tts.areDefaultsEnforced();
    }
    catch (Exception e)
    {
      enforced = true;
    }
    return enforced;
  }

  /**
   * With an engine present, replaces it so that onInit reapplies the rate. Without one, starts the
   * data check with request code 0. Returns false only if no activity handles that.
   */
  final boolean initTtsEngine()
  {
    boolean result = true;
    if (this.tts != null)
    {
      shutdownTts();
      // The new engine stays in state 0 until its onInit arrives.
      this.tts = new TextToSpeech(this.reader, this);
    }
    else
    {
      try
      {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        this.reader.startActivityForResult(intent, 0);
      }
      catch (ActivityNotFoundException e)
      {
        result = false;
      }
    }
    return result;
  }

  // result of the TTS engine initialisation
  public final void onInit(int status)
  {
    if (status == TextToSpeech.SUCCESS)
    {
      // State 2 records success before the language check; a supported language then moves it to
      // 3, which speakQueue needs.
      this.state = 2;
      this.tts.setOnUtteranceCompletedListener(this);
      this.tts.setSpeechRate(ReaderSettings.ttsSpeakRate);
      // The engine must accept Locale.CHINA; missing data or no support shuts the engine down and
      // shows an error dialog.
      int result = this.tts.setLanguage(Locale.CHINA);
      if ((result != TextToSpeech.LANG_MISSING_DATA) && (result != TextToSpeech.LANG_NOT_SUPPORTED))
      {
        this.state = 3;
        this.rateSeekBar.setEnabled(!areDefaultsEnforced());
        this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_stop, 0, 0);
        if (!this.sentences.isEmpty())
        {
          Sentence sentence = (Sentence)this.sentences.get(this.sentenceIndex);
          this.reader.setHighlightState(true, sentence.start, sentence.end);
        }
        // Queues from sentenceIndex, so a rebuild from RateChangeListener resumes at the current
        // sentence.
        speakQueue();
        return;
      }
      this.state = 0;
      shutdownTts();
      new AlertDialog.Builder(this.reader).setTitle("语音朗读错误").setMessage("系统中没有中文语音包或者当前TTS引擎不支持中文发音!\n请检查语音输入输出配置，在其中确保能正常听到中文聆听示例 \n\n【更多疑问请上bbs.example解决】").setPositiveButton("确定", new EmptyDialogListener(this)).create().show();
      return;
    }
    // Any status other than SUCCESS also ends in state 0 without an engine.
    this.state = 0;
    shutdownTts();
    Toast.makeText(this.reader, "初始化TTS失败", Toast.LENGTH_SHORT).show();
  }

  // an utterance finished: highlight the next sentence or load the next page
  public final void onUtteranceCompleted(String utteranceId)
  {
    // Completions outside state 4 are ignored, for instance those caused by a pause or a call
    // stopping the engine.
    if (this.state == 4)
    {
      this.sentenceIndex = Integer.parseInt(utteranceId);
      if (this.sentenceIndex == Integer.MAX_VALUE)
      {
        // Back to the last sentence's index, so play after the book's end has one to speak.
        this.sentenceIndex = this.sentences.size() - 1;
        this.reader.mainHandler.post(new ReadRunnable(this));
        return;
      }
      // Completing id "2" highlights sentence 3, the one the engine speaks next.
      this.sentenceIndex = (1 + this.sentenceIndex);
      Sentence sentence = (Sentence)this.sentences.get(this.sentenceIndex);
      this.reader.setHighlightState(true, sentence.start, sentence.end);
    }
  }

  public final void setPaneVisible(boolean visible)
  {
    this.controlPane.setVisibility(visible ? View.VISIBLE : View.GONE);
    // The fade-in animation plays only when showing the pane; hiding is immediate.
    if (visible)
      this.controlPane.startAnimation(SkinManager.getInstance().alphaInFromBottom);
  }

  public final boolean isPaneVisible()
  {
    return this.controlPane.getVisibility() == View.VISIBLE;
  }

  public final void createTts()
  {
    // The engine reports back through onInit, so it cannot speak until that callback succeeds.
    this.tts = new TextToSpeech(this.reader, this);
  }

  /**
   * Resets the queue and splits the text line by line, keeping the running offset. Then it
   * speaks, or asks for an engine if none is ready.
   */
  public final void startReading(String text)
  {
    this.sentenceIndex = 0;
    this.sentences.clear();
    int offset = 0;
    while (true)
    {
      // Each line before a newline is split and removed from text. The piece after the last
      // newline is handled here, and an empty trailing piece adds no sentence.
      int newline = text.indexOf('\n');
      if (newline == -1)
      {
        if (text.length() > 0)
          splitSentences(text, offset);
        if (!speakQueue())
        {
          initTtsEngine();
          return;
        }
        this.controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tts_stop, 0, 0);
        if (this.sentences.isEmpty())
          return;
        Sentence sentence = (Sentence)this.sentences.get(this.sentenceIndex);
        this.reader.setHighlightState(true, sentence.start, sentence.end);
        return;
      }
      splitSentences(text.substring(0, newline), offset);
      text = text.substring(newline + 1);
      offset += newline;
    }
  }

  /**
   * Replaces the page with the next (true) or previous (false) visible text, only while speaking.
   * If there is none, speech continues unchanged.
   */
  public final void skipSentence(boolean forward)
  {
    if (isSpeaking())
    {
      String text = this.reader.readVisibleText(forward);
      if (text != null)
      {
        // Pausing stops the engine and sets state 3, which speakQueue accepts; the new page's
        // index 0 then flushes the queue.
        pauseSpeaking();
        startReading(text);
      }
    }
  }

  public final void syncVolume()
  {
    // If the value changes, VolumeChangeListener writes the same volume back to the stream.
    this.volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  public final void togglePlaybackIfReady()
  {
    // Unlike the control button, this never starts engine setup; without a ready engine it does
    // nothing.
    if ((this.state == 3) || (this.state == 4))
      togglePlayback();
  }

  public final boolean isSpeaking()
  {
    return this.state == 4;
  }

  /**
   * Unregisters the media button and the call listener, stops the engine and removes the pane.
   */
  public final void release()
  {
    try
    {
      if (TextReader.unregisterMediaButton != null)
        TextReader.unregisterMediaButton.invoke(this.audioManager, new Object[] { this.mediaButtonReceiver });
    }
    catch (Exception e)
    {
      // media button unregistration is optional
    }
    ((TelephonyManager)this.reader.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
    shutdownTts();
    this.container.removeView(this.controlPane);
  }

  public final void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.next_btn:
      skipSentence(true);
      break;
    case R.id.setting_btn:
      if (!openTtsSettings())
        Toast.makeText(this.reader, "~找不到系统语音设置~", Toast.LENGTH_SHORT).show();
      break;
    case R.id.quit_btn:
      // Closing is left to the reader, whose releaseTts handles teardown.
      this.reader.releaseTts();
      break;
    case R.id.back_btn:
      skipSentence(false);
      break;
    case R.id.control_btn:
      togglePlayback();
      break;
    default:
      break;
    }
  }
}
