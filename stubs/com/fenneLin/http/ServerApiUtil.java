package com.fenneLin.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenneLin.application.MyApplication;
import com.fenneLin.importer.AppStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the update server's client. It sends the installed versionCode to the update
 * address in the preference "syspref_update_url" (by default UpdateServer on this machine,
 * DEFAULT_UPDATE_URL) and reads the server's JSON answer, such as {"hasUpdate":true,
 * "versionName":"V2.72","releaseDate":"2013-01-10","downloadUrl":"http://...","changeLog":["..."]}.
 * When the fetch or parse fails (no server, say) the check reports a failure (result -1). Results
 * reach the listener on the main thread as cmd 4.
 */
public final class ServerApiUtil implements RequestListener {
	public static final int CMD_CHECK_UPDATE = 4;
	private static final int REQUEST_UPDATE = 4;
	public static final String DEFAULT_UPDATE_URL = "http://127.0.0.1:8180/update";
	private static ServerApiUtil instance = null;
	private UpdateListener updateListener;

	public static ServerApiUtil getInstance() {
		if (instance == null)
			instance = new ServerApiUtil();
		return instance;
	}

	public final void checkUpdate(UpdateListener listener) {
		updateListener = listener;
		String url = AppStorage.getStringPref("syspref_update_url", DEFAULT_UPDATE_URL);
		HttpManager.getInstance().addRequest(new HttpRequest(REQUEST_UPDATE,
				url + "?versionCode=" + installedVersionCode(), HttpMethod.METHOD_GET, this), true);
	}

	private static int installedVersionCode() {
		try {
			return MyApplication.getInstance().getPackageManager()
					.getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public final void onResult(int requestId, int statusCode, Object response) {
		UpdateListener listener = updateListener;
		updateListener = null;
		if (listener == null)
			return;
		UpdateInfo info = null;
		if (statusCode == 200 && response != null) {
			try {
				info = parse((String) response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (info == null)
			listener.onServerResult(CMD_CHECK_UPDATE, -1, null);
		else
			listener.onServerResult(CMD_CHECK_UPDATE, 0, info);
	}

	private static UpdateInfo parse(String text) throws Exception {
		JSONObject jo = new JSONObject(text);
		UpdateInfo info = new UpdateInfo();
		info.hasUpdate = jo.getBoolean("hasUpdate");
		info.versionName = jo.optString("versionName", "");
		info.releaseDate = jo.optString("releaseDate", "");
		info.downloadUrl = jo.optString("downloadUrl", "");
		JSONArray log = jo.optJSONArray("changeLog");
		if (log != null)
			for (int i = 0; i < log.length(); i++)
				info.changeLog.add(log.getString(i));
		return info;
	}

	/**
	 * Drops a pending check, so its result reaches nobody.
	 */
	public final void shutdown() {
		updateListener = null;
	}

	public static class UpdateInfo implements Parcelable {
		public boolean hasUpdate;
		public String versionName;
		public String releaseDate;
		public String downloadUrl;
		public List changeLog = new ArrayList();

		public UpdateInfo() {
		}

		UpdateInfo(Parcel in) {
			hasUpdate = in.readInt() != 0;
			versionName = in.readString();
			releaseDate = in.readString();
			downloadUrl = in.readString();
			in.readStringList(changeLog);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(hasUpdate ? 1 : 0);
			out.writeString(versionName);
			out.writeString(releaseDate);
			out.writeString(downloadUrl);
			out.writeStringList(changeLog);
		}

		public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
			public UpdateInfo createFromParcel(Parcel in) {
				return new UpdateInfo(in);
			}

			public UpdateInfo[] newArray(int size) {
				return new UpdateInfo[size];
			}
		};
	}
}
