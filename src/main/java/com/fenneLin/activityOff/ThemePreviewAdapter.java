/*
 * List item holder that draws a preview swatch for each reading theme in a theme list. The
 * instance built with a context and list serves as the adapter side, and createHolder makes one
 * holder per row view that caches that row's TextView. bindData then paints the swatch from the
 * theme map's keys usebgcolor, bgcolor, bgimage and textcolor.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.adapter.ItemHolderBase;
import com.fenneLin.application.MyApplication;

import java.util.List;
import java.util.Map;

final class ThemePreviewAdapter extends ItemHolderBase
{
  private TextView previewText;
  final TextReader reader;

  /**
   * Builds a row holder only, with no context or list, for createHolder.
   */
  private ThemePreviewAdapter(TextReader textReader)
  {
    super(null, null);
    this.reader = textReader;
  }

  public ThemePreviewAdapter(TextReader textReader, Context context, List list)
  {
    super(context, list);
    this.reader = textReader;
  }

  @Override
  public final ItemHolderBase createHolder(View view)
  {
    ThemePreviewAdapter holder = new ThemePreviewAdapter(this.reader);
    holder.previewText = ((TextView)view.findViewById(R.id.itemButton));
    holder.previewText.getPaint().setAntiAlias(true);
    return holder;
  }

  @Override
  public final void bindData(Object data)
  {
    Map item = (Map)data;
    // A solid colour theme uses bgcolor directly; otherwise bgimage is either a file path or a
    // drawable resource name.
    if (((Boolean)item.get("usebgcolor")).booleanValue())
    {
      this.previewText.setBackgroundColor(((Integer)item.get("bgcolor")).intValue());
      this.previewText.setText("阅读主题\n纯色背景");
    }
    else
    {
      String bgImage = item.get("bgimage").toString();
      // Any '/' marks bgimage as a file path; a name with none is looked up as a drawable
      // resource.
      if (bgImage.indexOf('/') != -1)
      {
        // a file path: decode a downscaled preview
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 6 decodes a reduced bitmap for the small swatch; the decoder may round this
        // down to a power of two. A null result, such as for a missing or unreadable file, falls
        // back to white.
        options.inSampleSize = 6;
        Bitmap bitmap = BitmapFactory.decodeFile(bgImage, options);
        if (bitmap != null)
        {
          this.previewText.setBackgroundDrawable(new BitmapDrawable(bitmap));
          this.previewText.setText("阅读主题\n图片背景");
        }
        else
        {
          this.previewText.setBackgroundColor(Color.WHITE);
          this.previewText.setText("背景图片\n不存在");
        }
      }
      else
      {
        // otherwise the name of a drawable resource
        int resId = this.reader.getResources().getIdentifier(bgImage, "drawable", MyApplication.packageName);
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        if (resId != 0)
        {
          this.previewText.setBackgroundResource(resId);
          this.previewText.setText("阅读主题\n图片背景");
        }
        else
        {
          this.previewText.setBackgroundColor(Color.WHITE);
          this.previewText.setText("背景图片\n不存在");
        }
      }
    }
    // Text colour is applied on every branch, including the missing-image fallback.
    this.previewText.setTextColor(((Integer)item.get("textcolor")).intValue());
  }
}
