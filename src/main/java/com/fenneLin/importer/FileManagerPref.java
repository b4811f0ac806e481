/*
 * Constants naming file-manager settings, from filemanSec through fm_lastfocusIndex, with no
 * behaviour.
 */
package com.fenneLin.importer;

public enum FileManagerPref
{
	filemanSec,
	fm_lastdir,
	fm_viewtype,
	fm_backaction,
	fm_filefolderordertype,
	fm_sorttype,
	fm_sortascend,
	fm_hidefilesvisible,

	fm_lastfocusIndex,
}
