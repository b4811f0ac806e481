/*
 * One of the two stepping buttons of the image preview: asks findAdjacentImage for another image
 * relative to selection. A hit enables enabledButton, shows the file name, tags the preview with
 * the path and has ImageCache load it; a miss disables disabledButton. Which buttons those are is
 * set by whoever builds the listener.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.image.ImageCache;
import com.fenneLin.util.PathParts;

final class SearchResultNextClickListener implements View.OnClickListener {
    final FileSearchResult result;
    private final int[] selection;
    private final Button enabledButton;
    private final TextView label;
    private final ImageView preview;
    private final Button disabledButton;

    /**
     * selection is an int array, so the same holder object reaches findAdjacentImage on every
     * click.
     */
    SearchResultNextClickListener(FileSearchResult result, int[] selection, Button enabledButton, TextView label, ImageView preview, Button disabledButton) {
        this.result = result;
        this.selection = selection;
        this.enabledButton = enabledButton;
        this.label = label;
        this.preview = preview;
        this.disabledButton = disabledButton;
    }

    @Override
    public final void onClick(View v) {
        // findAdjacentImage is called with true here and with false in the previous-match handler;
        // null means no match was found.
        String path = this.result.findAdjacentImage(true, this.selection);
        if (path != null) {
            this.enabledButton.setEnabled(true);
            this.label.setText(PathParts.fileNameOf(path));
            this.preview.setTag(R.id.tag_first, path);
            // tag_first is also the key SetReaderBackgroundListener reads the shown image path
            // from.
            ImageCache.getInstance().loadSampledImage(this.preview);
        } else {
            this.disabledButton.setEnabled(false);
        }
    }
}
