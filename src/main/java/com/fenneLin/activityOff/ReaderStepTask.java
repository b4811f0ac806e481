package com.fenneLin.activityOff;

/**
 * Wraps showBrightnessDialog as a Runnable so it can be posted and run later.
 */
final class ReaderStepTask implements Runnable {

    final TextReader reader;

    ReaderStepTask(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void run() 
	{
        reader.showBrightnessDialog();
    }

}
