/*
 * Passes taps on the zip viewer's list to ZipFileView. The position is handed on unchanged, so
 * openEntry sees the same index as the list, parent row included.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ZipItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ZipFileView view;

  ZipItemClickListener(ZipFileView view)
  {
    this.view = view;
  }

  public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
  {
    // Outside the root, row 0 goes up; at the root, row 0 opens like any other entry.
    if ((position == 0) && (!this.view.isAtRoot()))
    {
      ZipFileView.goUp(this.view);
      return;
    }
    ZipFileView.openEntry(this.view, position);
  }
}
