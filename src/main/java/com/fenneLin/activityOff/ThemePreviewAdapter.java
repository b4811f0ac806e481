package com.fenneLin.activityOff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * One instance is the list adapter; createHolder makes a separate holder instance per row, sharing
 * the same reader.
 */
final class ThemePreviewAdapter extends ItemHolderBase
{
  private TextView previewText;
  final TextReader reader;

  /**
   * Holder-only constructor with no context or list; createHolder sets previewText right after.
   */
  private ThemePreviewAdapter(TextReader paramTextReader)
  {
    super(null, null);
    this.reader = paramTextReader;
  }

  public ThemePreviewAdapter(TextReader paramTextReader, Context paramContext, List paramList)
  {
    super(paramContext, paramList);
    this.reader = paramTextReader;
  }

  @Override
  public final ItemHolderBase createHolder(View paramView)
  {
    ThemePreviewAdapter localThemePreviewAdapter = new ThemePreviewAdapter(this.reader);
    localThemePreviewAdapter.previewText = ((TextView)paramView.findViewById(R.id.itemButton));
    localThemePreviewAdapter.previewText.getPaint().setAntiAlias(true);
    return localThemePreviewAdapter;
  }

  /**
   * Call only on holders, since only they have previewText. The map needs Boolean usebgcolor and
   * Integer textcolor, plus bgcolor or bgimage for the chosen branch; a missing key throws.
   */
  @Override
  public final void bindData(Object paramObject)
  {
    Map localMap = (Map)paramObject;
    if (((Boolean)localMap.get("usebgcolor")).booleanValue())
    {
      this.previewText.setBackgroundColor(((Integer)localMap.get("bgcolor")).intValue());
      this.previewText.setText("阅读主题\n纯色背景");
    }
    else
    {
      String str = localMap.get("bgimage").toString();
      if (str.indexOf('/') != -1)
      {
        // a file path: decode a downscaled preview
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // Decodes at about a sixth per side, e.g. 1200x1800 to 200x300; the decoder may round the
        // factor down to a power of two.
        localOptions.inSampleSize = 6;
        Bitmap localBitmap = BitmapFactory.decodeFile(str, localOptions);
        if (localBitmap != null)
        {
          BitmapDrawable localBitmapDrawable = new BitmapDrawable(localBitmap);
          this.previewText.setBackgroundDrawable(localBitmapDrawable);
          this.previewText.setText("阅读主题\n图片背景");
        }
        else
        {
          // -1 is opaque white.
          this.previewText.setBackgroundColor(-1);
          this.previewText.setText("背景图片\n不存在");
        }
      }
      else
      {
        // otherwise the name of a drawable resource
        int i = this.reader.getResources().getIdentifier(str, "drawable", MyApplication.packageName);
        if (i != 0)
        {
          this.previewText.setBackgroundResource(i);
          this.previewText.setText("阅读主题\n图片背景");
        }
        else
        {
          this.previewText.setBackgroundColor(-1);
          this.previewText.setText("背景图片\n不存在");
        }
      }
    }
    // Text colour is applied after every branch, whichever background was chosen.
    this.previewText.setTextColor(((Integer)localMap.get("textcolor")).intValue());
  }
}
