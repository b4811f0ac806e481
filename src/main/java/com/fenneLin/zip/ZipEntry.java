package com.fenneLin.zip;

/**
 * One entry of a zip file, as listed in its central directory.
 */
public final class ZipEntry
{
	private final String name;
	private final long offset;
	long nextOffset;
	final int method;
	final long compressedSize;

	ZipEntry(String name, long offset, int method, long compressedSize)
	{
		this.name = name;
		this.offset = offset;
		this.method = method;
		this.compressedSize = compressedSize;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * Offset of the entry's local header in the file.
	 */
	public final long getOffset()
	{
		return offset;
	}

	/**
	 * Offset of the next entry's local header, or the central directory after the last entry.
	 */
	public final long getNextOffset()
	{
		return nextOffset;
	}

	public final boolean isDirectory()
	{
		return name.endsWith("/");
	}
}
