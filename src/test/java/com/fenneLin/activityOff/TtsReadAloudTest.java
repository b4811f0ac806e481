/*
 * Exercises read aloud in TextReader from start to finish. It opens a GBK text book, taps the TTS
 * button, answers the voice data check and initialises the engine. It then checks the spoken
 * sentences, the highlight, page turns, pane buttons, rate, idle quit, headset and phone events,
 * closing, and engine errors. openBook must run first, because it sets controller and reader,
 * which the helpers and tearDown use. Utterance ids are sentence indices on the page, and
 * reporting id n done moves the highlight to sentence n + 1.
 */
package com.fenneLin.activityOff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Read aloud in TextReader with a TXT book open. ShadowTextToSpeech is the engine: the test
 * answers the voice data check and calls onInit; the shadow reports each queued utterance done
 * through the app's listener when the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderHost.ToastView.class)
public class TtsReadAloudTest {
	/**
	 * This is set by openBook and stays null when a test opened nothing, which tearDown checks.
	 */
	private ActivityController<TextReader> controller;
	private TextReader reader;

	/**
	 * ReaderSettings and prefs start at their defaults (each test's application is new): the
	 * reader's first-run guide is done and the TTS tip was seen.
	 */
	@Before
	public void setUp() {
		AppStorage.setBoolPref("newerwizard", false);
		AppStorage.setBoolPref("tts_tip", true);
		// Chinese is declared available so the app's Locale.CHINA request succeeds.
		// engineErrorsAreReported clears this with reset to reach the no-voice path.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Message 5 is what the idle timer posts when time runs out, as the idle-quit test
			// shows. Removing it keeps teardown from running it.
			reader.mainHandler.removeMessages(5);
			controller.pause().stop().destroy();
		}
	}

	/** Opens a TXT of the given lines (GBK) in TextReader, as Fileman does. */
	private void openBook(String line, int lines) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		File f = new File(dir, "tale.txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++)
			sb.append(line.replace("#", String.valueOf(i))).append('\n');
		FileOutputStream out = new FileOutputStream(f);
		out.write(sb.toString().getBytes("GBK"));
		out.close();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TextReader.class);
		in.putExtra("filename", f.getAbsolutePath());
		controller = Robolectric.buildActivity(TextReader.class, in).setup();
		reader = controller.get();
		// This runs whatever the reader posted while opening the book, before any view is
		// inspected.
		ShadowLooper.idleMainLooper();
	}

	private void key(int code) {
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Menu shows the title bar, tap its TTS button, answer the voice data check: the new engine. */
	private ShadowTextToSpeech tapTts(int dataCheckResult) {
		// If the title bar is already up, the menu key is skipped, so repeated taps within one
		// test still work.
		if (!reader.findViewById(R.id.tts_btn).isShown()) {
			key(KeyEvent.KEYCODE_MENU);
			// in fullscreen the bars wait for the status bar height (retries 50 ms apart)
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
		assertTrue(reader.findViewById(R.id.tts_btn).isShown());
		reader.findViewById(R.id.tts_btn).performClick();
		// The button starts the voice data check for a result with request code 0. Feeding the
		// result back is what makes the app create its TextToSpeech.
		ShadowActivity.IntentForResult check = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.intent.getAction());
		assertEquals(0, check.requestCode);
		shadowOf(reader).receiveResult(check.intent, dataCheckResult, new Intent());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// This is null when the check failed and no engine was created.
		return tts == null ? null : shadowOf(tts);
	}

	private ShadowTextToSpeech startSpeaking() {
		ShadowTextToSpeech engine = tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// The shadow never calls onInit by itself, so calling it with SUCCESS here is what starts
		// speech.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	/** A button of the TTS pane (the title bar has its own setting_btn). */
	private void click(int id) {
		((View) reader.findViewById(R.id.control_btn).getParent().getParent()).findViewById(id).performClick();
	}

	private String highlighted() {
		return reader.readView.getSelectedText();
	}

	private static List<String> spoken(ShadowTextToSpeech e) {
		return e.getSpokenTextList();
	}

	/** Job 1: tip once, data check, Chinese engine, first sentence spoken and highlighted. */
	@Test
	public void ttsButtonShowsTipOnceThenSpeaksPageSentenceBySentence() throws Exception {
		// The tip flag is cleared so the first tap shows the tip toast and not the check.
		AppStorage.setBoolPref("tts_tip", false);
		openBook("第#句话。你好吗？很好！", 40);
		key(KeyEvent.KEYCODE_MENU);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		reader.findViewById(R.id.tts_btn).performClick();
		// The tip uses the custom toast view from ReaderHost.ToastView, and its first child holds
		// the text.
		TextView tip = (TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertTrue(tip.getText().toString().startsWith("语音朗读重要提醒"));
		assertNull(reader.ttsPlayer);

		ShadowTextToSpeech engine = tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertTrue(reader.findViewById(R.id.control_btn).isShown());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.CHINA, engine.getCurrentLanguage());
		assertTrue(reader.isTtsSpeaking());
		assertEquals("第0句话", spoken(engine).get(0));
		assertEquals("你好吗", spoken(engine).get(1));
		assertEquals("第0句话", highlighted());
		assertTrue(reader.findViewById(R.id.rate_seekbar).isEnabled());

		// the engine reports utterance 0 done: the next sentence is highlighted
		engine.getUtteranceProgressListener().onDone("0");
		assertEquals("你好吗", highlighted());
		engine.getUtteranceProgressListener().onDone("2");
		assertEquals("第1句话", highlighted());
	}

	/** The last utterance of the page turns it and goes on; the end of the book pauses. */
	@Test
	public void lastSentenceTurnsPageUntilBookEnds() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		String firstPage = reader.readView.getVisibleText();
		// There are three sentences per visible line; for example, 10 lines give 30 utterances for
		// the page.
		int perPage = firstPage.split("\n").length * 3;
		ShadowTextToSpeech engine = startSpeaking();
		assertEquals(perPage, spoken(engine).size());
		int line = perPage / 3;
		// Running the looper reports every queued utterance done. The last one on each page turns
		// the page and queues the next, until all 40 lines, 120 sentences, have been spoken.
		ShadowLooper.idleMainLooper();
		assertEquals("第" + line + "句话", spoken(engine).get(perPage));
		assertEquals(120, spoken(engine).size());
		assertEquals("很好", spoken(engine).get(119));
		assertTrue(reader.readView.getVisibleText().contains("第39句话"));
		assertFalse(reader.isTtsSpeaking());
		assertEquals("", highlighted());
		// play at the end of the book speaks its last sentence again
		click(R.id.control_btn);
		assertEquals("很好", spoken(engine).get(120));
		assertEquals("很好", highlighted());
	}

	/** Long and short lines: 下一页 from the third sentence, then reading on through the pages to the end. */
	@Test
	public void turnsPagesWithALateSentenceHighlighted() throws Exception {
		// Each entry writes two lines, three sentences and then one sentence, so the pages mix
		// long and short lines.
		openBook("第#句话。你好吗？很好！\n短。", 40);
		ShadowTextToSpeech engine = startSpeaking();
		UtteranceProgressListener done = engine.getUtteranceProgressListener();
		done.onDone("0");
		done.onDone("1");
		// Done for ids 0 and 1 leaves sentence 2, the third one, highlighted.
		assertEquals("很好", highlighted());
		// the page's other utterances are ended by the skip's stop(), which reports none of them
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// With the listener removed, idling lets the rest of the page finish without the app
		// hearing about it. The listener is put back before the page turn.
		tts.setOnUtteranceProgressListener(null);
		ShadowLooper.idleMainLooper();
		tts.setOnUtteranceProgressListener(done);
		String first = reader.readView.getVisibleText();
		click(R.id.next_btn);
		assertNotEquals(first, reader.readView.getVisibleText());
		// After the skip, the looper reports every utterance done and reading runs through to the
		// last page.
		ShadowLooper.idleMainLooper();
		assertTrue(reader.readView.getVisibleText().contains("第39句话"));
		assertEquals("短", spoken(engine).get(spoken(engine).size() - 1));
		assertFalse(reader.isTtsSpeaking());
	}

	/** A blank page is passed over: reading goes on with the text of the pages after it. */
	@Test
	public void blankPageIsPassedOver() throws Exception {
		// Sixty empty lines give a page with nothing to speak. Before each sentence comes a line
		// of two full-width spaces, which yields no utterance.
		openBook("\n".repeat(60) + "　　\n第#句话。", 2);
		ShadowTextToSpeech engine = startSpeaking();
		ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList("第0句话", "第1句话"), spoken(engine));
		assertTrue(reader.readView.getVisibleText().contains("第1句话"));
	}

	/** Sentences end at 。！？；… and '.', the mark dropped; quotes and blanks start none. */
	@Test
	public void sentencesSplitAtTheCodesPunctuation() throws Exception {
		// One line holds every end mark. The quote after 。 is not spoken as a sentence of its own,
		// …… ends a single sentence, and the space inside 庚 辛 is kept.
		openBook("　　甲说：“好。”乙！丙？丁；戊……己.庚 辛", 1);
		ShadowTextToSpeech engine = startSpeaking();
		assertEquals(java.util.Arrays.asList("甲说：“好", "乙", "丙", "丁", "戊", "己", "庚 辛"), spoken(engine));
		assertEquals("甲说：“好", highlighted());
		// Ids 0 to 2 done leave the highlight on sentence 3.
		for (int i = 0; i < 3; i++)
			engine.getUtteranceProgressListener().onDone(String.valueOf(i));
		assertEquals("丁", highlighted());
	}

	/** Job 2: pause/resume, next/back page, volume, settings. */
	@Test
	public void paneButtonsPauseSkipAndOpenSettings() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		ShadowTextToSpeech engine = startSpeaking();
		// spoken is cumulative, so perPage marks where each later restart's first utterance lands:
		// at perPage, 2 * perPage and so on.
		int perPage = spoken(engine).size();
		// Pause stops the engine and clears the highlight. Play then speaks the page again from
		// its first sentence.
		click(R.id.control_btn);
		assertFalse(reader.isTtsSpeaking());
		assertTrue(engine.isStopped());
		assertEquals("", highlighted());
		click(R.id.control_btn);
		assertTrue(reader.isTtsSpeaking());
		assertEquals("第0句话", spoken(engine).get(perPage));

		click(R.id.next_btn);
		// next_btn speaks the following page, whose first line index is perPage / 3.
		assertEquals("第" + (perPage / 3) + "句话", spoken(engine).get(2 * perPage));
		assertEquals("第" + (perPage / 3) + "句话", highlighted());
		click(R.id.back_btn);
		assertEquals("第0句话", spoken(engine).get(3 * perPage));

		SeekBar volume = reader.findViewById(R.id.volume_seekbar);
		AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
		// The slider sets STREAM_MUSIC directly, and a volume key release reads the stream back
		// into the slider.
		volume.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		reader.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, volume.getProgress());

		// settings: the old engine's screen is missing, the system TTS settings open
		shadowOf(reader).clearNextStartedActivities();
		// With checkActivities on, startActivity throws for intents that nothing resolves, which
		// forces the settings button onto its fallbacks.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent settings = new Intent("com.android.settings.TTS_SETTINGS");
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "com.android.settings.TtsSettings";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(settings, info);
		click(R.id.setting_btn);
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(reader).getNextStartedActivity().getAction());
		// With nothing left to resolve, the fallback fails too and the app reports it by toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(settings, "com.android.settings");
		click(R.id.setting_btn);
		assertEquals("~找不到系统语音设置~", ShadowToast.getTextOfLatestToast());
	}

	private void slide(SeekBar bar, int progress) {
		// The listener's start and stop are called around the change, as a drag would call them.
		// The label shows the raw progress during the drag.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		assertEquals(String.valueOf(progress), ((TextView) reader.findViewById(R.id.curspeed_tv)).getText().toString());
		l.onStopTrackingTouch(bar);
	}

	/** The rate the app set on the newest engine (TextToSpeech keeps it as percent). */
	private static int engineRate() {
		// The rate is read by reflection from TextToSpeech's private mParams bundle.
		android.os.Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
		return params.getInt("rate");
	}

	/** Job 2, rate: a change while speaking restarts the engine at the new rate; kept across starts. */
	@Test
	public void rateSliderRestartsEngineAndIsKeptAcrossStarts() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		ShadowTextToSpeech engine = startSpeaking();
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Progress 100 gives rate 2.0, and progress 20 gives 0.7. The engine stores these as 200
		// and 70.
		slide((SeekBar) reader.findViewById(R.id.rate_seekbar), 100);
		assertEquals(2.0f, ReaderSettings.ttsSpeakRate, 0f);
		// While speaking, a change shuts the old engine down and creates a new one. The new one
		// waits for its own onInit.
		assertTrue(engine.isShutdown());
		assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
		ShadowTextToSpeech second = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		second.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(200, engineRate());
		assertEquals("第0句话", spoken(second).get(0));

		// paused, a slower rate: the next play replaces the engine; closing and reopening keeps it
		click(R.id.control_btn);
		slide((SeekBar) reader.findViewById(R.id.rate_seekbar), 20);
		assertEquals(0.7f, ReaderSettings.ttsSpeakRate, 0.001f);
		click(R.id.control_btn);
		assertTrue(second.isShutdown());
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(70, engineRate());
		// quit_btn closes the pane. The rate kept in ReaderSettings then reaches both the next
		// engine and the slider.
		click(R.id.quit_btn);
		startSpeaking();
		assertEquals(20, ((SeekBar) reader.findViewById(R.id.rate_seekbar)).getProgress());
		assertEquals(70, engineRate());
	}

	/** Job 3: the box asks for minutes (30); that many idle minutes show the toast and quit. */
	@Test
	public void idleQuitAsksMinutesThenQuitsAfterThem() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		startSpeaking();
		CheckBox box = reader.findViewById(R.id.idlequit_cb);
		// The click opens a minutes dialog prefilled with 30. Confirming stores 30 in idleExitMode
		// and turns ttsIdleQuit on.
		box.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText minutes = dialog.findViewById(R.id.edit_entry);
		assertEquals("30", minutes.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(box.isChecked());
		assertEquals(30, ReaderSettings.idleExitMode);
		assertTrue(ReaderSettings.ttsIdleQuit);

		// After 29 minutes nothing is posted yet. The 30th minute shows the toast and posts
		// message 5.
		ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.MINUTES);
		assertFalse(reader.mainHandler.hasMessages(5));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
		assertEquals("~空闲时间已到，即将退出书虫~", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.mainHandler.hasMessages(5));
	}

	/** Idle quit: cancelling the minutes unchecks the box; unchecked, speech holds the counter. */
	@Test
	public void idleQuitCancelledKeepsReadingWhileSpeaking() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		ShadowTextToSpeech engine = tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		CheckBox box = reader.findViewById(R.id.idlequit_cb);
		box.performClick();
		// Cancelling leaves the box unchecked and idleExitMode at 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(box.isChecked());
		assertFalse(ReaderSettings.ttsIdleQuit);
		assertEquals(0, ReaderSettings.idleExitMode);
		// minutes set in the system settings; a minute passes while the engine speaks
		ReaderSettings.idleExitMode = 1;
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Message 10 on timerHandler is the minute tick. While the engine speaks, the tick resets
		// idleCounter and so never reaches the quit.
		reader.timerHandler.handleMessage(reader.timerHandler.obtainMessage(10));
		assertFalse(reader.mainHandler.hasMessages(5));
		assertEquals(0, reader.idleCounter);
	}

	/** The system's ordered MEDIA_BUTTON broadcast to the manifest receiver; true if it aborted it. */
	private static boolean mediaButton(Intent intent) {
		// The receiver is built as the manifest would declare it. The AtomicBoolean records
		// whether it called abortBroadcast.
		MediaButtonReceiver receiver = new MediaButtonReceiver();
		java.util.concurrent.atomic.AtomicBoolean aborted = new java.util.concurrent.atomic.AtomicBoolean();
		shadowOf(receiver).onReceive(RuntimeEnvironment.getApplication(), intent, aborted);
		return aborted.get();
	}

	/** Job 4: headset button pauses and resumes; a ringing phone stops, the idle line resumes. */
	@Test
	public void headsetButtonAndPhoneCallPauseAndResume() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		ShadowTextToSpeech engine = startSpeaking();
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// The down event is aborted, so the ordered broadcast goes no further. Only the up event
		// toggles playback.
		assertTrue(mediaButton(button));
		assertTrue(reader.isTtsSpeaking());
		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		mediaButton(button);
		assertFalse(reader.isTtsSpeaking());
		assertTrue(engine.isStopped());
		int before = spoken(engine).size();
		// A second up event resumes and queues more utterances.
		mediaButton(button);
		assertTrue(reader.isTtsSpeaking());
		assertTrue(spoken(engine).size() > before);

		TelephonyManager phone = (TelephonyManager) reader.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses speech and clears the highlight. Going back to idle resumes, because the
		// call caused the pause.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(reader.isTtsSpeaking());
		assertEquals("", highlighted());
		before = spoken(engine).size();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(reader.isTtsSpeaking());
		assertTrue(spoken(engine).size() > before);
		// paused by the user, a call leaves it paused
		click(R.id.control_btn);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(reader.isTtsSpeaking());
	}

	/** Job 5: quit releases the engine and removes the pane; Back hides the pane, then stops. */
	@Test
	public void closingThePaneReleasesTheEngine() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		ShadowTextToSpeech engine = startSpeaking();
		click(R.id.quit_btn);
		assertNull(reader.ttsPlayer);
		assertTrue(engine.isShutdown());
		assertNull(reader.findViewById(R.id.control_btn));
		assertEquals("", highlighted());
		// no call listener is left behind
		TelephonyManager phone = (TelephonyManager) reader.getSystemService(Context.TELEPHONY_SERVICE);
		// Flag 32 is PhoneStateListener.LISTEN_CALL_STATE. No listener for call state may remain
		// after quit.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
				ReflectionHelpers.ClassParameter.from(int.class, 32));
		assertFalse(listeners.iterator().hasNext());

		engine = startSpeaking();
		// The first Back only hides the pane and speech goes on. The second releases the engine
		// and shows a toast.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(reader.findViewById(R.id.control_btn).isShown());
		assertTrue(reader.isTtsSpeaking());
		key(KeyEvent.KEYCODE_BACK);
		assertNull(reader.ttsPlayer);
		assertTrue(engine.isShutdown());
		assertEquals("退出语音朗读", ShadowToast.getTextOfLatestToast());
	}

	/** Errors: missing voice data, no Chinese voice, failed initialisation. */
	@Test
	public void engineErrorsAreReported() throws Exception {
		openBook("第#句话。你好吗？很好！", 40);
		// Missing voice data creates no engine and shows an error dialog. quit_btn closes the pane
		// before the next case.
		assertNull(tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA));
		assertEquals("语音朗读引擎数据错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.quit_btn);

		// Reset drops the Chinese availability added in setUp. Init then succeeds, but the
		// language is refused and the engine is shut down.
		ShadowTextToSpeech.reset();
		ShadowTextToSpeech engine = tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(engine.isShutdown());
		assertFalse(reader.isTtsSpeaking());
		assertEquals("语音朗读错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(R.id.quit_btn);

		engine = tapTts(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// A failed init also shuts the engine down, but it is reported by toast and not by a
		// dialog.
		engine.getOnInitListener().onInit(TextToSpeech.ERROR);
		assertTrue(engine.isShutdown());
		assertEquals("初始化TTS失败", ShadowToast.getTextOfLatestToast());
	}
}
