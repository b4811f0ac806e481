/*
 * Four file formats, each tied to a fixed integer code from 0 to 3 that getCode returns.
 */
package com.fenneLin.importer;

public enum FileFormat
{
	FILE_FORMAT_UMDT(0), FILE_FORMAT_UMDC(1), FILE_FORMAT_TXT(2), FILE_FORMAT_EPUB(3);

	private final int code;

	private FileFormat(final int code)
	{
		this.code = code;
	}

	public final int getCode()
	{
		return code;
	}
}
