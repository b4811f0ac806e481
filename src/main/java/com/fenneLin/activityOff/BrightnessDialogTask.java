/*
 * Keeps a reference to one text reader and, each time it runs, asks that reader to show its
 * brightness dialog.
 */
package com.fenneLin.activityOff;

/**
 * Wraps showBrightnessDialog as a Runnable so it can be posted and run later.
 */
final class BrightnessDialogTask implements Runnable {

    final TextReader reader;

    BrightnessDialogTask(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void run() 
	{
        reader.showBrightnessDialog();
    }

}
