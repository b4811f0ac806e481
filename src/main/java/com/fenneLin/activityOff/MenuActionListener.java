/*
 * Handles the long-press menu for one archive entry. For its first item it builds the list of
 * names to act on, hands that list to the filter of the matching archive helper, and opens the
 * path picker for a result.
 */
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

  MenuActionListener(ZipFileView view, int position)
  {
    this.view = view;
    this.position = position;
  }

  /**
   * Only item 0 acts. position was fixed when the menu opened, so zipFileList must not change
   * while the menu shows.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    case 0:
    {
      ArrayList names = new ArrayList(1);
      Map entry = (Map)this.view.zipFileList.get(this.position);
      // A directory is sent as its name plus "/". The same prefix is passed to
      // ZipFileView.collectEntriesFor, which receives the list so it can add entries under that
      // directory.
      if (((Boolean)entry.get("isdir")).booleanValue())
      {
        String dir = new StringBuilder(String.valueOf(entry.get("name").toString())).append("/").toString();
        names.add(dir);
        ZipFileView.collectEntriesFor(this.view, names, dir);
      }
      else
      {
        names.add(entry.get("name").toString());
      }
      // archiveType 0 uses ArchiveUtils, 1 uses RarUtils, and any other value sets no filter
      // before the picker opens.
      if (this.view.archiveType == 0)
        ArchiveUtils.setNameFilter(names);
      else if (this.view.archiveType == 1)
        RarUtils.setNameFilter(names);
      // Request code 100 identifies this picker's result to the activity that receives it.
      ActivityStack.getInstance().launchForResult(FilePathSelect.class, 100, null);
      break;
    }
    default:
      break;
    }
  }
}
