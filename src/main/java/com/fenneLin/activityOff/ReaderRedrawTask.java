package com.fenneLin.activityOff;

/**
 * Wraps redraw as a Runnable so it can be posted and run later.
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
        reader.redraw();
    }
}
