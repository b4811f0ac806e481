/*
 * Taps in the path picker: row 0 goes up one level except at the root, where it is an ordinary
 * entry handed to openEntry like every other row.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class SelectorItemClickListener implements AdapterView.OnItemClickListener {
    final FilePathSelect selector;

    SelectorItemClickListener(FilePathSelect selector) {
        this.selector = selector;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 && !this.selector.isRoot()) {
            this.selector.goUp();
        } else {
            FilePathSelect.openEntry(this.selector, position);
        }
    }
}
