/*
 * Runs when the scan filter dialog is confirmed. It builds a file-name regex from the checked
 * formats and a minimum size from the seek bar, then starts Bookshelf.startSearch with them.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

final class ScanFilterClickListener implements DialogInterface.OnClickListener{
	private final SeekBar progressBar;
	private final CheckBox txtCheck;
	private final CheckBox umdCheck;
	private final CheckBox epubCheck;
	final Bookshelf shelf;
	ScanFilterClickListener(Bookshelf shelf,SeekBar progressBar,CheckBox txtCheck,CheckBox umdCheck,CheckBox epubCheck){
		this.shelf = shelf;
		this.progressBar = progressBar;
		this.txtCheck = txtCheck;
		this.umdCheck = umdCheck;
		this.epubCheck = epubCheck;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Progress is in kilobytes, so 50 becomes 51200 bytes.
		int miniLength = progressBar.getProgress() * 1024;
		// regex matching file names with one of the checked extensions
		StringBuilder buf = new StringBuilder("([^\\s]+(\\.(?i)(");
		// Bits 1, 2 and 4 mark txt, umd and epub. The value is only tested for being non-zero.
		int filter = 0;
		if (txtCheck.isChecked()) {
			filter = 1;
			buf.append("txt|");
		}
		if (umdCheck.isChecked()) {
			filter |= 2;
			buf.append("umd|");
		}
		if (epubCheck.isChecked()) {
			filter |= 4;
			buf.append("epub");
		}
		// When no box is checked, no search starts.
		if (filter > 0) {
			// For example, with txt and umd checked, the trailing bar is dropped, which gives
			// ([^\s]+(\.(?i)(txt|umd))$).
			if ('|' == buf.charAt(buf.length() - 1)) {
				buf.deleteCharAt(buf.length() - 1);
			}
			buf.append("))$)");
			Bookshelf.startSearch(shelf, buf.toString(), miniLength);
		}
	}

}
