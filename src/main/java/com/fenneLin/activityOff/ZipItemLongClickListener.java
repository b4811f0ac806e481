package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ZipItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final ZipFileView view;

  ZipItemLongClickListener(ZipFileView paramZipFileView)
  {
    this.view = paramZipFileView;
  }

  public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Row 0 outside the root gets no menu, but the press is still consumed.
    if ((!this.view.isAtRoot()) && (paramInt == 0))
      return true;
    ZipFileView.showItemMenu(this.view, paramInt);
    return true;
  }
}
