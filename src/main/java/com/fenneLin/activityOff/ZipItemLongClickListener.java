/*
 * Long-press handler for a ZipFileView list. It passes the pressed row to ZipFileView.showItemMenu
 * and always returns true, so the list treats every long press as consumed.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ZipItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final ZipFileView view;

  ZipItemLongClickListener(ZipFileView view)
  {
    this.view = view;
  }

  public final boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
  {
    // Row 0 outside the root gets no menu, but the press is still consumed.
    if ((!this.view.isAtRoot()) && (position == 0))
      return true;
    ZipFileView.showItemMenu(this.view, position);
    return true;
  }
}
