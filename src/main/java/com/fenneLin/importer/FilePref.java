/*
 * Two constants naming file-list display options; the enum holds nothing else.
 */
package com.fenneLin.importer;

public enum FilePref
{
	filepref_showonlysdcardfile,

	/** 显示、隐藏无视文件 */
	filepref_showhidefile
}
