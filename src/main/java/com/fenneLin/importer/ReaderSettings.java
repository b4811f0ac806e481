/*
 * Process-wide reader preferences held as public static fields. The initializers are the defaults
 * a fresh process starts with, and every screen reads and writes this single copy, so a change is
 * seen everywhere without passing objects around.
 */
package com.fenneLin.importer;

/**
 * The reader's settings. AppStorage.loadSettings fills them from the readerSec section of the config
 * file (or applyDefaultSettings), and saveSettings writes them back under the ReaderPref and
 * ReaderDisplayPref names. Static and unsynchronized, like GlobalState.
 */
public final class ReaderSettings
{
	public static int version = 2;
	/**
	 * None of these fields is volatile, so a value written on one thread is only guaranteed
	 * visible on another after some synchronisation between the two.
	 */
	public static boolean nightMode = false;
	public static int fontUnderline = 0;
	public static boolean fontItalic = false;
	public static boolean fontAntiAlias = true;
	public static boolean fontShadow = false;
	public static boolean fontBold = false;
	public static int fontHeight = 19;
	public static int lineHeight = 10;
	public static int charDistance = 0;
	public static int pageTopMargin = 6;
	public static int pageBottomMargin = 6;
	public static int pageAnim = 1;
	public static int textColor = -12435134;
	public static int bgColor = -2169865;
	public static int nightTextColor = -12697537;
	public static int nightBgColor = -16053232;
	public static int brightness = 70;
	public static boolean autoBrightness = true;
	public static boolean ttsIdleQuit = false;
	public static float ttsSpeakRate = 1.0f;
	public static int nightBrightness = 30;
	public static int fontScaleX = 100;
	public static int horizontalMargin = 12;
	public static boolean useImgBg = true;
	public static boolean fullScreen = true;
	public static boolean singleLineToolbar = false;
	public static String readBgImg = "read_bg1";
	public static boolean nightUseImgBg = false;
	/**
	 * Starts null, unlike readBgImg, so readers of it must handle null.
	 */
	public static String nightReadBgImg = null;
	public static String fontName = "";
	public static boolean filterSpLine = false;
	public static boolean showReadInfo = true;
	public static boolean reserveLine = false;
	public static boolean paragraphIndent = true;
	public static boolean removeErrBreak = false;
	public static boolean infoBarClickable = true;
	public static boolean keepScreenOn = true;
	public static boolean directToRead = false;
	public static boolean keyboardLightOn = true;
	public static boolean gravity = false;
	public static int layoutOrientation = 1;
	public static int readMode = 1;
	public static int movePageAction = 1;
	public static int volumePageAction = 3;
	public static int pageAnimTime = 1400;
	public static int restTime = 0;
	public static int layoutPanelLastIndex = 0;
	/**
	 * Unlike the other fields this is an array. Writing an element changes the shared setting in
	 * place without reassigning the field; the default holds two elements.
	 */
	public static int[] autoReadDelay = {30, 10};
	public static int autoReadType = 0;
	public static int idleExitMode = 0;
	// Runtime only, not persisted.
	public static boolean highlightEnabled = false;
}
