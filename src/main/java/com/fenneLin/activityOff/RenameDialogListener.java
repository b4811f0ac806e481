/*
 * OK button of a rename dialog on the search results: renames the file at the captured position
 * through the result's file list and, only when that succeeds, updates the row's name, refreshes
 * the list and shows a success toast.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

final class RenameDialogListener implements DialogInterface.OnClickListener {
    final FileSearchResult result;
    private final EditText input;
    private final int position;

    RenameDialogListener(FileSearchResult result, EditText input, int position) {
        this.result = result;
        this.input = input;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.input.getText().toString();
        // The row map changes only after a successful rename, so the list never shows a name the
        // file did not get; an empty name does nothing.
        if (name != null && name.length() > 0
                && this.result.fileList.renameFile(this.position, name)) {
            ((Map) this.result.itemData.get(this.position)).put("name", name);
            ((BaseAdapter) this.result.listView.getAdapter()).notifyDataSetChanged();
            Toast.makeText(this.result.getBaseContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
        }
    }
}
