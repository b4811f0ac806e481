package com.fenneLin.activityOff;

import android.os.AsyncTask;

/**
 * Loads the chapter named by the first string argument off the main thread and shows the progress
 * bar until it ends.
 */
final class TextLoadTask extends AsyncTask
{
  final TextReader reader;

  TextLoadTask(TextReader paramTextReader)
  {
    this.reader = paramTextReader;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    String[] arrayOfString = (String[])paramArrayOfObject;
    return reader.loadEpubChapter(arrayOfString[0]);
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    super.onPostExecute(localBoolean);
    reader.progressBar.setVisibility(8);
    localBoolean.booleanValue();
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    reader.progressBar.setVisibility(0);
  }
}
