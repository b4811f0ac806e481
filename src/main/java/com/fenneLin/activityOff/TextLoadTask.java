/*
 * Loads an EPUB chapter off the main thread, with the progress bar visible for the duration. The
 * first argument is the chapter reference passed to loadEpubChapter, and the result is not used
 * after loading.
 */
package com.fenneLin.activityOff;

import android.os.AsyncTask;
import android.view.View;

final class TextLoadTask extends AsyncTask
{
  final TextReader reader;

  TextLoadTask(TextReader textReader)
  {
    this.reader = textReader;
  }

  protected final Object doInBackground(Object[] params)
  {
    return reader.loadEpubChapter(((String[])params)[0]);
  }

  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    // AsyncTask calls this only for a task that was not cancelled.
    reader.progressBar.setVisibility(View.GONE);
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    reader.progressBar.setVisibility(View.VISIBLE);
  }
}
