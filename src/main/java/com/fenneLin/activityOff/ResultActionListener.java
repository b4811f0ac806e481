/*
 * Dispatches presses from the search result screen's action bar. With checked true, index picks an
 * action: 0 is the mark switch, 2 to 7 act on marked files (copy, cut, delete, share, compress,
 * import) and any other index is ignored. With checked false, index 0 routes value to
 * setCheckState and index 1 routes it to changeSort. For indexes 2 to 7, when enterCheckMode
 * returns false the marked files are acted on, or a toast asks for a selection if none are marked.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.widget.Toast;

import com.fenneLin.service.ActivityStack;
import com.fenneLin.views.OnStateChangeListener;

final class ResultActionListener implements OnStateChangeListener {
    final FileSearchResult result;

    ResultActionListener(FileSearchResult result) {
        this.result = result;
    }

    @Override
    public final void onStateChanged(boolean checked, int index, int value) {
        if (checked) {
            switch (index) {
                // Toggles check mode and relabels the mark group.
                case 0:
                    this.result.toggleCheckMode();
                    this.result.refreshMarkGroup();
                    return;
                // Copy, cut, delete, share, compress and import first enter check mode and do
                // nothing else, so the user marks files and presses again.
                case 2:
                    if (!this.result.enterCheckMode()) {
                        if (this.result.hasCheckedItems()) {
                            // Copy only records the marked files and leaves check mode; as the
                            // toast says, the paste action completes the transfer.
                            this.result.copyCheckedFiles();
                            this.result.exitCheckMode();
                            Toast.makeText(this.result, "请使用 \"粘贴\"完成复制", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择要复制的文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                case 3:
                    if (!this.result.enterCheckMode()) {
                        if (this.result.hasCheckedItems()) {
                            // Same shape as copy, but records the files for moving; paste
                            // completes it.
                            this.result.cutCheckedFiles();
                            this.result.exitCheckMode();
                            Toast.makeText(this.result, "请使用 \"粘贴\"完成剪切", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择要剪切的文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                case 4:
                    if (!this.result.enterCheckMode()) {
                        if (this.result.hasCheckedItems()) {
                            // Deleting is confirmed first: DeleteConfirmListener starts the
                            // background delete, while CancelListener only closes the dialog and
                            // leaves check mode on.
                            new AlertDialog.Builder(this.result)
                                    .setTitle(R.string.app_title)
                                    .setMessage("确定删除所标记的全部文件？")
                                    .setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
                                    .setNegativeButton(R.string.cancel, new CancelListener(this))
                                    .create().show();
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择要删除的文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                case 5:
                    if (!this.result.enterCheckMode()) {
                        // shareCheckedFiles both shares and reports success; false is answered
                        // with the select-first toast, and check mode stays on.
                        if (this.result.shareCheckedFiles()) {
                            this.result.exitCheckMode();
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择要分享的文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                case 6:
                    if (!this.result.enterCheckMode()) {
                        if (this.result.hasCheckedItems()) {
                            // Opens the path picker with request code 100; check mode is not left
                            // here, so the marks stay set while the picker is open.
                            ActivityStack.getInstance().launchForResult(FilePathSelect.class, 100, null);
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择要压缩的文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                case 7:
                    if (!this.result.enterCheckMode()) {
                        // addCheckedToBookshelf returns the number of books added, or -1, which
                        // triggers the txt/umd/epub hint; e.g. a return of 3 shows (3) in the
                        // toast.
                        int count = this.result.addCheckedToBookshelf();
                        if (count != -1) {
                            this.result.exitCheckMode();
                            ActivityStack.getInstance();
                            // The bookshelf list is reloaded only if that activity is already on
                            // the activity stack.
                            Bookshelf bookshelf = (Bookshelf) ActivityStack.findActivity(Bookshelf.class);
                            if (bookshelf != null) {
                                bookshelf.refreshList(true);
                            }
                            Toast.makeText(this.result, "共导入(" + count + ")本书籍", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Toast.makeText(this.result, "请先选择书籍(txt/umd/epub)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        } else if (index == 0) {
            // Value 0 passes -1 to setCheckState; value 1 passes -2, but only in check mode.
            switch (value) {
                case 0:
                    this.result.setCheckState(-1);
                    return;
                case 1:
                    if (this.result.checkMode) {
                        this.result.setCheckState(-2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (index == 1) {
            // Group 1 is the sort group: value picks the sort key or flips the direction.
            this.result.changeSort(value);
        }
    }
}
