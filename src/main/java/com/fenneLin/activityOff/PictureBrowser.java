/*
 * Browses pictures: from an opened path it collects every file with a listed image extension in
 * the same directory. It shows the opened picture as the switcher background, feeds the list to a
 * gallery through PictureGalleryAdapter, and reacts to gallery selection through
 * PictureSelectListener. refreshTitle shows the name of whatever filePath holds, reusing one
 * PathParts.
 */
package com.fenneLin.activityOff;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.util.PathParts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureBrowser extends BaseActivity
{
    ImageSwitcher switcher;
    
    List<String> imagePaths = new ArrayList<String>();
    String filePath;
    
    private PathParts fileInfo;
    
    /**
     * Shared by all instances and loaded from application resources on the first isImageFile call.
     */
    static List imageEnds;
    public static boolean isImageFile(String path)
    {
        if(imageEnds == null)
        {
            imageEnds = Arrays.asList(MyApplication.getInstance().getResources().getStringArray(R.array.imageEnds));
        }
        // The extension is lower-cased before lookup, so it matches only lower-case entries in the
        // array.
        String ext = PathParts.extensionOf(path).toLowerCase();
        return imageEnds.contains(ext);
    }
    
    /**
     * Creates the PathParts once, then only repoints it at the current filePath, so callers must
     * update filePath before calling.
     */
    final void refreshTitle()
    {
        if(fileInfo == null)
        {
            fileInfo = new PathParts(filePath);
        }
        else
        {
            fileInfo.setPath(filePath);
        }
        TextView tv = (TextView)this.findViewById(R.id.title_text);
        tv.setText("图片预览: "+fileInfo.getFileName());
    }
    
    private AdapterView.OnItemSelectedListener itemSelectedListener = new PictureSelectListener(this);
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedState) 
    {
        super.onCreate(savedState);
        
        // Both features are requested before setContentView; the custom title layout can only be
        // set after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE| Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.picturebrowser);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);//标题栏
        
        
        // The path is read from the extra stored under a null key.
        filePath = getIntent().getExtras().getString(null);
        
        // Set up the ImageSwitcher
        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        
        switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        File dir = new File(filePath);
        // A file path is scanned through its parent directory; a directory path is scanned
        // directly.
        if(dir.isFile())
        {
            dir = dir.getParentFile();
        }
        
        File []imgs = dir.listFiles();
        int cnt = imgs.length;
        List<String> imgEnds = Arrays.asList(getResources().getStringArray(R.array.imageEnds));
        // The list keeps listFiles order and compares absolute paths, which is the form the
        // gallery selection searches for.
        for(int i = 0; i < cnt; i++)
        {
            String p = imgs[i].getAbsolutePath();
            if(imgEnds.contains(PathParts.extensionOf(p).toLowerCase()))
            {
                imagePaths.add(p);
            }
        }
        System.gc();
        
        // The opened picture is shown at once as the switcher background, before any gallery
        // selection.
        Drawable d = Drawable.createFromPath(filePath);
        switcher.setBackgroundDrawable(d);
        
        
        // Get the gallery
        Gallery gallery = (Gallery) findViewById(R.id.gallery);

        // Set the adapter to our custom adapter
        gallery.setAdapter(new PictureGalleryAdapter(this, this));
        // The gallery reports its first selection once laid out, so it starts on the opened picture.
        gallery.setSelection(imagePaths.indexOf(filePath));
        
        // Set a listener for image-change events 
        gallery.setOnItemSelectedListener(itemSelectedListener);
        refreshTitle();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The first menu press returns false without reaching super; everything else goes to
        // BaseActivity.
        if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) 
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
