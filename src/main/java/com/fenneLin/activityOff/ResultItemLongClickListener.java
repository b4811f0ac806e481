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
        // While the toolbar is shown, a long press toggles the check. Returning true keeps a click
        // from following.
        if (this.result.isToolbarShown()) {
            FileSearchResult.toggleChecked(this.result, position);
        } else {
            FileSearchResult.showItemOptions(this.result, position);
        }
        return true;
    }
}
