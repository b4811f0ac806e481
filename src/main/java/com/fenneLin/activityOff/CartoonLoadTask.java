package com.fenneLin.activityOff;

import android.os.AsyncTask;

import com.fenneLin.chapter.UmdReader;

/**
 * Loads a chapter off the UI thread through the UmdReader singleton and asks the cartoon reader to
 * redraw once a result comes back.
 */
final class CartoonLoadTask extends AsyncTask<Object, Object, Object>
{
	final ReaderOfUmdCartoon cartoon;
	CartoonLoadTask(ReaderOfUmdCartoon c)
	{
		super();
		cartoon=c;
	}
	@Override
	protected final Object doInBackground(Object... params)
	{
		// The cast works only if execute was given a Boolean array; its first element goes to
		// loadChapter.
		Boolean[] arg = (Boolean[]) params;
		return UmdReader.getInstance().loadChapter(arg[0]);
	}
	@Override
	protected final void onPostExecute(Object result)
	{
		String res = (String) result;
		super.onPostExecute(res);
		// A null result leaves the current page unchanged.
		if (res != null)
			cartoon.refreshPage();
	}
}
