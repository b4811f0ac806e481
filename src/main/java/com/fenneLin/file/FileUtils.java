/*
 * Gives helpers for a file browser: a size label from a byte count, sharing a list of URIs through
 * a multiple-send intent, and opening a file with the app registered for its extension's MIME
 * type. The methods are static and keep no state.
 */
package com.fenneLin.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenneLin.application.MyApplication;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public final class FileUtils
{
    /**
     * Uses one unit step of 1024, with at most two decimals. Examples: 512 gives "512Byte"; 1536
     * gives "1.50KB"; 1048576 gives 1024, which is not above 1024, so "1024.00KB"; 3145728 gives
     * "3.00MB". Sizes past megabytes stay in MB, and negative sizes stay in Byte.
     */
    public static String formatSize(long fileSize) 
    {
        StringBuilder sizeStr = null;
        int unit = 0;
        if ( fileSize >= 1024 ) 
        {
            double temp = (double)fileSize/1024;
            if ( ( temp > 1024 ) ) 
            {
                temp = temp/1024;
                unit = 2;
            }else
                unit = 1;
            BigDecimal rounded = new BigDecimal(temp);
            // A scale of two keeps trailing zeros, so 1.5 prints as "1.50".
            rounded = rounded.setScale(2,BigDecimal.ROUND_HALF_UP);
            sizeStr = new StringBuilder(rounded.toString());
        }
        else
        {
            sizeStr = new StringBuilder();
            sizeStr.append(fileSize);
        }
        if ( unit == 0 )
        {
            sizeStr.append("Byte");
        }
        else if ( unit == 1 ) 
        {
            sizeStr.append("KB");
        }
        if ( unit == 2 ) 
        {
            sizeStr.append("MB");
        }
        return sizeStr.toString();
    }
    
    /**
     * Does nothing for a null or empty list; otherwise hands every URI to one send intent of any
     * type.
     */
    public static void shareFiles(Context context, ArrayList uris) 
    {
        if (uris!=null&&uris.size()>0) 
        {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
            context.startActivity(intent);
        }
    }
    
    /**
     * Returns true when no MIME type is known for the extension, in which case nothing is started.
     * It returns false only when starting the activity throws, such as when no app handles the
     * type.
     */
    public static boolean openFile(String filePath) 
    {
        boolean ok = true;
        File file = new File(filePath);
        String fileExtStr=new PathParts(filePath).getExtension();
         MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
         String mimeTypeStr=mimeTypeMap.getMimeTypeFromExtension(fileExtStr);
         try 
         {    
             if( mimeTypeStr!=null )
            {
                Intent fileActionIntent = new Intent(Intent.ACTION_VIEW);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                fileActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fileActionIntent.setDataAndType(Uri.fromFile(file),mimeTypeStr);    
                MyApplication.getInstance().startActivity(fileActionIntent);
            }
         } 
         catch ( Exception e ) 
        {
            ok = false;
             LogWriter.logWarn("No Default 3rd App found");
        }
        return ok;
    }
    
}
