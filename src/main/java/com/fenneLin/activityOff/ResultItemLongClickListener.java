package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileSearchResult result;

    ResultItemLongClickListener(FileSearchResult result) {
        this.result = result;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While the toolbar is shown, a long press shows the name and path. Returning true keeps a
        // click from following.
        if (this.result.isToolbarShown()) {
            this.result.showItemInfo(position);
        } else {
            this.result.showItemMenu(position);
        }
        return true;
    }
}
