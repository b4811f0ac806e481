/*
 * Three constants naming system settings, starting with systemSec.
 */
package com.fenneLin.importer;

public enum SystemPref
{
	systemSec,
	syspref_bookshelfviewtype,
	syspref_beginsearchpath
}
