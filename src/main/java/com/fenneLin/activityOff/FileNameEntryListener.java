/*
 * OK button of the path picker's naming dialog: reads the typed name, asks the file browser to
 * create it under the current path, and on success records the name and reloads the list.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Creates an entry in the current path, named from the dialog input; isDir is always true here.
 */
final class FileNameEntryListener implements DialogInterface.OnClickListener {
    final FilePathSelect select;
    private final boolean isDir;
    private final EditText input;

    FileNameEntryListener(FilePathSelect filePathSelect, EditText editText) {
        this.select = filePathSelect;
        this.input = editText;
        this.isDir = true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.input.getText().toString();
        // An empty name skips creation, and a false result from createEntry leaves the list as it
        // was.
        if (name != null && name.length() > 0
                && this.select.fileBrowser.createEntry(this.select.currentPath, name, this.isDir)) {
            this.select.pendingDirName = name;
            // pendingDirName is already set when refreshList runs.
            this.select.refreshList();
        }
    }
}
