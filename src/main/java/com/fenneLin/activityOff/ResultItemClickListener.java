/*
 * Taps in the search results change that row's check state while checkMode is on and open the item
 * otherwise; checkMode is read fresh on each tap.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final FileSearchResult result;

    ResultItemClickListener(FileSearchResult result) {
        this.result = result;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.result.checkMode) {
            this.result.setCheckState(position);
        } else {
            this.result.openItem(position);
        }
    }
}
