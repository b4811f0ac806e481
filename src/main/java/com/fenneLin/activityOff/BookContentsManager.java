/*
 * Shows a book's chapter list and lets the user jump to an entry or, for plain files, delete
 * entries. onCreate reads the position and file name from the intent, picks a loader by extension,
 * wraps the list in an ItemAdapter and preselects the current row. The left button and the back
 * key close the screen with a slide-out transition.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.SkinManager;
import com.fenneLin.util.PathParts;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.chapter.PageNavigator;
import com.fenneLin.chapter.UmdReader;

import java.lang.reflect.Method;
import java.util.List;

public class BookContentsManager extends BaseActivity implements View.OnClickListener {
	private Button rightButton;
	private Button leftButton;
	ListView listView;
	String fileName;
	int fileType;
	List contents;
	private int chapterIndex, bufferIndex;

	// 删除指定目录项，成功后刷新列表
	static void removeContent(BookContentsManager manager, int index) {
		// Storage is deleted first, and the in-memory list and adapter change only on success, so
		// the index must address both and they stay aligned.
		if (AppStorage.deleteContent(manager.fileName, index)) {
			manager.contents.remove(index);
			((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
		}
	}

	private void closeWithAnimation() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		// overridePendingTransition is reached by reflection and any failure is swallowed, so the
		// activity still finishes; 0 means no enter animation.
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
	 * Left empty so the reset call in BaseActivity.onCreate does nothing here.
	 */
	@Override
	public final void resetTouchRect() {
	}

	/**
	 * Needs the layout set and both buttons assigned, so onCreate calls it after the lookups; skin
	 * drawable 0 and colors[0] style the title, 9 and colors[1] the buttons, 1 the list.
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
		// The right button does nothing while contents is null or empty; otherwise the confirm
		// button hands off to ClearListListener.
		if (leftButton == v)
			closeWithAnimation();
		else if (rightButton == v && contents != null && contents.size() > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_title).setMessage("确定删除全部目录项?")
					.setPositiveButton(R.string.confirm, new ClearListListener(BookContentsManager.this))
					.setNegativeButton(R.string.cancel, null).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookcontents);

		final Bundle extras = getIntent().getExtras();
		// The int array stored under a null key holds the chapter index, then the buffer index.
		int[] pair = extras.getIntArray(null);
		chapterIndex = pair[0];
		bufferIndex = pair[1];

		fileName = extras.getString("filename");

		final PathParts pp = new PathParts(fileName);
		fileName = pp.getFileName();

		// The extension decides the loader: UMD gives 1, epub gives 2, anything else 0; only type
		// 0 shows the clear-all button.
		if (pp.getExtension().equalsIgnoreCase("UMD"))
			fileType = 1;
		else if (pp.getExtension().equalsIgnoreCase("epub"))
			fileType = 2;
		else
			fileType = 0;

		final TextView titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("目录浏览");

		leftButton = (Button) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		if (fileType == 0) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("全部清空");
		}

		listView = (ListView) findViewById(R.id.listView);

		// A full-size label that ListView shows while it has no adapter or no rows.
		TextView emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(getResources().getDimension(R.dimen.label_text_height));
		emptyView.setTextColor(getResources().getColor(R.color.listitem_text_color));
		emptyView.setText("(空)");
		addContentView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);

		applyTheme();

		// Start position is chapterIndex + bufferIndex * 2, e.g. 3 and 1 give 5; epub uses
		// chapterIndex alone. Whatever temp[0] holds after loading selects row temp[0] - 1.
		int[] temp = new int[] { chapterIndex + bufferIndex * 2 };
		if (fileType == 1)
			contents = UmdReader.getInstance().getChapters(temp);
		else if (fileType == 2) {
			temp[0] = chapterIndex;
			contents = PageNavigator.getInstance().buildChapterList(temp);
		}
		else {
			// A failed plain-file load is only logged; contents stays null, no adapter is set and
			// the empty view shows.
			try {
				contents = AppStorage.loadContentList(fileName, temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (contents != null) {
			BookContentsAdapter adapter = new BookContentsAdapter(this, this,
					contents);
			ItemAdapter wrapperAdapter = new ItemAdapter(adapter,
					R.layout.bookcontents_listitem);
			listView.setAdapter(wrapperAdapter);
			listView.setSelection(temp[0] - 1);
		}

		OnItemClickListener itemClickListener = new ContentsItemClickListener(BookContentsManager.this);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Only a first back press is consumed; other keys return false without reaching
		// super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			consumed = true;
			closeWithAnimation();
		}
		return consumed;
	}
}
