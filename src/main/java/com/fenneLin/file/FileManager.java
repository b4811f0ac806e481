/*
 * Keeps one directory listing (the files Vector of File) for a file browser and acts on its
 * entries by index, next to static helpers for recursive search, copying or moving clipboard paths
 * and collecting file URIs. Instances fill files from currentDir in the constructor,
 * changeDirectory or setShowHidden, leaving out hidden entries unless showHidden is set. sortFiles
 * stores the settings that FileComparator reads. Both searches share searchResults and
 * searchKeyword and drive the TextMatcher singleton: compile once, then find per name. Copy and
 * delete steps report to ProgressTask and poll its cancel flag. Indexes given to instance methods
 * are positions in files, so the list must not change between selection and call.
 */
package com.fenneLin.file;

import android.net.Uri;

import com.fenneLin.util.AppUtils;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TextMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class FileManager 
{
    /**
     * Static, so it is shared by all instances; each search clears and refills the same vector,
     * which allows one search at a time.
     */
    public static Vector searchResults = null;

    public Vector files;
    public File currentDir;
    /**
     * Checked, together with the index range, by getFileName, renameFile and deleteEntryAt before
     * they touch files.
     */
    public boolean exists = false;

    /**
     * Package-private, so FileComparator reads these three fields directly.
     */
    int sortBy;
    int sortOrder;
    boolean ascending;
    private boolean showHidden;
    public static String searchKeyword = null;
    /**
     * False when the directory exists but listFiles returned null; the caller must check it before
     * trusting files.
     */
    public boolean loaded;

    
    /**
     * When the location is missing or cannot be listed, files stays null and the sort fields keep
     * their defaults (0, 0, false).
     */
    public FileManager( String currentLocation,boolean showHiddenFile) 
    {
        currentDir = new File( currentLocation );
        exists = currentDir.exists();
        if( exists ) 
        {
            showHidden = showHiddenFile;
            loaded = true;
            File[] entries = currentDir.listFiles();
            if(entries!=null)
            {
                // Capacity covers every entry; hidden entries may be skipped, so the vector can
                // hold fewer.
                files = new Vector(entries.length);
                for ( File file : entries ) 
                {
                    if ( showHidden || !file.isHidden() )
                        files.add(file);
                }
                sortOrder = 0;
                sortBy = 0;
                ascending = true;
            }
            else
                loaded = false;
        }
    }
    
    /**
     * Wraps the given vector itself, such as searchResults, so sorting or removing here changes it
     * too; currentDir stays null.
     */
    public FileManager(Vector file)
    {
        files = file;
        exists = true;
        sortOrder = 0;
        sortBy = 0;
        ascending = true;
    }
    
    /**
     * Returns -1002 when the pattern does not compile, in which case the old results stay. Returns
     * 0 when at least one file matched and -1001 when none did. The pattern is compiled with true,
     * where searchFilesByName passes its useRegex flag.
     */
    public static int searchFilesBySize(String path,String search,int fileSize)
    {
        TextMatcher textMatcher = TextMatcher.getInstance();
        if( !textMatcher.compile(search,true) )
            return -1002;
        if (searchResults == null)
            searchResults = new Vector();
        // Cleared so that matches of an earlier search do not mix into this one.
        searchResults.clear();
        searchKeyword = search;
        collectBySize(new File(path),fileSize);
        // searchResults cannot be null here, so only an empty result gives -1001.
        return((searchResults!=null&&searchResults.size()>0)?0:-1001);
    }
    
    // Copies the paths held in the clipboard ("`~"-separated, directories end with a separator).
    // Returns 1 when a target exists and overwrite is off, 0 when anything was copied, else -1.
    public static int transferFiles( String newLocation,boolean keepSource,boolean overwrite ) 
    {
        int result = -1;
        // The text that copyPath writes, where a trailing separator marks a directory.
        String temp = AppUtils.getClipboardText();
        String[] copy = temp.split("`~");
        // One step per clipboard path.
        ProgressTask.setMaxProgress(copy.length);
        int succ = 0;
        for (String path: copy) 
        {
            // Checked before each path; paths already copied or moved stay so.
            if( ProgressTask.isCancelRequested() )
            {
                break;
            }
            File file = new File(path);
            // Paths that no longer exist are skipped without a progress step.
            if(file.exists())
            {
                if(path.endsWith(File.separator))
                {
                    try 
                    {
                        // Searching from length-2 steps over the trailing '/'. Example:
                        // "/sdcard/a/photos/" gives "photos/", so the target is
                        // newLocation+"photos/", which relies on newLocation ending with a
                        // separator.
                        int index = path.lastIndexOf('/', path.length()-2);
                        result = copyDirectory(path, newLocation+path.substring(index+1),overwrite);
                    } catch (IOException e) 
                    {
                        e.printStackTrace();
                        // A failed directory copy, including a target inside the source, keeps the
                        // source and counts nothing.
                        continue;
                    }
                    if( result == 1 )
                    {
                        // The first conflict ends the whole transfer; later paths are not tried
                        // and 1 is returned even if earlier ones succeeded.
                        break;
                    }
                    else if( result == 0 )
                    {
                        // A move is a full copy followed by deleting the source, done only once
                        // the copy has returned 0.
                        if( !keepSource )
                        {
                            deleteDirectory(file);
                        }
                        succ ++;
                    }
                }
                else
                {
                    try
                    {
                        // newLocation is passed as is; with a trailing '/' copyFile appends the
                        // source file name.
                        result = copyFile( path, newLocation,overwrite );
                    } catch ( IOException e ) 
                    {
                        e.printStackTrace();
                        result = -1;
                        continue;
                    }
                    if( result == 1 )
                    {
                        break;
                    }
                    else if( result == 0 )
                    {
                        if( !keepSource )
                        {
                            deleteFile(file);
                        }
                        succ ++;
                    }
                }
                ProgressTask.incrementProgress();
            }
        }
        if( result == 1 )
        {
            return result;
        }
        // Returns 0 if any path succeeded, otherwise the last result, which is -1 when nothing was
        // attempted.
        return( succ > 0 ? 0:result );
    }
    
    
    /**
     * Adds a file URI for each regular file at or below srcpath, depth first; directories
     * themselves are not added and unlistable ones add nothing. A null list is replaced by a new
     * one, and the recursion passes the same list so all URIs land in it.
     */
    public static ArrayList collectFileUris(String srcpath,ArrayList list)
    {
        if(list==null)
            list=new ArrayList();
        File src = new File(srcpath);
        if(src.isFile())
            list.add(Uri.fromFile(src));
        else
        {
            File[] files = src.listFiles();
            if(files!=null)
            {
                for(File file:files)
                {
                    if( file.isFile() )
                        list.add(Uri.fromFile(file));
                    else if( file.isDirectory() )
                        collectFileUris(file.getAbsolutePath(),list);
                }
            }
        }
        return list;
    }
    
    /**
     * Matches only non-directory names and sizes, and descends into every subdirectory. The cancel
     * check's return leaves only the current folder; each parent stops at its next file, since the
     * flag is checked only after files.
     */
    private static void collectBySize(File folder,int fileSize)
    {
        File[] files = folder.listFiles();
        if(files!=null)
        {
            for(File file:files)
            {
                if(file.isDirectory())
                    collectBySize(file,fileSize);
                else
                {
                    if( TextMatcher.getInstance().find(file.getName()) )
                    {
                        // fileSize is in bytes and inclusive: fileSize 1024 keeps a file of
                        // exactly 1024 bytes.
                        if(file.length()>=fileSize)
                        {
                            searchResults.add(file);
                            // Publishes the running match count so the task can show progress
                            // while searching.
                            ProgressTask.getCurrent().publish(Integer.valueOf(searchResults.size()));
                        }
                    }
                    if( ProgressTask.isCancelRequested() )
                        return;
                }
            }
        }
    }
    
    
    /**
     * Creates or truncates newFile and fills it with file's bytes through a 5120-byte buffer.
     */
    private static void copyStream(File file, File newFile) throws IOException
    {
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = null;
        try
        {
            BufferedInputStream bis = new BufferedInputStream(fis);            
            fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[5120];
            int count = 0;
            while ((count = bis.read(buffer)) != -1)
            {
                bos.write(buffer,0, count);
            }    
            // Flushing before close makes sure the last partly filled buffer reaches the file.
            bos.flush();
            bis.close();
            bos.close();
        }
        finally
        {
            // Closes both files on a read or write error too; after a full copy this does nothing.
            if(fos!=null) fos.close();
            fis.close();
        }
    }
    
    /**
     * Counts a progress step whether or not the delete succeeded.
     */
    private static boolean deleteFile( File selectedFile)
    {
        boolean ok = selectedFile.delete();
        ProgressTask.incrementProgress();
        return ok;
    }
    
    
    /**
     * Counts regular files plus each directory itself. Example: a folder holding two files and a
     * subfolder with one file gives 2 + (1 + 1) + 1 = 5. An unlistable folder counts as 1, and
     * entries that are neither file nor directory count 0.
     */
    private static int countFiles(File selectedFile)
    {
        int count = 0;
        if ( selectedFile.isDirectory() ) 
        {
            File[] entries = selectedFile.listFiles();
            if ( entries != null ) 
            {
                for ( File file : entries ) 
                {
                    if ( file.isDirectory() ) 
                    {                            
                        count += countFiles(file);
                    }
                    else if( file.isFile() )
                        count ++;
                }
            }
            count++;
        }
        else if( selectedFile.isFile() )
            count++;
        return count;
    }
    
    /**
     * A trailing '/' marks newFilePath as a directory and the source file name is appended to it.
     * newFilePath must not be empty. Returns 1 and writes nothing when the target exists and
     * overwrite is off; otherwise it returns 0. A target that is the source itself throws.
     */
    public static int copyFile(String path,String newFilePath,boolean overwrite) throws IOException
    {
        File newFile = null;
        if( newFilePath.charAt(newFilePath.length()-1)=='/')
        {
            PathParts pathParts = new PathParts(path);
            newFile = new File(newFilePath+pathParts.getFileName());
        }
        else
            newFile = new File(newFilePath);
        
        if(!newFile.exists())
        {
            // Missing parent folders are made and the file is created before the stream opens.
            File newDir = new File(newFile.getParent());
            newDir.mkdirs();
            newFile.createNewFile();
        }
        else
        {
            if(overwrite==false)
                return 1;
            // The output stream would empty the source before it is read.
            if(newFile.getCanonicalFile().equals(new File(path).getCanonicalFile()))
                throw new IOException("source and target are the same file: "+path);
        }
        // Opening the stream empties an existing target when overwrite is on.
        FileOutputStream fos = new FileOutputStream(newFile);
        FileInputStream fis = null;
        try
        {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            fis = new FileInputStream(path);
            BufferedInputStream bis = new BufferedInputStream(fis);            
            byte[] buffer = new byte[5120];
            int count = 0;
            while ((count = bis.read(buffer)) != -1)
            {
                bos.write(buffer,0, count);
            }    
            bos.flush();
            bis.close();
            bos.close();
        }
        finally
        {
            // Closes both files on a read or write error too; after a full copy this does nothing.
            fos.close();
            if(fis!=null) fis.close();
        }
        return 0;
    }
    
    
    /**
     * Same return codes as searchFilesBySize. Unlike it, directories are matched by name too, and
     * every directory is searched whether it matched or not.
     */
    public static int searchFilesByName(String path,String search,boolean useRegex)
    {
        TextMatcher textMatcher = TextMatcher.getInstance();
        if( !textMatcher.compile(search,useRegex) )
            return -1002;
        if( searchResults == null )
            searchResults = new Vector();
        searchResults.clear();
        searchKeyword = search;
        collectByName( new File(path) );
        return ((searchResults!=null&&searchResults.size()>0)?0:-1001);
    }
    
    /**
     * Deletes contents depth first and removes the folder itself only when every entry went. It
     * returns false for an unlistable folder, a failed entry or a cancel, and whatever was already
     * deleted stays deleted.
     */
    private static boolean deleteDirectory( File directory )
    {
        boolean ok = false;
        File[] files = directory.listFiles();
        if( files == null )
            return false;
        int count = 0;
        for ( File file:files )
        {
            if( ProgressTask.isCancelRequested() )
            {
                return false;
            }
            if ( file.isFile() ) 
            {
                ok = file.delete();
            } 
            else if ( file.isDirectory() ) 
            {
                ok = deleteDirectory(file);
            }
            if( ok )
            {
                count++;
            }
            // One progress step per entry at this level, plus the steps the nested calls report.
            ProgressTask.incrementProgress();
        }
        // An empty folder gives 0 == 0, so it is deleted.
        if( count == files.length )
            ok = true;
        else
            ok = false;
        if( ok )
            ok = directory.delete();
        return ok;
    }
    
    
    // Returns 1 as soon as a target file exists and overwrite is off.
    private static int copyDirectory(String srcPath, String destPath,boolean overwrite) throws IOException
    {
        // Ends as the last subfolder's result, or 0 when no subfolder returned 1.
        int result = 0;
        File newDir = new File(destPath);
        File srcDir = new File(srcPath);
        // A target that is the source folder or lies inside it would empty each file before it is
        // read, or copy the folder into itself again and again.
        if((newDir.getCanonicalPath()+File.separator).startsWith(srcDir.getCanonicalPath()+File.separator))
            throw new IOException("target lies in the source folder: "+destPath);
        newDir.mkdirs();
        File[] files = srcDir.listFiles();
        if( files == null )
            throw new IOException("cannot list "+srcPath);
        for ( File file : files ) 
        {
            if ( file.isFile() ) 
            {
                String destFilePath = new File(destPath).getAbsolutePath()+File.separator+file.getName();
                File newFile =  new File(destFilePath);
                // Checked per file, so files copied before the conflict remain in the target.
                if( newFile.exists()&&overwrite == false )
                    return 1;
                copyStream( file, newFile );
            } 
            else if ( file.isDirectory() ) 
            {
                // A conflict deep in the tree ends every level at once.
                result = copyDirectory(srcPath+File.separator+file.getName(), destPath+File.separator+file.getName(),overwrite);
                if( result == 1 )
                    return 1;
            }
        }
        return result;
    }
    
    /**
     * Adds any entry, file or directory, whose name matches, then descends into each directory
     * whether it matched or not.
     */
    private static void collectByName( File folder )
    {
        File[] files = folder.listFiles();
        if(files!=null)
        {
            for(File file:files)
            {
                if(TextMatcher.getInstance().find(file.getName()))
                {
                    searchResults.add(file);
                }
                if( file.isDirectory() )
                    collectByName(file);
            }
        }
    }
    
    /**
     * Walks the stack from the top down so that removing an entry does not shift indexes still to
     * be handled, provided the stack holds them in ascending order. Returns how many were removed;
     * entries that failed stay in files.
     */
    public final int deleteSelected( IntStack stack ) 
    {
        int deleted = 0;
        for ( int i = stack.size() - 1; i >= 0; i-- ) 
        {
            int dirIdx = stack.get( i );
            File dir = (File) files.get(dirIdx);
            boolean ok = false;
            if ( dir.isDirectory() ) 
            {
                ok = deleteDirectory(dir);
                if ( ok ) 
                {
                    deleted++;
                    files.remove(dirIdx);
                }
            } 
            else
            {
                ok = deleteFile( dir );
                if( ok )
                {
                    deleted ++;
                    files.remove(dirIdx);
                }
            }
        }
        return deleted;
    }
    
    /**
     * Returns "" for an index out of range or a missing directory.
     */
    public final String getFileName( int selectedIdx ) 
    {
        if( exists && files.size() > selectedIdx && selectedIdx >= 0 )
        {
            return ((File) files.get(selectedIdx)).getName();
        }
        return "";
    }

    /**
     * On a missing or unlistable location, files keeps the old entries and only exists or loaded
     * show the failure. The new listing is not re-sorted.
     */
    public final void changeDirectory( String location ) 
    {
        currentDir = new File( location );
        exists = currentDir.exists();
        if(exists)
        {
            loaded = true;
            File[] entries = currentDir.listFiles();
            if(entries==null)
                loaded = false;
            else
            {
                // The same vector is reused, so anyone holding files sees the new entries.
                if(files==null) files = new Vector(); else files.clear();
                for ( File file : entries ) 
                {
                    if ( showHidden || !file.isHidden() )
                        files.add(file);
                }
            }
        }
    }
    
    /**
     * The old vector is emptied first, then replaced by a new one when the listing has entries;
     * with none, files is the emptied old vector.
     */
    public final void setShowHidden( boolean show ) 
    {
        showHidden = show;
        files.clear();
        File[] entries = currentDir.listFiles();
        if(entries!=null&&entries.length>0)
        {
            files = new Vector(entries.length);
            for ( File file : entries ) 
            {
                if ( showHidden || !file.isHidden() )
                    files.add(file);
            }
        }
    }

    /**
     * The settings are stored before sorting, so they stay even when the sort throws. A failure is
     * logged and returns false.
     */
    public final boolean sortFiles( int by,int order,boolean isAscending ) 
    {
        boolean ok = true;
        ascending = isAscending;
        sortBy = by;
        sortOrder = order;
        try 
        {
            Collections.sort(files,new FileComparator(this));
        } 
        catch ( Exception e ) 
        {
            LogWriter.logDebug("compare failed");
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * The new path is the entry's directory as PathParts gives it followed by newName. On success
     * the new File takes the same index, so the selection and order stay.
     */
    public final boolean renameFile( int selectedIdx,String newName ) 
    {
        boolean result = false;
        if( exists && files.size() > selectedIdx && selectedIdx >= 0 )
        {
            PathParts fileParts = new PathParts(((File)files.get(selectedIdx)).getAbsolutePath());
            String newPath = fileParts.getDirectory();
            newPath += newName;
            File newFile = new File( newPath );
            result = ((File)files.get(selectedIdx)).renameTo(newFile);
            if(result)
            {
                files.remove(selectedIdx);
                files.add(selectedIdx,newFile);
            }
        }
        return result;
    }

    /**
     * Fails when the name already exists; mkdir does not make parents. A new entry is added at the
     * end, outside any sort.
     */
    public final boolean createEntry( String path,String name,boolean isDirectory ) 
    {
        File file = new File( path, name );
        boolean ok = false;
        if ( !file.exists() ) 
        {
            try 
            {
                ok = isDirectory?(file.mkdir()):(file.createNewFile());
            }
            catch ( IOException e ) 
            {
                ok = false;
                e.printStackTrace();
            }
        }
        if( ok )
        {
            if(files==null)
                files = new Vector();
            files.add(file);
        }
        return ok;
    }

    /**
     * No range check; the caller must pass a valid index. One progress step is counted either way.
     */
    public final boolean deleteFileAt( int selectedIdx ) 
    {
        boolean ok = ((File)files.get(selectedIdx)).delete();
        ProgressTask.incrementProgress();
        return ok;
    }
    
    public final boolean deleteDirectoryAt( int selectedIdx ) 
    {
        return deleteDirectory((File)files.get(selectedIdx));
    }
    
    public final int countItemsAt( int selectedIdx ) 
    {
        return countFiles((File)files.get(selectedIdx));
    }
    
    
    /**
     * Returns true and does nothing for an index out of range. An entry that is neither file nor
     * directory is not deleted but is still removed from files.
     */
    public final boolean deleteEntryAt( int selectedIdx ) 
    {
        boolean ok = true;
        if( exists && files.size() > selectedIdx && selectedIdx >= 0 )
        {
            // The progress maximum comes from countFiles before anything is deleted.
            ProgressTask.setMaxProgress(countItemsAt(selectedIdx));
            if ( ((File)files.get(selectedIdx)).isFile() ) 
            {
                ok = deleteFileAt(selectedIdx);
            } 
            else if (((File)files.get(selectedIdx)).isDirectory()) 
            {
                ok = deleteDirectoryAt(selectedIdx);
            }
            if(ok)
                files.remove(selectedIdx);
        }
        return ok;
    }

    /**
     * Replaces the clipboard with this one path; the separator on directories is what
     * transferFiles reads to tell folders apart. Always returns true.
     */
    public final boolean copyPath( int selectedIdx ) {
        StringBuilder path = new StringBuilder ( ((File) files.get( selectedIdx )).getAbsolutePath() ) ;
        boolean ok = true;
        if (((File)files.get( selectedIdx )).isDirectory()) 
            path.append(File.separatorChar);
        AppUtils.copyToClipboard(path.toString());
        
        return ok;
    }

}
