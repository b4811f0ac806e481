/*
 * Orders File entries for a listing, reading the sort settings from its FileManager at every call.
 * Each of the four sort keys (sortBy 0 name, 1 extension, 2 length, 3 last-modified time) first
 * groups directories before files (sortOrder 0) or after them (sortOrder 1), then compares by the
 * key. When ascending is false, the key comparison is reversed. Ties, an unknown sortBy and the
 * same-kind case of any other sortOrder fall through to 0, so the stable Collections.sort keeps
 * those entries in listing order.
 */
package com.fenneLin.file;

import com.fenneLin.util.PathParts;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class FileComparator implements Comparator
{
    /**
     * Read, not copied, at each compare, so FileManager.sortFiles sets sortBy, sortOrder and
     * ascending before it sorts with a new instance.
     */
    final FileManager manager;
    private Collator collator;

    FileComparator(FileManager manager)
    {
        this.manager = manager;
        // Names are ordered by the Chinese locale's collation rules rather than by the UTF-16 code
        // values that String.compareTo uses.
        collator = Collator.getInstance(Locale.CHINA);
    }
    public final int compare( Object fo, Object so ) 
    {
        File first = (File) fo;
        File second = (File) so;
        int result = 0;
        // Both flags are taken once and used only by the directory grouping step of whichever key
        // is chosen.
        boolean isFirstDir = first.isDirectory();
        boolean isSecondDir = second.isDirectory();
        if( manager.sortBy == 0 )
        {
            // Directories first: a directory "b" against a file "a" returns -1 here, before the
            // names are looked at.
            if( manager.sortOrder == 0 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return -1;
                }
                // Every entry that is not a directory (a file, a pipe, a dangling link) sorts on
                // the files' side, so the grouping gives the same answer either way round.
                if ( !isFirstDir && isSecondDir ) 
                {
                    return 1;
                }
            }
            else if( manager.sortOrder == 1 )
            {
                // Directories last, the mirror of the sortOrder 0 branch; two directories or two
                // files go on to the key.
                if ( isFirstDir && !isSecondDir ) 
                {
                    return 1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return -1;
                }
            }
            // Descending order swaps the operands instead of negating the result.
            if(manager.ascending)
                result = collator.compare(first.getName(),second.getName());
            else
                result = collator.compare(second.getName(),first.getName());
        }
        else if( manager.sortBy == 1 )
        {
            if( manager.sortOrder == 0 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return -1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return 1;
                }
            }
            else if( manager.sortOrder == 1 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return 1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return -1;
                }
            }         
            // Compared without regard to case, so "TXT" and "txt" tie and keep their listing
            // order.
            String fext = PathParts.extensionOf(first.getName());
            String sext = PathParts.extensionOf(second.getName());
            if(manager.ascending)
                result = fext.compareToIgnoreCase(sext);
            else
                result = sext.compareToIgnoreCase(fext);
        }
        else if( manager.sortBy == 2 )
        {
            if( manager.sortOrder == 0 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return -1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return 1;
                }
            }
            else if( manager.sortOrder == 1 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return 1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return -1;
                }
            }
            // Only the sign of the difference is used, so the result is always -1, 0 or 1.
            // Example: lengths 100 and 40 give 60, so result 1 when ascending (larger after) and
            // -1 when descending.
            long size = first.length() - second.length();
            if( manager.ascending )
            {
                if( size > 0 )
                    result = 1;
                else if( size != 0 )
                    result = -1;
            }
            else
            {
                if( size > 0 )
                    result = -1;
                else if( size != 0 )
                    result = 1;                
            }
        }
        else if( manager.sortBy == 3 )
        {
            if( manager.sortOrder == 0 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return -1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return 1;
                }
            }
            else if( manager.sortOrder == 1 )
            {
                if ( isFirstDir && !isSecondDir ) 
                {
                    return 1;
                }
                if ( !isFirstDir && isSecondDir ) 
                {
                    return -1;
                }
            }         
            // Times are in milliseconds; equal stamps leave result at 0.
            long modified = first.lastModified() - second.lastModified();
            if( manager.ascending )
            {
                if( modified > 0 )
                    result = 1;
                else if( modified != 0 )
                    result = -1;
            }
            else
            {
                if( modified > 0 )
                    result = -1;
                else if( modified != 0 )
                    result = 1;                
            }
        }
        // Still 0 when sortBy is outside 0 to 3, which leaves the list order unchanged.
        return result;
    }

}
