package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

final class ZipItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ZipFileView view;

  ZipItemClickListener(ZipFileView paramZipFileView)
  {
    this.view = paramZipFileView;
  }

  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Outside the root, row 0 goes up; at the root, row 0 opens like any other entry.
    if ((paramInt == 0) && (!this.view.isAtRoot()))
    {
      ZipFileView.goUp(this.view);
      return;
    }
    ZipFileView.openEntry(this.view, paramInt);
  }
}
