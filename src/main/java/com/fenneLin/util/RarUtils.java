/*
 * Lists and extracts RAR archives with junrar. Entry names are decoded as GBK, and each processed
 * entry advances the current ProgressTask's dialog. extract and extractIntoParent go through
 * extractTo and extractAll, which skip entries outside the destination, honour the static name
 * filter and stop on a cancel request. countEntries returns the filter's size when one is set, and
 * extractTo clears the filter after every extraction.
 */
package com.fenneLin.util;

import com.fenneLin.activityOff.Fileman;
import com.fenneLin.activityOff.R;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RarUtils.java
 * 解压缩工具类
 * 
 */
public final class RarUtils {
	
	/**
	 * When a filter is set the archive is not opened; otherwise the header count is returned and
	 * the archive is closed either way.
	 */
	public static int countEntries(String archive) throws RarException, IOException {
		if(nameFilter!=null)
			return nameFilter.size();
		Archive zip = new Archive(new File(archive));
		try {
			return zip.getFileHeaders().size();
		} finally {
			zip.close();
		}
	}
    private static int bufferSize = 4096;
    public static byte[] buffer = new byte[bufferSize];

	/**
	 * Reads the name up to its first zero byte, decodes it as GBK and turns backslash separators
	 * into the platform separator, so a\b.txt becomes a/b.txt on Android.
	 */
	private static String decodeEntryName(FileHeader entry) {
		byte[] nameBytes = entry.getFileNameByteArray();
		int length = 0;
		for (int i = 0; (i < nameBytes.length) && (nameBytes[i] != 0); i++)length++;
		String name = null;
		try {
			name = new String(nameBytes, 0, length, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name.replace("\\", System.getProperty("file.separator", null));
	}
	/**
	 * Lists archive entry.
	 */
    public static List listEntries(File zipFile){
        List list = null;
        Archive zip = null;
        try {
            zip = new Archive(zipFile);
        	
            List<FileHeader> entries = zip.getFileHeaders();
            // The list stays null if the archive cannot be opened, and holds the entries read so
            // far if reading fails midway.
            list = new ArrayList();
            
            for (FileHeader entry : entries) {
            	Map map = new HashMap();
                
                String name = decodeEntryName(entry);
                
            	if(entry.isDirectory()) {
            		map.put("isdir", true);
            		map.put("image", R.drawable.folder);
            		map.put("name", name);
                    map.put("rawinfo", 0);
            	} else {
            		map.put("isdir", false);
                	map.put("image", R.drawable.texta_p + Fileman.getFileType(name));
            		map.put("info", com.fenneLin.file.FileUtils.formatSize(entry.getFullUnpackSize()));
                	map.put("name", name);
                    map.put("rawinfo", entry.getFullUnpackSize());
            	}
            	
                map.put("time", entry.getMTime().getTime());
                
                list.add(map);
                ProgressTask.incrementProgress();
            }
        } catch (RarException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
		} finally {
			try {
				if(zip != null) zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        return list;
    }
    
    private static void extractAll(File zipFile, File destination) throws RarException, IOException {
        Archive zip = new Archive(zipFile);
        try {
            List<FileHeader> entries = zip.getFileHeaders();
        
            // The canonical form resolves "..", so isWithin can reject names such as ../x that
            // would land outside the destination.
            String basePath = destination.getCanonicalPath();
        
            for (FileHeader entry : entries) {
            	// Checked before each entry, so a cancel takes effect after the current file is
            	// written, and files already extracted stay on disk.
            	if(ProgressTask.isCancelRequested()) {
            		break;
            	}
        	
                String name = decodeEntryName(entry);
                if(nameFilter!=null&&!nameFilter.contains(name))
                	continue;
        	
            	//建立上级文件夹
                File file = new File(destination, name);
                if(!isWithin(basePath, file))
                	continue;
                File parent = file.getParentFile();
                parent.mkdirs();
            
                //把文件提取出来
        		// Folder entries are not written as files. Stored files also carry method 0x30 and
        		// version 20, so those two values do not single out folders.
        		if(entry.isDirectory()){
        		}
        		else{
    	        	try{
    	        		FileOutputStream fos = new FileOutputStream(file);
    	        		try{
    	        			zip.extractFile(entry, fos);
    	        			entry.print();
    	        		} finally {
    	        			fos.close();
    	            	}
    	        	}
    	        	catch (FileNotFoundException e){
    	        		// If the output file cannot be opened, the file and then its folder are
    	        		// deleted. Deleting a folder succeeds only when it is empty, and
    	        		// extraction goes on with the next entry.
    	        		file.delete();
    	        		parent.delete();
    	        	}
        		}
            	// Counts every entry reached, folders included, but not entries skipped earlier by
            	// the filter or the path check.
            	ProgressTask.incrementProgress();
            }
        } finally {
        	zip.close();
        }
    }
    
    /**
     * True when file resolves to basePath itself or to a path below it. The separator is appended
     * so that /data/out does not match /data/outside.
     */
    static boolean isWithin(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
    
    private static void extractTo(File zipFile, String destination) throws RarException, IOException {
        try {
            extractAll(zipFile, new File(destination));
        } finally {
            // Clearing the filter in finally limits it to one extraction, even when that
            // extraction throws.
            nameFilter = null;
        }
    }
    
    public static void extract(String src, String dst) throws RarException, IOException{
        extractTo(new File(src), dst);
    }

	/**
	 * Static; it affects countEntries and the next extract, which clears it when done.
	 */
	private static List nameFilter = null;
    
    public static void setNameFilter(List filter) {
		nameFilter = filter;
	}

	public static void extractIntoParent(String src) throws RarException, IOException{
		File zipFile = new File(src);
        extractTo(zipFile, zipFile.getParent());
    }

}
