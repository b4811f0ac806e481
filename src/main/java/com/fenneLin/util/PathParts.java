package com.fenneLin.util;

/**
 * Utilities for file path operations.
 */
public final class PathParts {

    /** the full path. */
    private String path;

    /** parts of the path. */
    private String[] parts;

    /**
     * Constructs.
     * 
     * @param path the path to use
     */
    public PathParts(String path) {
        this.path = path;
        parse();
    }

    /**
     * Returns the file name part of a path.
     * 
     * @param path the path to use
     * @return the file name, or null if the path has no '/'
     */
    public static String fileNameOf(String path) {
        String r = null;
        // For "a/b.txt" this gives "b.txt"; a path ending in '/' gives "".
        int pos = path.lastIndexOf('/');
        if(pos==-1) {
        	r=null;
        }else {
            r = path.substring(++pos);
        }
        return r;
    }

    /**
     * Returns the extension part of a path.
     * 
     * @param path the path to use
     * @return the extension
     */
    public static String extensionOf(String path) {
        String r = "";
        // The last '.' is searched in the whole path, so "dir.v/file" yields "v/file".
        int pos = path.lastIndexOf('.');
        if(pos!=-1) {
            r = path.substring(++pos);
        }
        return r;
    }

    /**
     * Returns "" when the path has no '.', not the path itself; "/a/b.txt" gives "/a/b".
     */
    public static String stripExtensionOf(String path) {
        String r = "";
        int pos = path.lastIndexOf('.');
        if(pos!=-1) {
            r = path.substring(0, pos);
        }
        return r;
    }
        
    /**
     * Parses the path.
     */
    private void parse() {
        if(path!=null) {
            // String.split drops trailing empty strings, so "a/b/" gives {"a","b"}, and "/" gives
            // an empty array.
            parts = path.split("/");
        }
    }

    /**
     * Returnsthe file name part.
     * 
     * @return the file name
     */
    public final String getFileName() {
        // Null only when split produced no parts, as for "/".
        return parts.length<=0 ? null : parts[parts.length-1];
    }

    /**
     * Set the path to use.
     * 
     * @param path the path to use
     */
    public final void setPath(String path) {
        this.path = path;
        parse();
    }

    /**
     * Returns the base part of a path.
     * 
     * @return the base part
     */
    public final String getBaseName() {
        if(parts.length<=0) {
            return null;
        }
        int pos = parts[parts.length-1].lastIndexOf('.');
        return pos==-1 ? parts[parts.length-1] : parts[parts.length-1].substring(0, pos);
    }

    /**
     * Returns the extension part of a path.
     * 
     * @return the extension
     */
    public final String getExtension() {
        if(parts.length<=0) {
            return null;
        }
        int pos = parts[parts.length-1].lastIndexOf('.');
        // Unlike extensionOf, a name without '.' gives null here rather than "".
        return pos==-1 ? null : parts[parts.length-1].substring(++pos);
    }

    /**
     * Returns the directory part of a path.
     * 
     * @return the directory part
     */
    public final String getDirectory() {
        int pos = path.lastIndexOf('/');
        // The result keeps the trailing '/': "/sd/a.txt" gives "/sd/"; a path without '/' gives
        // "/".
        return pos==-1 ? "/" : path.substring(0, ++pos);
    }

    /**
     * Returns the last two segment of a full path.
     * @return the head up to the parent directory and the parent directory name, or null if the path has fewer than two '/'.
     */
    public static String[] lastTwoSegments(String path)
    {
        String[] ret = null;
        int lastPos = path.lastIndexOf('/');
        if(lastPos!=-1)
        {
            // For "/sd/books/a.txt" the result is {"/sd/", "books"}.
            int headPos = path.substring(0, lastPos).lastIndexOf('/');
            if(headPos!=-1)
            {
                ret = new String[2];
                ret[0] = path.substring(0, ++headPos);
                ret[1] = path.substring(headPos, lastPos);
            }
            
        }
        return ret;
    }
}
