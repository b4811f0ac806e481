/*
 * Sets the reader background to the image on display: reads the path stored under tag_first on the
 * image view, passes it to TextReader.setBackgroundPath, then shows a toast.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

final class SetReaderBackgroundListener implements View.OnClickListener {
    final FileSearchResult result;
    private final ImageView background;

    SetReaderBackgroundListener(FileSearchResult result, ImageView background) {
        this.result = result;
        this.background = background;
    }

    @Override
    public final void onClick(View v) {
        // The view must already carry that tag; a null tag throws on toString.
        TextReader.setBackgroundPath(this.background.getTag(R.id.tag_first).toString());
        Toast.makeText(this.result, "设置阅读背景成功", Toast.LENGTH_SHORT).show();
    }
}
