/*
 * Holds one text reader and opens that reader's settings each time the task runs.
 */
package com.fenneLin.activityOff;

/**
 * Wraps openReaderSettings as a Runnable so it can be posted and run later.
 */
final class OpenSettingsTask implements Runnable {
    final TextReader reader;
    
    OpenSettingsTask(TextReader textReader)
    {
        reader = textReader;
    }

	@Override
	public final void run() 
	{
        reader.openReaderSettings();
    }
}
