package com.fenneLin.activityOff;

/**
 * Wraps openReaderSettings as a Runnable so it can be posted and run later.
 */
final class ReaderRedrawTask implements Runnable {
    final TextReader reader;
    
    ReaderRedrawTask(TextReader textReader)
    {
        reader = textReader;
    }

	@Override
	public final void run() 
	{
        reader.openReaderSettings();
    }
}
