/*
 * Routes toolbar state changes to the Fileman activity. When clicked is true, menuIndex picks a
 * top-level command: toggle check mode, compress, share, delete the checked files, search, or open
 * FilePathMarkManager. When clicked is false, actionIndex picks a sub-action within menu 0
 * (check-state codes), menu 1 (create, copy, cut) or menu 2 (sort). Selection-based commands share
 * one pattern. If Fileman.enterCheckMode returns true, the press only switched modes. Otherwise
 * the checked items are used, or a toast asks the user to pick some first.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.fenneLin.util.ProgressTask;
import com.fenneLin.views.OnStateChangeListener;

final class FilemanActionListener implements OnStateChangeListener {

	FilemanActionListener(Fileman fileman) {
		super();
		this.fileman = fileman;
	}

	@Override
	public final void onStateChanged(boolean clicked, int menuIndex, int actionIndex) {
		if(clicked)
			switch(menuIndex) {
		
			default:
				break;
	
			case 0:
				fileman.toggleCheckMode();
				// The mark group is reset after each toggle, so entering or leaving check mode
				// starts with no marks carried over.
				Fileman.resetMarkGroup(fileman);
				break;
	
			case 4:
				// Outside check mode the press only enters it. Code 0 compresses the checked files,
				// and with no checked files only a toast is shown.
				if(!Fileman.enterCheckMode(fileman))
					if(Fileman.hasCheckedItems(fileman))
					{
						ProgressTask archivetask = new ProgressTask(fileman, "请稍候", "正在压缩...", fileman, 1);
						Object params[] = new Object[1];
						params[0] = Integer.valueOf(0);
						archivetask.start(params);
					} else
					{
						Toast.makeText(fileman, "请先选择要压缩的文件", Toast.LENGTH_SHORT).show();
					}
				break;
	
			case 3:
				// A successful share also leaves check mode. A false result from shareCheckedItems
				// means nothing was checked, so only the toast shows.
				if(!Fileman.enterCheckMode(fileman))
					if(Fileman.shareCheckedItems(fileman))
						fileman.exitCheckModeIfOn();
					else
						Toast.makeText(fileman, "请先选择要分享的文件", Toast.LENGTH_SHORT).show();
				break;
	
			case 5:
				// Delete enters check mode itself rather than through enterCheckMode. It also
				// resets the marks and expands the toolbar group, so the first press opens the
				// selection tools.
				if(!fileman.checkMode)
				{
					fileman.toggleCheckMode();
					Fileman.resetMarkGroup(fileman);
					fileman.toolbarList.expandToolbarGroup();
					break;
				}
				if(Fileman.hasCheckedItems(fileman))
				{
					// The confirm button runs DeleteAllConfirmClickListener, which starts the code
					// 1 delete task.
					AlertDialog deldialog = (new android.app.AlertDialog.Builder(fileman)).setTitle(R.string.app_title).setMessage("\u786E\u5B9A\u5220\u9664\u6240\u6807\u8BB0\u7684\u5168\u90E8\u6587\u4EF6\uFF1F").setPositiveButton(R.string.confirm, new DeleteAllConfirmClickListener(this)).setNegativeButton(R.string.cancel, new DeleteAllCancelClickListener(this)).create();
					deldialog.show();
					break;
				} else
				{
					Toast.makeText(fileman, "\u8BF7\u5148\u9009\u62E9\u8981\u5220\u9664\u7684\u6587\u4EF6", Toast.LENGTH_SHORT).show();
					// Ends the call just as break would, since nothing follows the switch.
					return;
				}
	
			case 6:
				fileman.showSearchDialog();
				break;
	
			case 7:
				// Any result handling for FilePathMarkManager must match request code 100.
				fileman.startActivityForResult(new Intent(fileman, FilePathMarkManager.class), 100);
				break;
			}
		else
		if(menuIndex == 0)
		{
			switch(actionIndex)
			{
	
			default:
				break;
	
			case 0:
				// -1 and -2 are passed to setCheckState in place of a row index. -2 is sent only
				// while check mode is on.
				Fileman.setCheckState(fileman, -1);
				break;

			case 1:
				if(fileman.checkMode)
					Fileman.setCheckState(fileman, -2);
				break;
			}
		} else
		if(menuIndex == 1)
		{
			switch(actionIndex)
			{
			default:
				break;
	
			case 0:
				// 新建文件 and 新建目录: false creates a file, true a folder.
				Fileman.showCreateDialog(fileman, false);
				break;

			case 1:
				Fileman.showCreateDialog(fileman, true);
				break;

			case 2:
				if(!Fileman.enterCheckMode(fileman))
					if(Fileman.hasCheckedItems(fileman))
					{
						// Copy and cut record the checked files, then leave check mode and show
						// the paste bar. Outside check mode both only enter it.
						Fileman.copyCheckedItems(fileman);
						fileman.exitCheckModeIfOn();
						fileman.setPasteBarVisible(true);
					} else
					{
						Toast.makeText(fileman, "\u8BF7\u5148\u9009\u62E9\u8981\u590D\u5236\u7684\u6587\u4EF6", Toast.LENGTH_SHORT).show();
					}
				break;

			case 3:
				if(!Fileman.enterCheckMode(fileman))
					if(Fileman.hasCheckedItems(fileman))
					{
						// Cut follows the copy flow but records the items through cutCheckedItems.
						// As the last case it needs no break.
						Fileman.cutCheckedItems(fileman);
						fileman.exitCheckModeIfOn();
						fileman.setPasteBarVisible(true);
					} else
					{
						Toast.makeText(fileman, "\u8BF7\u5148\u9009\u62E9\u8981\u526A\u5207\u7684\u6587\u4EF6", Toast.LENGTH_SHORT).show();
					}
			}
		} else
		if(menuIndex == 2)
			Fileman.applySortOption(fileman, actionIndex);
	}

	final Fileman fileman;

}
