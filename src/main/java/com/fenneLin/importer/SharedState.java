package com.fenneLin.importer;

/**
 * Static and mutable: one process-wide copy that any code can overwrite.
 */
public final class SharedState
{
	public static int version = 1;
	public static String lastError = null;
}
