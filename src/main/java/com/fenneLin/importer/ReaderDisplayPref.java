/*
 * Plain constants identifying reader display and behaviour options, such as kept lines, page
 * animation, screen-on and auto-read settings; the enum carries no values or methods of its own.
 */
package com.fenneLin.importer;

public enum ReaderDisplayPref
{
	/** 同屏保留行数 */
	srdpref_reserveline,
	/** 使用进度条阅读 */
	srdpref_prginded,

	srdpref_removeerrbreak,

	srdpref_infobarclickable,

	srdpref_pageanimon,

	srdpref_filterspline,

	srdpref_readinfo,

	srdpref_keepscreenon,

	srdpref_directtoread,

	srdpref_keyboardlighton,

	srdpref_gravity,

	srdpref_layoutorientation,

	srdpref_resttime,

	/** 面板最后标签页 */
	srdpref_layoutpanelastindex,

	srdpref_autoreaddelay,

	srdpref_autoreadtype,

	srdpref_idleexitmode2,

	srdpref_readmode,

	srdpref_movepageaction,
	srdpref_volumepageaction,

	srdpref_pageanimtime

}
