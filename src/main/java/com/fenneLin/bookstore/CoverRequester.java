/*
 * Fetches a book's cover thumbnail by title from an HTTP service and hands the result to a
 * ResultCallback. requestCover registers the caller's handler under request type 1013 and queues a
 * POST with this object as listener. onResult later removes that handler, keeps it in the callback
 * field, and parseCoverResponse reports the first cover through it. One handler is kept per
 * request type, so a new request replaces any still pending.
 */
package com.fenneLin.bookstore;

import android.net.Uri;

import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpMethod;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.RequestListener;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.json.JsonArray;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject;
import com.fenneLin.util.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CoverRequester implements RequestListener
{

	/**
	 * Handler for the response being processed; onResult sets it before parsing because
	 * parseCoverResponse reports success through it.
	 */
	private ResultCallback callback;
	private HashMap<Integer, ResultCallback> pendingCallbacks = new HashMap<Integer, ResultCallback>();
	private int requestType;
	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static CoverRequester instance = null;

	/**
	 * 解析封面响应
	 * 
	 * @return 错误码
	 */
	private int parseCoverResponse(String jsString)
	{
		int vRetCode;
		JsonObject root;
		if(jsString!= null &&jsString.length()>0)
		{
			try
			{
				root = new JsonObject(jsString);
				vRetCode = root.getObject("status").getInt("code");
				LogWriter.logDebug("vRetCode = " + vRetCode);
				if(vRetCode==0)
				{
					JsonArray vResult = root.getArray("result");
					if(vResult != null && vResult.size()>0)
					{
						// Only the first result and its first cover are used; success reaches the
						// callback as type 1013, code 0 and a one-item list holding thumb and id.
						JsonArray covers = vResult.getObject(0).getArray("covers");
						if(covers !=null&&covers.size()>0)
						{
							List<BookMeta.MBookSimpleInfo> infos =new ArrayList<BookMeta.MBookSimpleInfo>(1);
							BookMeta.MBookSimpleInfo info= new BookMeta.MBookSimpleInfo();
							JsonObject cover=covers.getObject(0);
							info.thumbUrl=cover.getString("thumb");
							info.bookId=cover.getInt("id");
							infos.add(info);
							if (callback != null)
							{
								callback.onResult(1013, 0,infos);
							}
							vRetCode=0;
						}
						else
							vRetCode=Integer.MIN_VALUE;

					}
					else
						vRetCode=Integer.MIN_VALUE;
				}
			}
			catch (JsonException e)
			{
				e.printStackTrace();
				vRetCode = -1;
			}

		}
		else
		{
			vRetCode = -1;
		}
		// Returns 0 after a cover was delivered, Integer.MIN_VALUE when result or covers is empty,
		// -1 for an empty response or bad JSON, and otherwise the server's nonzero status code.
		return vRetCode;
	}

	public static CoverRequester getInstance()
	{
		if (instance == null)
		{
			instance = new CoverRequester();
		}
		return instance;
	}

	public final void onResult(int requestId, int statusCode, Object response)
	{
		callback = this.pendingCallbacks.remove(Integer.valueOf(requestId));
		if (callback == null)
		{
			LogWriter.logDebug("Invalid request: " + requestId);
		}
		else
		{
			// Any HTTP status other than 200 goes to the handler as the error code, with no data
			// and no parsing.
			if (statusCode != 200)
			{
				callback.onResult(requestId, statusCode, null);
				return;
			}

			int retCode = 0;
			switch (requestId)
			{
			case 1013:
				retCode = this.parseCoverResponse((String)response);
				break;
			default:
				break;
			}
			// Parse failures are reported here; success was already delivered inside
			// parseCoverResponse.
			if ((retCode != 0) && (this.callback != null))
			{
				this.callback.onResult(requestId, retCode, null);
			}

		}
	}

	/**
	 * 获取书封面
	 */
	public final void requestCover(String title, ResultCallback handler)
	{
		// The preference syspref_cover_url gives the cover server, by default CoverService on this
		// machine. The title is URL-encoded (UTF-8), so Chinese names, spaces and '&' reach the
		// server intact.
		String url = AppStorage.getStringPref("syspref_cover_url", "http://127.0.0.1:8181/cover")+"?batch=0&name="+Uri.encode(title);
		requestType = 1013;
		pendingCallbacks.remove(Integer.valueOf(requestType));
		pendingCallbacks.put(Integer.valueOf(requestType), handler);
		HttpRequest request = new HttpRequest(requestType, url, HttpMethod.METHOD_POST, this);
		HttpManager.getInstance().addRequest(request, true);
	}

}
