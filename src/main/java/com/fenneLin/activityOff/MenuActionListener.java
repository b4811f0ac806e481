package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.RarUtils;

import java.util.ArrayList;
import java.util.Map;

final class MenuActionListener
  implements DialogInterface.OnClickListener
{
  final ZipFileView view;
  private final int position;

  MenuActionListener(ZipFileView paramZipFileView, int paramInt)
  {
    this.view = paramZipFileView;
    this.position = paramInt;
  }

  /**
   * Only item 0 acts. position was fixed when the menu opened, so zipFileList must not change
   * while the menu shows.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    switch (paramInt)
    {
    case 0:
    {
      ArrayList localArrayList = new ArrayList(1);
      Map localMap = (Map)this.view.zipFileList.get(this.position);
      if (((Boolean)localMap.get("isdir")).booleanValue())
      {
        // A directory becomes its name plus "/", followed by the entries collectEntriesUnder adds
        // for that prefix.
        String str = new StringBuilder(String.valueOf(localMap.get("name").toString())).append("/").toString();
        localArrayList.add(str);
        ZipFileView.collectEntriesFor(this.view, localArrayList, str);
      }
      else
      {
        localArrayList.add(localMap.get("name").toString());
      }
      // Archive types other than 0 and 1 set no filter.
      if (this.view.archiveType == 0)
        ArchiveUtils.setNameFilter(localArrayList);
      else if (this.view.archiveType == 1)
        RarUtils.setNameFilter(localArrayList);
      // Request code 100 marks the path selection result.
      ActivityStack.getInstance().launchForResult(FilePathSelect.class, 100, null);
      break;
    }
    default:
      break;
    }
  }
}
