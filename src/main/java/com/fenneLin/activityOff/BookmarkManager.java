/*
 * Lists the bookmarks saved for one book, keyed by the file's bare name. Choosing one returns its
 * pos and offset with RESULT_OK. Bookmarks can be deleted one at a time, or all at once after a
 * confirmation. The left button and the back key cancel with a slide-out transition.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.SkinManager;
import com.fenneLin.importer.AppStorage;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class BookmarkManager extends BaseActivity implements View.OnClickListener {
	Button leftButton;
	Button rightButton;
	ListView listView;
	String fileName;
	List bookmarks;

	// 删除指定书签，成功后刷新列表
	static void deleteBookmark(BookmarkManager manager, int index) {
		// Storage deletion happens first; the list and adapter change only when it succeeds,
		// keeping positions aligned with storage.
		if (AppStorage.deleteBookmark(manager.fileName, index)) {
			manager.bookmarks.remove(index);
			((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
		}
	}

	// 将所选书签的位置返回给阅读界面
	static void openBookmark(BookmarkManager manager, int index) {
		// Each bookmark is a Map whose "pos" and "offset" Integers are copied into the result
		// extras; setResult returns them to the activity that started this one rather than
		// starting TextReader.
		Map bookmark = (Map) manager.bookmarks.get(index);
		Intent intent = new Intent(manager, TextReader.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", (Integer) bookmark.get("pos"));
		bundle.putInt("offset", (Integer) bookmark.get("offset"));
		intent.putExtras(bundle);
		manager.setResult(Activity.RESULT_OK, intent);
		manager.finish();
	}

	private void closeWithAnimation() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		// The close animation is reached by reflection and skipped quietly if the call fails; the
		// activity is finished either way.
		try {
			Method method = Activity.class.getMethod(
					"overridePendingTransition",
					new Class[] { Integer.TYPE, Integer.TYPE });
			method.invoke(this, Integer.valueOf(0),
					Integer.valueOf(R.anim.translate_out_frombottom_anim));
		} catch (Exception e) {
		}
	}

	/**
	 * Empty so the touch-rect reset in the base onCreate is a no-op.
	 */
	@Override
	public final void resetTouchRect() {
	}

	/**
	 * Must run after setContentView and the button lookups; drawable 0 and colors[0] style the
	 * title, 9 and colors[1] both buttons, 1 the list area.
	 */
	public final void applyTheme() {
		View titleContainer = findViewById(R.id.title_text_container);
		titleContainer.setBackgroundDrawable(SkinManager.getInstance()
				.getDrawable(0));
		((TextView) titleContainer.findViewById(R.id.title_tv))
				.setTextColor(SkinManager.getInstance().colors[0]);
		leftButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		leftButton.setTextColor(SkinManager.getInstance().colors[1]);
		rightButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		rightButton.setTextColor(SkinManager.getInstance().colors[1]);

		View listContainer = findViewById(R.id.listLinearLayout);
		listContainer.setBackgroundDrawable(SkinManager.getInstance()
				.getDrawable(1));
	}

	public void onClick(View v) {
		// Clearing is offered only when bookmarks were loaded and are non-empty; the confirm
		// button passes control to ClearBookmarksListener.
		if (leftButton == v)
			closeWithAnimation();
		else if (rightButton == v && bookmarks != null && bookmarks.size() > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_title)
					.setMessage(R.string.bm_empty_confirm)
					.setPositiveButton(R.string.confirm, new ClearBookmarksListener(BookmarkManager.this))
					.setNegativeButton(R.string.cancel, null).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark);

		String docPath = getIntent().getExtras().getString(null);
		// Only the last path segment is kept, e.g. "/books/a.txt" becomes "a.txt", and that name
		// keys AppStorage.
		fileName = (new File(docPath)).getName();

		final TextView titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("书签管理");

		leftButton = (Button) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.toolbar_right_btn);
		// Unlike the contents screen, clear-all is always shown here.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("全部清空");
		rightButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);

		TextView emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(getResources().getDimension(R.dimen.label_text_height));
		emptyView.setTextColor(getResources().getColor(R.color.listitem_text_color));
		emptyView.setText("(空)");
		// A full-size label that ListView shows while it has no adapter or no rows.
		addContentView(emptyView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);

		applyTheme();

		// A load failure is only logged; bookmarks stays null, no adapter is attached and the
		// empty view shows.
		try {
			bookmarks = AppStorage.getBookmarks(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bookmarks != null) {
			// An existing adapter is only refreshed; otherwise a BookmarkHolder is wrapped in
			// ItemAdapter with the bookmark row layout.
			BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				BookmarkHolder holder = new BookmarkHolder(this, this,
						bookmarks);
				ItemAdapter wrapperAdapter = new ItemAdapter(holder,
						R.layout.bookmark_listitem);
				listView.setAdapter(wrapperAdapter);
			}
		}

		OnItemClickListener itemClickListener = new BookmarkItemClickListener(BookmarkManager.this);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Only the first back press is handled; repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			consumed = true;
			closeWithAnimation();
		}
		return consumed;
	}
}
