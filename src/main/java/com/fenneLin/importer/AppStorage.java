/*
 * Keeps the reader's data in app-private JSON files and in the default SharedPreferences: the
 * reading history (lastreadinfo.json), per-book bookmark and contents files, saved folders,
 * reading themes, usage statistics, the settings file and skin folders. Each change is a full
 * read-modify-write. readInternalFile loads the whole file, JsonArray or JsonObject parses it, one
 * entry changes, and writeInternalFile replaces the file. loadSettings copies the settings file
 * into static fields of ReaderSettings, GlobalState and SharedState, and saveSettings writes those
 * fields back. History records are appended at the end, so the last one is the latest book, and
 * the list methods walk the array backwards.
 */
package com.fenneLin.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenneLin.activityOff.R;
import com.fenneLin.activityOff.TextReader;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.StorageManager;
import com.fenneLin.chapter.Segment;
import com.fenneLin.file.FileUtils;
import com.fenneLin.http.StatisticsInfo;
import com.fenneLin.json.JsonArray;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class AppStorage {

    /**
     * Name of the settings file in private storage, read by loadSettings and written by
     * saveSettings. It is public and not final, so changing it before those calls moves both the
     * read and the write to another file.
     */
    public static String configFileName = "ibookconfig.json";
    /**
     * Bound once, when the class is first used, to the application's default preferences.
     * MyApplication.getInstance() must already return the running application at that point, or
     * class initialization fails. Every pref helper below uses this one instance.
     */
    public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());

    /**
     * Moves or adds the history record for a book so that it ends up last in lastreadinfo.json.
     * Returns 0 when a new record was added, -1 when an existing record was replaced, and -2 when
     * the JSON could not be parsed or built. In the -2 case, an exception thrown before the write
     * leaves the file unchanged.
     */
    public static int addReadRecord(String fileName, int fileType, double read_percentage, String mapsize, String cover_path, boolean record_last_time)
    {
        // A missing or empty file reads as null, which starts a fresh history below.
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        JsonArray ja;
        boolean bFound = false;
        boolean bExceptionCaught = false;
        JsonObject jo = null;
        try
        {
            if(szRead != null)
            {
                ja = new JsonArray(szRead);
                for(int i=0;i<ja.size();i++)
                {
                    // Entries that come back null from optObject are skipped rather than matched.
                    JsonObject tempJo = ja.optObject(i);
                    if(tempJo == null)
                        continue;
                    // Only the file-name part of each path is compared, and case is ignored, so
                    // /a/Book.txt and /b/book.TXT count as the same book.
                    if(PathParts.fileNameOf(tempJo.getString("file_name")).equalsIgnoreCase(PathParts.fileNameOf(fileName)))
                    {
                        jo = (JsonObject)ja.get(i);
                        ja.remove(i);
                        Log.d(PathConstants.debugTag,"found same filename and delete it");
                        bFound = true;
                        break;
                    }
                }
            }
            else
            {
                ja = new JsonArray();
            }
            // Only a new record gets file_type and mapsize. A matched record keeps the values it
            // was first stored with, and just its path, time and progress change.
            if(jo == null)
            {
                jo = new JsonObject();
                jo.put("file_type", fileType);
                jo.put("file_name", fileName);
                jo.put("mapsize", mapsize);
                if(record_last_time)
                {
                    Time curTime = new Time();
                    curTime.setToNow();
                    jo.put("last_read", curTime.format("%Y-%m-%d %H:%M:%S"));
                }
                else
                    jo.put("last_read", "0000-00-00");
                jo.put("read_percentage", read_percentage);
            }
            else
            {
                // The path is stored again because the match was on the name part only, so the new
                // location replaces the old one. A matched record always gets the current time,
                // whatever record_last_time says.
                jo.put("file_name", fileName);
                Time curTime = new Time();
                curTime.setToNow();
                jo.put("last_read", curTime.format("%Y-%m-%d %H:%M:%S"));
                jo.put("read_percentage", read_percentage);
            }
            // A null cover_path falls back to whatever AppUtils.findCachedCover returns for the
            // file, so a stored cover path is replaced either way.
            if(cover_path != null)
                jo.put("cover_path", cover_path);
            else
                jo.put("cover_path", AppUtils.findCachedCover(fileName));
            // Being last is what getLastReadFileName reads as the latest book, and what the
            // history lists show first.
            ja.add(jo);
            writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json", ja.toString());
        }
        catch (JsonException e)
        {
            bExceptionCaught = true;
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"AddReadRecord exception:" + e.getMessage());
        }
        // A parse or build failure takes precedence over the found flag, so -2 is returned even
        // when a match was already removed in memory.
        if(bExceptionCaught)
            return -2;
        else if(bFound)
            return -1;
        return 0;
    }

    /**
     * Adds one history record for each file whose name part, ignoring case, is not yet in
     * lastreadinfo.json, and returns how many it added. New records get progress 0 and the
     * placeholder last_read, and are appended in the order of files, so the last file becomes the
     * "latest" book. An empty vector returns 0 before the file is read or written.
     */
    public static int addBookRecords(Vector<File> files)
    {
        int count = 0;
        if(files.size() <= 0)
            return count;

        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        JsonArray ja;
        boolean bFound = false;
        try
        {
            // A missing or empty history starts as an empty array. Text that fails to parse throws
            // to the outer catch, and then nothing is written and 0 is returned.
            if(szRead == null)
            {
                ja = new JsonArray();
            }
            else
            {
                ja = new JsonArray(szRead);
            }
            for(File fi:files)
            {
                try
                {
                    String filepath = fi.getAbsolutePath();
                    // Reset for each file. Each new record is added to ja straight away, so two
                    // files with the same name in one call add only one record.
                    bFound = false;
                    for(int i=0;i<ja.size();i++)
                    {
                        JsonObject tempJo = ja.optObject(i);
                        if(tempJo == null)
                            continue;
                        if(PathParts.fileNameOf(tempJo.getString("file_name")).equalsIgnoreCase(PathParts.fileNameOf(filepath)))
                        {
                            bFound = true;
                            LogWriter.logDebug("found same book");
                            break;
                        }
                    }
                    if(!bFound)
                    {
                        // The stored type comes from TextReader.detectFormat, and mapsize is the
                        // display string FileUtils.formatSize makes from the byte length. An
                        // exception from either skips only this file.
                        int fileType = TextReader.detectFormat(filepath);
                        String mapsize = FileUtils.formatSize(fi.length());
                        JsonObject jo = new JsonObject();
                        jo.put("file_type", fileType);
                        jo.put("file_name", filepath);
                        jo.put("last_read", "0000-00-00");
                        jo.put("read_percentage", 0);
                        jo.put("mapsize", mapsize);
                        jo.put("cover_path", AppUtils.findCachedCover(filepath));
                        ja.add(jo);
                        count++;
                    }
                }
                catch (Exception e)
                {
                    // a file that fails is skipped
                }
            }
            // Written once after the whole batch, even when every file was already present or
            // skipped.
            writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json", ja.toString());
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"AddReadRecord exception");
        }
        return count;
    }

    /**
     * Returns the whole content of a file in the app's private storage. It returns null when the
     * file cannot be opened or read, or is empty, which callers treat as no data yet. The buffer
     * is sized by available(). Bytes are decoded with the platform default charset, the same one
     * writeInternalFile encodes with, so changing one side requires changing the other.
     */
    private static String readInternalFile(Context context, String filename)
    {
        FileInputStream fis = null;
        try
        {
            fis = context.openFileInput(filename);
            byte[] buffer = new byte[fis.available()];
            // Reads until the buffer is full or the stream ends, because a single read may return
            // fewer bytes than asked for.
            for(int n = 0, got; n < buffer.length && (got = fis.read(buffer, n, buffer.length - n)) != -1; n += got);
            String retString = new String(buffer);

            return retString.length() > 0 ? retString : null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(fis != null)
                    fis.close();
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }
        }
    }

    public static String getStringPref(String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Returns the saved table of contents for a book, one map per entry with a bracketed percent
     * string, name, pos, offset and a focus flag, or null when the file is missing, has no entries
     * or fails to parse. position is in and out: on entry, position[0] is the reading position; on
     * return, it holds the index of the entry marked as focused.
     */
    public static List loadContentList(String szFileName, int[] position){

        // The extension is replaced by the contents suffix, so book.txt maps to
        // book_c1o2n3tent.json. A name without a dot makes substring throw. saveTxtContents
        // appends the suffix to whatever name it gets, so it must be given the name without its
        // extension for this lookup to find the file.
        szFileName = szFileName.substring(0,
                szFileName.lastIndexOf('.')) + "_c1o2n3tent.json";

        String szRead = readInternalFile(MyApplication.getInstance(),
                szFileName);

        if (szRead == null)
            return null;

        List lst = null;
        try {
            JsonObject jo = new JsonObject(szRead);
            JsonArray ja = jo.optArray(PathConstants.contentsKey);
            if (ja == null || ja.size() <= 0)
                return null;
            lst = new ArrayList();
            int last_pos = -1;
            int offset , contentpos;
            int i;
            for(i=0;i<ja.size();i++)
            {
                jo = ja.optObject(i);
                if(jo == null)
                    continue;
                Map map = new HashMap();
                double percent = jo.getDouble("percent");
                // The exact double is rounded half-up to two places. For example, 7.5 gives
                // [7.50%] and 33.336 gives [33.34%].
                String percentstr = "[" + (new BigDecimal(percent)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%]";
                map.put("percent", percentstr);
                map.put("name", jo.getString("name"));
                contentpos = jo.getInt("pos");
                offset = jo.getInt("offset");
                // The focus goes to the entry before the first one whose pos plus twice its offset
                // lies past the reading position. With entries (pos 0, offset 0), (100, 10), (500,
                // 20) and position 300: 300 is not below 0 or 120 but is below 540, so index 1 is
                // chosen.
                if(last_pos == -1)
                {
                    if(position[0] < contentpos + offset * 2)
                    {
                        last_pos = i - 1;
                    }
                }
                map.put("focus", false);
                map.put("pos", contentpos);
                map.put("offset", offset);
                lst.add(map);
            }
            // When no threshold lies past the reading position, the last entry is focused.
            if(last_pos == -1)
                last_pos = i - 1;
            // The chosen index is handed back to the caller through the same array element that
            // carried the position in.
            position[0] = last_pos;
            ((Map)lst.get(last_pos)).put("focus", true);
        } catch (JsonException e) {
            e.printStackTrace();
            lst = null;
        }
        return lst;
    }

    public static void clearPrefs()
    {
        // commit() writes synchronously, so the cleared state is on disk when this returns. The
        // same holds for the setters and removePref below.
        SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.commit();
    }

    /**
     * Replaces the whole file with content, because MODE_PRIVATE overwrites instead of appending.
     * The text is encoded with the platform default charset to match readInternalFile. Failures
     * are only printed and the method returns normally, so callers get no signal of a failed
     * write.
     */
    private static void writeInternalFile(Context context, String filename, String content)
    {
        FileOutputStream fos = null;

        try
        {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the five fields under the same keys that loadStatistics reads back. Any exception,
     * including one from a null s_info, is logged and the file is left as it was.
     */
    public static void saveStatisticsInfo(StatisticsInfo s_info)
    {
        try {
            JsonObject jo = new JsonObject();
            jo.put("starttime", s_info.startTime);
            jo.put("endtime", s_info.endTime);
            jo.put("apikey", s_info.apiKey);
            jo.put("imei", s_info.imei);
            jo.put("lastsubmit", s_info.lastSubmit);

            writeInternalFile(MyApplication.getInstance(),"statisticsinfo.json",jo.toString());
        }
        catch (Exception e)
        {
            Log.e("AddStatisticsInfo",e.getMessage());
        }
    }

    public static void setIntPref(String key, int value)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * Sets cover_type, and cover_path when it is not null, on the history record whose full path
     * equals fileName, ignoring case. This is a stricter match than the name-only comparison in
     * addReadRecord. Nothing is written when the file is missing or no record matches.
     */
    public static void updateReadRecord(String fileName, int cover_type, String cover_path)
    {
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        try
        {
            if(szRead != null)
            {
                JsonArray ja = new JsonArray(szRead);
                JsonObject jo = null;
                for(int i=0;i<ja.size();i++)
                {
                    JsonObject tempJo = ja.optObject(i);
                    if(tempJo == null)
                        continue;
                    if(tempJo.getString("file_name").equalsIgnoreCase(fileName))
                    {
                        // The object shares its data with the array, so the record is changed in
                        // place and keeps its position (the end of the array is the last book read).
                        jo = (JsonObject)ja.get(i);
                        Log.d(PathConstants.debugTag,"found same filename and delete it");
                        break;
                    }
                }
                if(jo != null)
                {
                    jo.put("cover_type", cover_type);
                    if(cover_path != null)
                        jo.put("cover_path", cover_path);
                    writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json",ja.toString());
                }
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"UpdateReadRecord exception:" + e.getMessage());
        }
    }

    /**
     * Appends a bookmark to the book's bookmark file. The file name comes from the path by
     * replacing the last dot, so a.txt becomes a_bookmark_txt.json. saveLastReadInfo,
     * loadLastReadInfo, deleteBookmark, getBookmarks and both delete-record methods build the same
     * name, so they must all keep this scheme.
     */
    public static void addBookmark(String path, Segment si)
    {
        int pos_fn = path.lastIndexOf('.');
        String bookfilepath = path.substring(0, pos_fn) + "_bookmark_" + path.substring(pos_fn + 1) + ".json";
        try
        {
            String szRead = readInternalFile(MyApplication.getInstance(), bookfilepath);
            JsonObject jo = null;
            JsonArray ja;
            if(szRead == null)
            {
                jo = new JsonObject();
                ja = new JsonArray();
            }
            else
            {
                // The whole object is parsed and rewritten so that its other key, lastreadinfo,
                // written by saveLastReadInfo, survives the edit.
                jo = new JsonObject(szRead);
                ja = jo.optArray("bookmark");
                if(ja == null)
                    ja = new JsonArray();
            }
            JsonObject jsonEle = new JsonObject();
            // Segment fields map to keys as start to pos, end to offset, ratio to percent and text
            // to name. saveTxtContents and the readers use the same mapping.
            jsonEle.put("pos", si.start);
            jsonEle.put("offset", si.end);
            jsonEle.put("percent", si.ratio);
            jsonEle.put("name", si.text);
            // New bookmarks go at the end. getBookmarks lists them in reverse, which is why
            // deleteBookmark counts its index from the end.
            ja.add(jsonEle);
            jo.put("bookmark", ja);
            writeInternalFile(MyApplication.getInstance(), bookfilepath, jo.toString());

        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"AddBookMark exception:" + e.getMessage());
        }
    }

    /**
     * Saves a book's contents table as an object whose contents array holds pos, offset, percent
     * and name for each Segment, in the vector's order. Both branches write the same layout, which
     * loadContentList and deleteContent read through PathConstants.contentsKey, so that key must
     * stay equal to the literal used here. An empty vector takes the second branch and stores an
     * empty array.
     */
    public static void saveTxtContents(String fileName, Vector<Segment> vCS)
    {
        // The suffix is appended to fileName as given, without removing an extension.
        fileName = fileName + "_c1o2n3tent.json";
        int iContentCount = vCS.size();
        LogWriter.logDebug("Book Content count = " + iContentCount);
        if(iContentCount > 300)
        {
            // large tables are streamed entry by entry
            FileOutputStream fos = null;

            try
            {
                fos = MyApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
                // The JSON is written by hand: an opening, each entry followed by a comma, and
                // "]}" after the last entry. The loop needs at least one entry to close the text,
                // which the count test above ensures.
                fos.write("{\"contents\":[".getBytes());
                Iterator<Segment> ciIter = vCS.iterator();
                Segment si;
                for(;ciIter.hasNext();)
                {
                    si = ciIter.next();
                    JsonObject jo = new JsonObject();
                    jo.put("pos", si.start);
                    jo.put("offset", si.end);
                    jo.put("percent", si.ratio);
                    jo.put("name", si.text);
                    if(ciIter.hasNext())
                    {
                        fos.write((jo.toString() + ",").getBytes());
                    }
                    else
                    {
                        fos.write((jo.toString() + "]}").getBytes());
                    }
                }
                fos.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d(PathConstants.debugTag,"SaveTxtContents exception 1:" + e.getMessage());
            }
            finally
            {
                try
                {
                    if(fos != null)
                        fos.close();
                }
                catch (IOException e)
                {

                    e.printStackTrace();
                }
            }
        }
        else
        {
            try
            {
                JsonObject jo = new JsonObject();
                JsonArray ja = new JsonArray();
                for(Segment si : vCS)
                {
                    JsonObject jsonEle = new JsonObject();
                    jsonEle.put("pos", si.start);
                    jsonEle.put("offset", si.end);
                    jsonEle.put("percent", si.ratio);
                    jsonEle.put("name", si.text);
                    ja.add(jsonEle);
                }
                jo.put("contents", ja);
                writeInternalFile(MyApplication.getInstance(), fileName, jo.toString());
            }
            catch (JsonException e)
            {
                e.printStackTrace();
                Log.d(PathConstants.debugTag,"SaveTxtContents exception:" + e.getMessage());
            }
        }
    }

    /**
     * With -1, the whole saved-folder file is deleted. Otherwise the entry at that array index is
     * removed, and the file is rewritten only when the removal reports success. getPathRecords
     * puts four fixed entries ahead of these records, so while no entry is skipped, its list
     * position n corresponds to index n - 4 here.
     */
    public static boolean deletePathRecord(int position)
    {
        boolean bSuccess = false;
        if(position == -1)
        {
            bSuccess = MyApplication.getInstance().getApplicationContext().
                    deleteFile("pathrecord.json");
        }
        else
        {
            String szRead = readInternalFile(MyApplication.getInstance(),"pathrecord.json");
            try
            {
                JsonArray ja = new JsonArray(szRead);
                bSuccess = ja.remove(position);
                if(bSuccess)
                    writeInternalFile(MyApplication.getInstance(),"pathrecord.json",ja.toString());
            }
            catch (JsonException e)
            {
                bSuccess = false;
                e.printStackTrace();
                Log.d(PathConstants.debugTag,"DeletePathRecord exception:" + e.getMessage());
            }
        }
        return bSuccess;
    }

    /**
     * Appends a user theme, marked sys false, to readtheme.json. Only one background field is
     * stored: bgcolor when useBgColor is true, otherwise bgimage. getThemes branches on usebgcolor
     * in the same way. Returns true once the write has been attempted without a JSON error.
     */
    public static boolean addCustomTheme(int textcolor, boolean useBgColor, int bgcolor, String bgimage)
    {
        boolean bSuccess = false;
        String szRead = readInternalFile(MyApplication.getInstance(),"readtheme.json");
        try
        {
            JsonArray ja;
            if(szRead == null)
            {
                ja = new JsonArray();
            }
            else
            {
                ja = new JsonArray(szRead);
            }
            JsonObject jo = new JsonObject();
            jo.put("sys", false);
            jo.put("textcolor", textcolor);
            jo.put("usebgcolor", useBgColor);
            if(useBgColor)
                jo.put("bgcolor", bgcolor);
            else
                jo.put("bgimage", bgimage);
            ja.add(jo);
            writeInternalFile(MyApplication.getInstance(),"readtheme.json",ja.toString());
            bSuccess = true;
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"AddPathRecord exception:" + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * Same check as containsPref.
     */
    public static boolean hasPref(String key)
    {
        return prefs.contains(key);
    }

    public static boolean getBoolPref(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Refills reading_history with display maps for every history record, newest first, and
     * returns whether any were added. The list is cleared even if parsing then throws.
     */
    public static boolean loadReadRecords(List reading_history) throws JsonException{
        reading_history.clear();
        String s = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        JsonArray ja = new JsonArray(s);
        JsonObject jo = null;
        int count = ja.size() - 1;
        for (; count >=0; count--)
        {
            jo = ja.optObject(count);
            if(jo == null)
                continue;
            Map temp = new HashMap();
            int file_type = jo.getInt("file_type");
            temp.put("file_type_raw", file_type);
            // Known format codes map to their icon, and any other code, plain text included, shows
            // the txt icon. The raw code is kept alongside for callers that need the format
            // itself.
            temp.put("file_type", file_type == FileFormat.FILE_FORMAT_UMDT.getCode() ? R.drawable.umdt :
                (file_type == FileFormat.FILE_FORMAT_UMDC.getCode() ? R.drawable.umdc :
                (file_type == FileFormat.FILE_FORMAT_EPUB.getCode() ? R.drawable.epub : R.drawable.txt)));
            temp.put("check_type", 0);
            String szName = jo.getString("file_name");
            // The list shows only the base name from PathParts. The full stored path stays under
            // file_fullname for later lookups such as deleteReadRecord.
            PathParts pp = new PathParts(szName);
            temp.put("file_name", pp.getBaseName());
            temp.put("last_read","最后阅读: [" + jo.getString("last_read") + "]");

            double percentF = jo.getDouble("read_percentage");
            temp.put("read_percentage_raw", percentF);
            // For example, 12.5 gives 12.50. The size is added after 共 inside the brackets only
            // when mapsize is not empty.
            String percentStr = (new BigDecimal(percentF)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            String szMapSize = jo.getText("mapsize");
            if(szMapSize.length() <= 0)
                temp.put("read_percentage", "当前进度: [" + percentStr + "%]");
            else
                temp.put("read_percentage", "当前进度: [" + percentStr + "% 共" + szMapSize + "]");

            temp.put("file_fullname", szName);
            // Records made before a cover was set can lack these keys, so they are read with
            // defaults, cover_type defaulting to 1.
            temp.put("cover_path", jo.getString("cover_path", ""));
            temp.put("cover_type", jo.getInt("cover_type", 1));
            reading_history.add(temp);
        }
        return reading_history.size() > 0;
    }

    /**
     * For each map's filename value, removes the first history record with that full path,
     * ignoring case. It then deletes the book file when bDeleteBook is true, and deletes the
     * book's bookmark and contents files, whose names are built from the name part. The history is
     * written once at the end. Whether it is written depends on bSuccess, which holds the result
     * of the last removal attempted.
     */
    public static boolean deleteReadRecords(List tDeleteItem, boolean bDeleteBook)
    {
        boolean bSuccess = true;
        String szDeleteString;
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        try
        {
            JsonArray ja = new JsonArray(szRead);
            for(int i=0; i < tDeleteItem.size(); i++)
            {
                Map info = (Map) tDeleteItem.get(i);
                szDeleteString = (String) info.get("filename");
                int iDeleteIndex = -1;
                for(int count=0;count<ja.size();count++)
                {
                    if(ja.getObject(count).getString("file_name").compareToIgnoreCase(szDeleteString)==0)
                    {
                        iDeleteIndex = count;
                        break;
                    }
                }
                if(iDeleteIndex >= 0)
                {
                    bSuccess = ja.remove(iDeleteIndex);
                    if(!bSuccess)
                        continue;
                    if(bDeleteBook)
                    {
                        new File(szDeleteString).delete();
                    }
                    //书签
                    String fileName = new PathParts(szDeleteString).getFileName();
                    int pos_fn = fileName.lastIndexOf('.');
                    String bookfilepath = fileName.substring(0, pos_fn) + "_bookmark_" + fileName.substring(pos_fn + 1) + ".json";
                    MyApplication.getInstance().getApplicationContext().deleteFile(bookfilepath);
                    //目录树
                    fileName = fileName.substring(0, pos_fn) + "_c1o2n3tent.json";
                    MyApplication.getInstance().getApplicationContext().deleteFile(fileName);
                }
            }
            if(bSuccess)
                writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json",ja.toString());
        }
        catch (JsonException e)
        {
            bSuccess = false;
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"DeleteReadRecord exception:" + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * A missing key reads as 0, so callers cannot tell an unset value from a stored 0 without
     * hasPref.
     */
    public static int getIntPref(String key)
    {
        return prefs.getInt(key, 0);
    }

    /**
     * Loads the settings file into the static setting fields. A file that is missing, or whose
     * text does not contain the rd_version key name, gets all four default groups (0x0F). A reader
     * version other than 2 resets groups 0x1, 0x2 and 0x4 (0x07) and skips the rest, so the shelf
     * and search-path settings keep their current values. On a JSON error, fields already assigned
     * keep their new values and the rest keep whatever they held before.
     */
    public static void loadSettings()
    {
        boolean initSuccess = false;
        String s = readInternalFile(MyApplication.getInstance(),configFileName);
        if(s != null && s.length() > 0)
        {
            // A plain substring test on the raw text, done before any parsing, that decides
            // whether the file is trusted at all.
            if(s.contains(ReaderPref.rd_version.name()))
                initSuccess = true;
        }
        if(initSuccess)
        {
            try
            {
                JsonObject jo = new JsonObject(s);
                JsonObject subjo = jo.getObject(ReaderPref.readerSec.name());
                ReaderSettings.version = subjo.getInt(ReaderPref.rd_version.name());
                if(ReaderSettings.version != 2)
                    applyDefaultSettings(0x07);
                else
                {
                    ReaderSettings.nightMode = subjo.getBoolean(ReaderPref.rd_nightmode.name(), false);
                    ReaderSettings.fontUnderline = subjo.getInt(ReaderPref.rd_fontunderline.name(), 0);
                    ReaderSettings.fontItalic = subjo.getBoolean(ReaderPref.rd_fontitalic.name(), false);
                    ReaderSettings.fontAntiAlias = subjo.getBoolean(ReaderPref.rd_fontantialias.name(), true);
                    ReaderSettings.fontShadow = subjo.getBoolean(ReaderPref.rd_fontshadow.name(), false);
                    ReaderSettings.fontBold = subjo.getBoolean(ReaderPref.rd_fontbold.name(), false);
                    ReaderSettings.fontHeight = subjo.getInt(ReaderPref.rd_fontheight.name(), -1);
                    // A stored -1 or a missing key means "pick by screen density". For densityDpi
                    // 160 this gives 19, and any density other than 120, 160 or 240 gives 36. This
                    // is the same table applyDefaultSettings uses.
                    if (ReaderSettings.fontHeight == -1) {
                        DisplayMetrics dm = StorageManager.getDisplayMetrics();
                        switch (dm.densityDpi) {
                            case 240:
                                ReaderSettings.fontHeight = 29;
                                break;
                            case 160:
                                ReaderSettings.fontHeight = 19;
                                break;
                            case 120:
                                ReaderSettings.fontHeight = 17;
                                break;
                            default:
                                ReaderSettings.fontHeight = 36;
                                break;
                        }
                    }

                    ReaderSettings.lineHeight = subjo.getInt(ReaderPref.rd_lineheight.name(), -1);
                    if (ReaderSettings.lineHeight == -1) {
                        DisplayMetrics dm = StorageManager.getDisplayMetrics();
                        switch (dm.densityDpi) {
                            case 240:
                                ReaderSettings.lineHeight = 12;
                                break;
                            case 160:
                                ReaderSettings.lineHeight = 10;
                                break;
                            case 120:
                                ReaderSettings.lineHeight = 8;
                                break;
                            default:
                                ReaderSettings.lineHeight = 15;
                                break;
                        }
                    }

                    ReaderSettings.charDistance = subjo.getInt(ReaderPref.rd_chardistance.name(), 0);
                    ReaderSettings.pageTopMargin = subjo.getInt(ReaderPref.rd_pagetopmargin.name(), 6);
                    ReaderSettings.pageBottomMargin = subjo.getInt(ReaderPref.rd_pagebottommargin.name(), 6);
                    ReaderSettings.pageAnim = subjo.getInt(ReaderPref.rd_pageanim.name(), 1);
                    // Some fallbacks here differ from the values applyDefaultSettings sets:
                    // bgColor, nightTextColor, nightBgColor and infoBarClickable. A version-2 file
                    // missing one of these keys therefore gets a different value than a reset
                    // would.
                    ReaderSettings.textColor = subjo.getInt(ReaderPref.rd_textcolor.name(), -12435134);
                    ReaderSettings.bgColor = subjo.getInt(ReaderPref.rd_bgcolor.name(), 0xffffffff-1048);
                    ReaderSettings.nightTextColor = subjo.getInt(ReaderPref.rd_nighttextcolor.name(), -8421505);
                    ReaderSettings.nightBgColor = subjo.getInt(ReaderPref.rd_nightbgcolor.name(), 0xff000000);
                    ReaderSettings.brightness = subjo.getInt(ReaderPref.rd_brightness.name(), 70);
                    ReaderSettings.autoBrightness = subjo.getBoolean(ReaderPref.rd_autobrightness.name(), true);
                    ReaderSettings.ttsIdleQuit = subjo.getBoolean(ReaderPref.rd_ttsidlequit.name(), false);
                    ReaderSettings.ttsSpeakRate = (float)subjo.getDouble(ReaderPref.rd_ttsspeakrate.name(), 1.0);
                    ReaderSettings.nightBrightness = subjo.getInt(ReaderPref.rd_nightbrightness.name(), 30);
                    ReaderSettings.fontScaleX = subjo.getInt(ReaderPref.rd_fontscalex.name(), 100);
                    ReaderSettings.horizontalMargin = subjo.getInt(ReaderPref.rd_horizontalmargin.name(), 12);
                    ReaderSettings.useImgBg = subjo.getBoolean(ReaderPref.rd_useimgbg.name(), true);
                    ReaderSettings.fullScreen = subjo.getBoolean(ReaderPref.rd_fullscreen.name(), true);
                    // Forced false on every load, even though saveSettings stores the current
                    // value.
                    ReaderSettings.singleLineToolbar = false;
                    // saveSettings writes this key only while useImgBg is true. After a save with
                    // it false, the next load falls back to read_bg1. The night image behaves the
                    // same way, falling back to null.
                    ReaderSettings.readBgImg = subjo.getString(ReaderPref.rd_readbgimg.name(), "read_bg1");
                    ReaderSettings.nightUseImgBg = subjo.getBoolean(ReaderPref.rd_nightuseimgbg.name(), false);
                    ReaderSettings.nightReadBgImg = subjo.getString(ReaderPref.rd_nightreadbgimg.name(), null);
                    ReaderSettings.fontName = subjo.getString(ReaderPref.rd_fontname.name(), "");

                    ReaderSettings.filterSpLine = subjo.getBoolean(ReaderDisplayPref.srdpref_filterspline.name(),false);
                    ReaderSettings.showReadInfo = subjo.getBoolean(ReaderDisplayPref.srdpref_readinfo.name(),true);
                    ReaderSettings.reserveLine = subjo.getBoolean(ReaderDisplayPref.srdpref_reserveline.name(),false);
                    ReaderSettings.paragraphIndent = subjo.getBoolean(ReaderDisplayPref.srdpref_prginded.name(),true);
                    ReaderSettings.removeErrBreak = subjo.getBoolean(ReaderDisplayPref.srdpref_removeerrbreak.name(),false);
                    ReaderSettings.infoBarClickable = subjo.getBoolean(ReaderDisplayPref.srdpref_infobarclickable.name(),false);
                    ReaderSettings.keepScreenOn = subjo.getBoolean(ReaderDisplayPref.srdpref_keepscreenon.name(), true);
                    ReaderSettings.directToRead = subjo.getBoolean(ReaderDisplayPref.srdpref_directtoread.name(), false);
                    ReaderSettings.keyboardLightOn = subjo.getBoolean(ReaderDisplayPref.srdpref_keyboardlighton.name(), true);
                    ReaderSettings.gravity = subjo.getBoolean(ReaderDisplayPref.srdpref_gravity.name(), false);
                    ReaderSettings.layoutOrientation = subjo.getInt(ReaderDisplayPref.srdpref_layoutorientation.name(), 1);

                    ReaderSettings.readMode = subjo.getInt(ReaderDisplayPref.srdpref_readmode.name(), 1);
                    ReaderSettings.movePageAction = subjo.getInt(ReaderDisplayPref.srdpref_movepageaction.name(), 1);
                    ReaderSettings.volumePageAction = subjo.getInt(ReaderDisplayPref.srdpref_volumepageaction.name(), 3);
                    ReaderSettings.pageAnimTime = subjo.getInt(ReaderDisplayPref.srdpref_pageanimtime.name(), 1400);
                    ReaderSettings.restTime = subjo.getInt(ReaderDisplayPref.srdpref_resttime.name(), 0);

                    ReaderSettings.layoutPanelLastIndex = subjo.getInt(ReaderDisplayPref.srdpref_layoutpanelastindex.name(), 0);
                    // The two-element delay array is stored as two keys, the base name with 0 and
                    // with 1 appended.
                    ReaderSettings.autoReadDelay[0] = subjo.getInt(ReaderDisplayPref.srdpref_autoreaddelay.name()+"0", 30);
                    ReaderSettings.autoReadDelay[1] = subjo.getInt(ReaderDisplayPref.srdpref_autoreaddelay.name()+"1", 10);
                    ReaderSettings.autoReadType = subjo.getInt(ReaderDisplayPref.srdpref_autoreadtype.name(), 0);
                    ReaderSettings.idleExitMode = subjo.getInt(ReaderDisplayPref.srdpref_idleexitmode2.name(), 0);

                    // The file-manager and system sections are read only after the whole reader
                    // section succeeded. A missing section object throws and leaves these globals
                    // as they were.
                    subjo = jo.getObject(FileManagerPref.filemanSec.name());
                    GlobalState.currentPath = subjo.getText(FileManagerPref.fm_lastdir.name());
                    GlobalState.fileFolderOrder = subjo.getInt(FileManagerPref.fm_filefolderordertype.name(), 0);
                    GlobalState.sortType = subjo.getInt(FileManagerPref.fm_sorttype.name(), 0);
                    GlobalState.sortAscending = subjo.getBoolean(FileManagerPref.fm_sortascend.name(), true);
                    GlobalState.hiddenFilesVisible = subjo.getBoolean(FileManagerPref.fm_hidefilesvisible.name(), false);
                    GlobalState.viewType = subjo.getInt(FileManagerPref.fm_viewtype.name(), 0);
                    GlobalState.backKeyAction = subjo.getInt(FileManagerPref.fm_backaction.name(), 1);

                    subjo = jo.getObject(SystemPref.systemSec.name());
                    SharedState.shelfViewType = subjo.getInt(SystemPref.syspref_bookshelfviewtype.name(), 1);
                    // When the key is absent, the search path starts at the storage root, the same
                    // value applyDefaultSettings uses for group 0x8.
                    SharedState.searchPath = subjo.getString(SystemPref.syspref_beginsearchpath.name(), StorageManager.getInstance().storagePath + "/");
                }
            }
            catch(JsonException e)
            {
                e.printStackTrace();
            }
        }
        else
            applyDefaultSettings(0x0F);
    }

    /**
     * Stores the reading position under the lastreadinfo key of the book's bookmark file,
     * replacing the previous one. The file is parsed first so the bookmark array is kept. The
     * segment's text is not stored, and loadLastReadInfo reads back only pos, offset and percent.
     */
    public static void saveLastReadInfo(String path, Segment info)
    {
        int pos_fn = path.lastIndexOf('.');
        String bookfilepath = path.substring(0, pos_fn) + "_bookmark_" + path.substring(pos_fn + 1) + ".json";
        try
        {
            String szRead = readInternalFile(MyApplication.getInstance(), bookfilepath);
            JsonObject jo = null;
            if(szRead == null)
            {
                jo = new JsonObject();
            }
            else
            {
                jo = new JsonObject(szRead);
            }
            JsonObject jsonEle = new JsonObject();
            jsonEle.put("pos", info.start);
            jsonEle.put("offset", info.end);
            jsonEle.put("percent", info.ratio);
            jo.put("lastreadinfo", jsonEle);
            writeInternalFile(MyApplication.getInstance(), bookfilepath, jo.toString());

        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"SaveLastReadInfo exception:" + e.getMessage());
        }
    }

    public static void setStringPref(String key, String value)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public static void setBoolPref(String key, boolean value)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * Removes the theme at that index of readtheme.json. The index counts every stored theme, the
     * built-in ones written by getThemes included, in the order getThemes lists them while no
     * entry is skipped. Returns true when parsing and the write call ran without a JSON error. The
     * result of the removal itself is not checked.
     */
    public static boolean deleteCustomTheme(int position)
    {
        boolean bSuccess = false;
        String szRead = readInternalFile(MyApplication.getInstance(),"readtheme.json");
        try
        {
            JsonArray ja = new JsonArray(szRead);
            ja.remove(position);
            writeInternalFile(MyApplication.getInstance(),"readtheme.json",ja.toString());
            bSuccess = true;
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"DeleteCustomTheme exception:" + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * With -1, removes the whole bookmark array but keeps the lastreadinfo entry. Otherwise it
     * removes one bookmark by its position in the newest-first list. Returns the removal result,
     * or false on a JSON error.
     */
    public static boolean deleteBookmark(String path,int position)
    {
        String szRead;
        JsonObject jo;
        boolean bSuccess = true;
        int pos_fn = path.lastIndexOf('.');
        String bookfilepath = path.substring(0, pos_fn) + "_bookmark_" + path.substring(pos_fn + 1) + ".json";
        try
        {
            szRead = readInternalFile(MyApplication.getInstance(), bookfilepath);
            jo = new JsonObject(szRead);

            if(position == -1)
            {
                jo.remove("bookmark");
            }
            else
            {
                // bookmarks are listed newest first, so the index is counted from the end
                JsonArray ja = jo.getArray("bookmark");
                // Example: with 5 stored bookmarks, list position 0 (the newest) is array index 5
                // - 0 - 1 = 4.
                bSuccess = ja.remove(ja.size() - position - 1);
                jo.put("bookmark", ja);
            }
            writeInternalFile(MyApplication.getInstance(), bookfilepath, jo.toString());
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"DeleteReadRecord exception:" + e.getMessage());
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Writes the current static settings as three sections, file manager, system and reader, using
     * the same key names loadSettings reads. ReaderSettings.version is saved too, and loadSettings
     * reads the rest only when it is 2, so a different value makes the next load reset the reader
     * settings.
     */
    public static void saveSettings()
    {
        try
        {
            JsonObject jo = new JsonObject();
            JsonObject subjo = new JsonObject();
            subjo.put(FileManagerPref.fm_lastdir.name(), GlobalState.currentPath);
            subjo.put(FileManagerPref.fm_filefolderordertype.name(), GlobalState.fileFolderOrder);
            subjo.put(FileManagerPref.fm_sorttype.name(), GlobalState.sortType);
            subjo.put(FileManagerPref.fm_sortascend.name(), GlobalState.sortAscending);
            subjo.put(FileManagerPref.fm_hidefilesvisible.name(), GlobalState.hiddenFilesVisible);
            subjo.put(FileManagerPref.fm_viewtype.name(), GlobalState.viewType);
            subjo.put(FileManagerPref.fm_backaction.name(), GlobalState.backKeyAction);
            jo.put(FileManagerPref.filemanSec.name(), subjo);

            subjo = new JsonObject();
            subjo.put(SystemPref.syspref_bookshelfviewtype.name(), SharedState.shelfViewType);
            subjo.put(SystemPref.syspref_beginsearchpath.name(), SharedState.searchPath);
            jo.put(SystemPref.systemSec.name(), subjo);

            subjo = new JsonObject();
            subjo.put(ReaderPref.rd_version.name(), ReaderSettings.version);
            subjo.put(ReaderPref.rd_nightmode.name(), ReaderSettings.nightMode);
            subjo.put(ReaderPref.rd_fontunderline.name(), ReaderSettings.fontUnderline);
            subjo.put(ReaderPref.rd_fontitalic.name(), ReaderSettings.fontItalic);
            subjo.put(ReaderPref.rd_fontantialias.name(), ReaderSettings.fontAntiAlias);
            subjo.put(ReaderPref.rd_fontshadow.name(), ReaderSettings.fontShadow);
            subjo.put(ReaderPref.rd_fontbold.name(), ReaderSettings.fontBold);
            subjo.put(ReaderPref.rd_fontheight.name(), ReaderSettings.fontHeight);
            subjo.put(ReaderPref.rd_lineheight.name(), ReaderSettings.lineHeight);
            subjo.put(ReaderPref.rd_chardistance.name(), ReaderSettings.charDistance);
            subjo.put(ReaderPref.rd_pagetopmargin.name(), ReaderSettings.pageTopMargin);
            subjo.put(ReaderPref.rd_pagebottommargin.name(), ReaderSettings.pageBottomMargin);
            subjo.put(ReaderPref.rd_pageanim.name(), ReaderSettings.pageAnim);
            subjo.put(ReaderPref.rd_textcolor.name(), ReaderSettings.textColor);
            subjo.put(ReaderPref.rd_bgcolor.name(), ReaderSettings.bgColor);
            subjo.put(ReaderPref.rd_nighttextcolor.name(), ReaderSettings.nightTextColor);
            subjo.put(ReaderPref.rd_nightbgcolor.name(), ReaderSettings.nightBgColor);
            subjo.put(ReaderPref.rd_brightness.name(), ReaderSettings.brightness);
            subjo.put(ReaderPref.rd_autobrightness.name(), ReaderSettings.autoBrightness);
            subjo.put(ReaderPref.rd_ttsidlequit.name(), ReaderSettings.ttsIdleQuit);
            subjo.put(ReaderPref.rd_ttsspeakrate.name(), ReaderSettings.ttsSpeakRate);
            subjo.put(ReaderPref.rd_nightbrightness.name(), ReaderSettings.nightBrightness);
            subjo.put(ReaderPref.rd_fontscalex.name(), ReaderSettings.fontScaleX);
            subjo.put(ReaderPref.rd_horizontalmargin.name(), ReaderSettings.horizontalMargin);
            subjo.put(ReaderPref.rd_fullscreen.name(), ReaderSettings.fullScreen);
            subjo.put(ReaderPref.rd_singlelinetoolbar.name(), ReaderSettings.singleLineToolbar);
            subjo.put(ReaderPref.rd_useimgbg.name(), ReaderSettings.useImgBg);
            // The image names are written only while their images are in use. Dropping them here
            // is what makes loadSettings fall back to its defaults later.
            if(ReaderSettings.useImgBg)
                subjo.put(ReaderPref.rd_readbgimg.name(), ReaderSettings.readBgImg);
            subjo.put(ReaderPref.rd_nightuseimgbg.name(), ReaderSettings.nightUseImgBg);
            if(ReaderSettings.nightUseImgBg)
                subjo.put(ReaderPref.rd_nightreadbgimg.name(), ReaderSettings.nightReadBgImg);
            subjo.put(ReaderPref.rd_fontname.name(), ReaderSettings.fontName);

            subjo.put(ReaderDisplayPref.srdpref_filterspline.name(), ReaderSettings.filterSpLine);
            subjo.put(ReaderDisplayPref.srdpref_readinfo.name(), ReaderSettings.showReadInfo);
            subjo.put(ReaderDisplayPref.srdpref_gravity.name(), ReaderSettings.gravity);
            subjo.put(ReaderDisplayPref.srdpref_layoutorientation.name(), ReaderSettings.layoutOrientation);
            subjo.put(ReaderDisplayPref.srdpref_keepscreenon.name(), ReaderSettings.keepScreenOn);
            subjo.put(ReaderDisplayPref.srdpref_directtoread.name(), ReaderSettings.directToRead);
            subjo.put(ReaderDisplayPref.srdpref_keyboardlighton.name(), ReaderSettings.keyboardLightOn);
            subjo.put(ReaderDisplayPref.srdpref_readmode.name(), ReaderSettings.readMode);
            subjo.put(ReaderDisplayPref.srdpref_movepageaction.name(), ReaderSettings.movePageAction);
            subjo.put(ReaderDisplayPref.srdpref_volumepageaction.name(), ReaderSettings.volumePageAction);
            subjo.put(ReaderDisplayPref.srdpref_pageanimtime.name(), ReaderSettings.pageAnimTime);
            subjo.put(ReaderDisplayPref.srdpref_reserveline.name(), ReaderSettings.reserveLine);
            subjo.put(ReaderDisplayPref.srdpref_prginded.name(), ReaderSettings.paragraphIndent);
            subjo.put(ReaderDisplayPref.srdpref_removeerrbreak.name(), ReaderSettings.removeErrBreak);
            subjo.put(ReaderDisplayPref.srdpref_infobarclickable.name(), ReaderSettings.infoBarClickable);

            subjo.put(ReaderDisplayPref.srdpref_resttime.name(), ReaderSettings.restTime);
            subjo.put(ReaderDisplayPref.srdpref_layoutpanelastindex.name(), ReaderSettings.layoutPanelLastIndex);
            // Split into the same two suffixed keys that loadSettings reads into autoReadDelay[0]
            // and [1].
            subjo.put(ReaderDisplayPref.srdpref_autoreaddelay.name()+"0", ReaderSettings.autoReadDelay[0]);
            subjo.put(ReaderDisplayPref.srdpref_autoreaddelay.name()+"1", ReaderSettings.autoReadDelay[1]);
            subjo.put(ReaderDisplayPref.srdpref_autoreadtype.name(), ReaderSettings.autoReadType);
            subjo.put(ReaderDisplayPref.srdpref_idleexitmode2.name(), ReaderSettings.idleExitMode);
            jo.put(ReaderPref.readerSec.name(), subjo);

            writeInternalFile(MyApplication.getInstance(),configFileName,jo.toString());
        }
        catch(JsonException e)
        {
            e.printStackTrace();
        }
    }

    public static void removePref(String key)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(key);
        ed.commit();
    }

    /**
     * Sets cover_type to 1 and cover_path on the first history record whose stored path ends with
     * szBookPath. The comparison is case-sensitive. The file is written inside the loop just
     * before breaking, so nothing is written when no record matches.
     */
    public static void updateCoverPath(String szBookPath,String szCoverPath)
    {
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        try
        {
            if(szRead != null)
            {
                JsonArray ja = new JsonArray(szRead);
                JsonObject jo = null;
                for(int i = 0;i <ja.size();i++)
                {
                    jo = ja.optObject(i);
                    if(jo == null)
                        continue;
                    if(!jo.getString("file_name").endsWith(szBookPath))
                        continue;
                    jo.put("cover_type", 1);
                    jo.put("cover_path", szCoverPath);
                    writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json",ja.toString());
                    break;
                }
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the skin at position index in the listing of files/skins. This is the same
     * listFiles() order getSkins uses, which File does not promise to keep between calls. Files
     * one level deep are deleted first, because File.delete fails on a directory that still has
     * entries. The result is the deletion of the skin entry itself.
     */
    public static boolean deleteSkin(int index)
    {
        boolean vRet = false;
        File filesDir = new File(MyApplication.getInstance().
                getFilesDir(), "skins");
        if(filesDir.exists())
        {
            File[] fArray = filesDir.listFiles();
            // Guards an empty folder and an index past the end. A negative index is not checked.
            if(fArray != null && fArray.length > 0 && index < fArray.length)
            {
                File[] skinFiles = fArray[index].listFiles();
                int j = 0;

                for (int l = skinFiles == null ? 0 : skinFiles.length; j < l; j++)
                    skinFiles[j].delete();
                vRet = fArray[index].delete();
                LogWriter.logDebug("vRet = " + vRet);
            }
        }
        return vRet;
    }

    /**
     * With -1, deletes the book's whole contents file, though the file is still read and parsed
     * first, so a missing or broken file returns false. Otherwise it removes one entry by index
     * and rewrites the file, whatever the removal reports. The file name drops the extension like
     * loadContentList, so a.txt maps to a_c1o2n3tent.json.
     */
    public static boolean deleteContent(String path, int position)
    {
        String szRead;
        JsonObject jo;
        boolean bSuccess = true;
        int pos_fn = path.lastIndexOf('.');
        String contentfilepath = path.substring(0, pos_fn) + "_c1o2n3tent.json";
        try
        {
            szRead = readInternalFile(MyApplication.getInstance(), contentfilepath);
            jo = new JsonObject(szRead);

            if(position == -1)
            {
                bSuccess = MyApplication.getInstance().getApplicationContext().
                        deleteFile(contentfilepath);
            }
            else
            {
                JsonArray ja = jo.getArray(PathConstants.contentsKey);
                bSuccess = ja.remove(position);
                writeInternalFile(MyApplication.getInstance(), contentfilepath,
                        jo.toString());
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Fills info from the "lastreadinfo" entry of the bookmark file. Returns false when that file
     * does not exist or holds no readable entry. A missing percent reads as 0.0.
     */
    public static boolean loadLastReadInfo(String path, Segment info)
    {
        int pos_fn = path.lastIndexOf('.');
        String bookfilepath = path.substring(0, pos_fn) + "_bookmark_" + path.substring(pos_fn + 1) + ".json";
        try
        {
            String szRead = readInternalFile(MyApplication.getInstance(), bookfilepath);
            if(szRead == null)
                return false;
            JsonObject jo = new JsonObject(szRead);
            // The entry saved by saveLastReadInfo. A file holding only bookmarks makes getObject
            // throw, which returns false.
            JsonObject subjo = jo.getObject("lastreadinfo");
            info.start = subjo.getInt("pos");
            info.end = subjo.getInt("offset");
            info.ratio = subjo.getDouble("percent", 0.0);
            return true;
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"SaveLastReadInfo exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Removes the first history record whose full path equals szDeleteString, ignoring case. It
     * then deletes the book file when asked, and deletes the bookmark and contents files built
     * from the name part, in the same way deleteReadRecords does. The history is rewritten and the
     * side files deleted even when no record matched. In that case the result stays true.
     */
    public static boolean deleteReadRecord(String szDeleteString, boolean bDeleteBook)
    {
        boolean bSuccess = true;
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        try
        {
            JsonArray ja = new JsonArray(szRead);
            // Taking the size once is enough because the loop breaks right after the only removal.
            int totalCount = ja.size();
            int count = 0;
            for(;count < totalCount;count++)
            {
                if(ja.getObject(count).getString("file_name").equalsIgnoreCase(szDeleteString))
                {
                    bSuccess = ja.remove(count);
                    break;
                }
            }
            writeInternalFile(MyApplication.getInstance(),"lastreadinfo.json",ja.toString());
            if(bDeleteBook)
            {
                new File(szDeleteString).delete();
            }
            String fileName = new PathParts(szDeleteString).getFileName();
            int pos_fn = fileName.lastIndexOf('.');
            //书签
            String bookfilepath = fileName.substring(0, pos_fn) + "_bookmark_" + fileName.substring(pos_fn + 1) + ".json";
            MyApplication.getInstance().getApplicationContext().deleteFile(bookfilepath);
            //目录树
            fileName = fileName.substring(0, pos_fn) + "_c1o2n3tent.json";
            MyApplication.getInstance().getApplicationContext().deleteFile(fileName);
        }
        catch (JsonException e)
        {
            bSuccess = false;
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"DeleteReadRecord exception:" + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * Returns the path stored in the last history record, which addReadRecord keeps as the latest
     * book. Returns null when the history is empty or cannot be read or parsed.
     */
    public static String getLastReadFileName()
    {
        String szRead = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        try
        {
            JsonArray ja = new JsonArray(szRead);
            int totalCount = ja.size();
            if(totalCount > 0)
            {
                return ja.optObject(totalCount - 1).getString("file_name");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets setting groups chosen by bit: 0x1 for font style, margins and the density-based font
     * and line height, 0x2 for colours, brightness, speech and reading behaviour, 0x4 for the
     * file-manager globals, and 0x8 for the shelf view and search path. For example, loadSettings
     * passes 0x07 (1|2|4) to reset everything but the 0x8 group.
     */
    private static void applyDefaultSettings(int groups)
    {
        if((groups & 0x1) > 0)
        {
            ReaderSettings.version=2;
            ReaderSettings.fontItalic=false;//FONT_ITALIC
            ReaderSettings.fontUnderline=0;//Fontunderline
            ReaderSettings.fontAntiAlias=true;//FONT_ANTI_ALIAS
            ReaderSettings.fontShadow=false;//conf_fontshadow
            ReaderSettings.fontBold=false;//conf_fontbold
            ReaderSettings.pageAnim=1;//page anim
            ReaderSettings.charDistance=0;//CHAR_INTERVAL
            ReaderSettings.pageTopMargin=6;//pagetopmargin
            ReaderSettings.pageBottomMargin=6;//pagebottommargin
            DisplayMetrics dm = StorageManager.getDisplayMetrics();
            switch(dm.densityDpi)
            {
                case 120:
                    ReaderSettings.fontHeight=17;
                    ReaderSettings.lineHeight=8;//conf_lineheight
                    break;
                case 160:
                    ReaderSettings.fontHeight=19;
                    ReaderSettings.lineHeight=10;//conf_lineheight
                    break;
                case 240:
                    ReaderSettings.fontHeight=29;
                    ReaderSettings.lineHeight=12;//conf_lineheight
                    break;
                default:
                    ReaderSettings.fontHeight=36;
                    ReaderSettings.lineHeight=15;//conf_lineheight
                    break;
            }
        }
        if((groups & 0x2) > 0)
        {
            ReaderSettings.nightMode=false;//NIGHT_MODE
            ReaderSettings.textColor=-12435134;
            ReaderSettings.bgColor=-2169865;
            ReaderSettings.nightTextColor=-12697537;
            ReaderSettings.nightBgColor=-16053232;
            ReaderSettings.brightness=70;//day brightness
            ReaderSettings.autoBrightness=true;//auto brightness
            ReaderSettings.ttsIdleQuit=false;
            ReaderSettings.ttsSpeakRate=1.0f;
            ReaderSettings.nightBrightness=30;//ni brightness
            ReaderSettings.fontScaleX=100;
            ReaderSettings.horizontalMargin=12;
            ReaderSettings.reserveLine=false;
            ReaderSettings.paragraphIndent=true;
            ReaderSettings.removeErrBreak=false;
            ReaderSettings.infoBarClickable=true;

            ReaderSettings.filterSpLine=false;
            ReaderSettings.showReadInfo=true;
            ReaderSettings.readMode=1;
            ReaderSettings.movePageAction=1;
            ReaderSettings.volumePageAction=3;
            ReaderSettings.pageAnimTime=1400;

            ReaderSettings.restTime=0;
            ReaderSettings.layoutPanelLastIndex=0;
            ReaderSettings.autoReadDelay[0]=30;
            ReaderSettings.autoReadDelay[1]=10;
            ReaderSettings.autoReadType=0;
            ReaderSettings.idleExitMode=0;

            ReaderSettings.keepScreenOn=true;
            ReaderSettings.directToRead=false;
            ReaderSettings.keyboardLightOn=true;
            ReaderSettings.gravity=false;
            ReaderSettings.layoutOrientation=1;

            ReaderSettings.useImgBg=true;
            ReaderSettings.fullScreen=true;
            ReaderSettings.singleLineToolbar=false;
            ReaderSettings.readBgImg="read_bg1";
            ReaderSettings.nightUseImgBg=false;
            ReaderSettings.nightReadBgImg=null;
            ReaderSettings.fontName="";
        }
        if((groups & 0x4) > 0)
        {
            // Both path defaults point to the storage root, with a trailing slash.
            GlobalState.currentPath = StorageManager.getInstance().storagePath + "/";
            GlobalState.fileFolderOrder = 0;
            GlobalState.sortType = 0;
            GlobalState.sortAscending = true;
            GlobalState.hiddenFilesVisible = false;
            GlobalState.viewType = 0;
            GlobalState.backKeyAction = 1;
        }
        if((groups & 0x8) > 0)
        {
            SharedState.shelfViewType = 1;
            SharedState.searchPath = StorageManager.getInstance().storagePath + "/";
        }
    }

    public static boolean containsPref(String key)
    {
        return prefs.contains(key);
    }

    /**
     * Builds the same newest-first display maps as loadReadRecords, but in a new list that is
     * returned even when empty. Parse errors are thrown to the caller.
     */
    public static List getReadRecords() throws JsonException
    {
        List reading_history = new ArrayList();
        String s = readInternalFile(MyApplication.getInstance(),"lastreadinfo.json");
        JsonArray ja = new JsonArray(s);
        JsonObject jo = null;
        int count = ja.size() - 1;
        for (; count >=0; count--)
        {
            jo = ja.optObject(count);
            if(jo == null)
                continue;
            Map temp = new HashMap();
            int file_type = jo.getInt("file_type");
            temp.put("file_type_raw",file_type);
            temp.put("file_type", file_type == FileFormat.FILE_FORMAT_UMDT.getCode() ? R.drawable.umdt :
                    (file_type == FileFormat.FILE_FORMAT_UMDC.getCode() ? R.drawable.umdc :
                            (file_type == FileFormat.FILE_FORMAT_EPUB.getCode() ? R.drawable.epub : R.drawable.txt)));
            temp.put("check_type", 0);
            String szName = jo.getString("file_name");
            PathParts pp = new PathParts(szName);
            temp.put("file_name", pp.getBaseName());
            temp.put("last_read","最后阅读: [" + jo.getString("last_read") + "]");

            double percentF = jo.getDouble("read_percentage");
            temp.put("read_percentage_raw",percentF);
            String percentStr = (new BigDecimal(percentF)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            String szMapSize = jo.getText("mapsize");
            if(szMapSize.length() <= 0)
                temp.put("read_percentage", "当前进度: [" + percentStr + "%]");
            else
                temp.put("read_percentage", "当前进度: [" + percentStr + "% 共" + szMapSize + "]");

            temp.put("file_fullname", szName);
            temp.put("cover_path", jo.getString("cover_path", ""));
            temp.put("cover_type", jo.getInt("cover_type", 1));
            reading_history.add(temp);
        }
        return reading_history;
    }

    /**
     * Returns the book's bookmarks newest first as display maps with bracketed percent, name, pos
     * and offset. Returns null, not an empty list, when the file has no bookmark array or it is
     * empty. Parse errors, including those from a missing file, are thrown to the caller.
     */
    public static List getBookmarks(String path) throws JsonException
    {
        int pos_fn = path.lastIndexOf('.');
        String bookfilepath = path.substring(0, pos_fn) + "_bookmark_" + path.substring(pos_fn + 1) + ".json";
        String s = readInternalFile(MyApplication.getInstance(),bookfilepath);
        JsonObject jo = new JsonObject(s);
        JsonArray ja = jo.optArray("bookmark");
        List lst = null;
        if (ja != null && ja.size() > 0)
        {
            lst = new ArrayList();
            for (int count = ja.size() - 1; count >=0; count--)
            {
                jo = ja.optObject(count);
                if(jo == null)
                    continue;
                Map temp = new HashMap();
                double percentF = jo.getDouble("percent");
                temp.put("percent", "[" + (new BigDecimal(percentF)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%]");
                temp.put("name", jo.getString("name"));
                temp.put("pos", jo.getInt("pos"));
                temp.put("offset", jo.getInt("offset"));
                lst.add(temp);
            }
        }
        return lst;
    }

    /**
     * Returns a new StatisticsInfo filled from statisticsinfo.json when that file exists.
     * Otherwise the fields keep whatever the constructor set. On an error, fields assigned before
     * the failure keep their loaded values.
     */
    public static StatisticsInfo loadStatistics()
    {
        StatisticsInfo s_info = new StatisticsInfo();

        try
        {
            String s = readInternalFile(MyApplication.getInstance(),"statisticsinfo.json");
            if(s != null)
            {
                JsonObject jo = new JsonObject(s);
                s_info.startTime = jo.getLong("starttime");
                s_info.endTime = jo.getLong("endtime");
                s_info.apiKey = jo.getString("apikey", "");
                s_info.imei = jo.getString("imei", null);
                s_info.lastSubmit = jo.getString("lastsubmit", null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return s_info;
    }

    /**
     * Appends one saved folder to pathrecord.json on every call, and returns true once the write
     * has been attempted without a JSON error. The new folder appears last in getPathRecords.
     */
    public static boolean addPathRecord(String szPath)
    {
        boolean bSuccess = false;
        String szRead = readInternalFile(MyApplication.getInstance(),"pathrecord.json");
        try
        {
            JsonArray ja;
            if(szRead == null)
            {
                ja = new JsonArray();
            }
            else
            {
                ja = new JsonArray(szRead);
            }
            JsonObject jo = new JsonObject();
            jo.put("path", szPath);
            ja.add(jo);
            writeInternalFile(MyApplication.getInstance(),"pathrecord.json",ja.toString());
            bSuccess = true;
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            Log.d(PathConstants.debugTag,"AddPathRecord exception:" + e.getMessage());
        }
        return bSuccess;
    }

    /**
     * Builds the folder list shown to the user. Four fixed shortcuts come first with no tail
     * button, followed by each saved path from pathrecord.json with the delete-button tail. The
     * four fixed entries are returned even when the file is missing or fails to parse.
     */
    public static List getPathRecords()
    {
        int i = 0;
        List reference_paths = new ArrayList();
        Map temp = new HashMap();
        temp.put("image", R.drawable.folder_sdcard);
        temp.put("path", "存储卡根目录");
        temp.put("tail_imgid", 0);
        reference_paths.add(temp);

        temp = new HashMap();
        temp.put("image", R.drawable.folder_bluetooth);
        temp.put("path", "蓝牙收件箱");
        temp.put("tail_imgid", 0);
        reference_paths.add(temp);

        temp = new HashMap();
        temp.put("image", R.drawable.folder_image);
        temp.put("path", "我的图片");
        temp.put("tail_imgid", 0);
        reference_paths.add(temp);

        temp = new HashMap();
        temp.put("image", R.drawable.folder_down);
        temp.put("path", "我的下载");
        temp.put("tail_imgid", 0);
        reference_paths.add(temp);

        String szRead = readInternalFile(MyApplication.getInstance(), "pathrecord.json");
        try
        {
            if (szRead != null)
            {
                JsonArray ja = new JsonArray(szRead);
                JsonObject jo;
                if (ja.size() > 0)
                {
                    for (; i < ja.size(); i++)
                    {
                        jo = ja.optObject(i);
                        if (jo == null)
                            continue;
                        temp = new HashMap();
                        temp.put("image", R.drawable.folder_small);
                        temp.put("path", jo.getString("path"));
                        temp.put("tail_imgid", R.drawable.listtail_del_btn_selector);
                        reference_paths.add(temp);
                    }
                }
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
        }
        return reference_paths;
    }

    /**
     * Extracts the archive at path straight into files/skins, creating that folder first if
     * needed. Returns true only when extraction finished without an exception. getSkins and
     * deleteSkin treat each top-level entry under skins as one skin, so the archive's layout
     * decides what appears.
     */
    public static boolean installSkin(String path)
    {
        boolean vRet = false;
        File filesDir = new File(MyApplication.getInstance().
                getFilesDir(), "skins");
        boolean b = filesDir.exists();
        if(!b)
            b = filesDir.mkdir();
        if(b)
        {
            try
            {
                ArchiveUtils.extract(path, filesDir.getAbsolutePath());
                vRet = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return vRet;
    }

    /**
     * Returns one map per stored theme with textcolor, sys, usebgcolor and either bgcolor or
     * bgimage, or null when the array is empty or fails to parse. A missing or unmarked file is
     * first replaced with nine built-in themes, which are written back. That way addCustomTheme
     * and deleteCustomTheme later work on a file that starts with those nine entries.
     */
    public static List getThemes()
    {
        List tmpList = null;
        String szRead = readInternalFile(MyApplication.getInstance(),"readtheme.json");
        if(szRead != null)
        {
            // files without the version marker are replaced by the built-in themes
            if(!szRead.contains("\"version_2\""))
                szRead = null;
        }
        if(szRead == null)
        {
            // The version_2 marker is carried by the first built-in entry only, and is the key the
            // check above looks for.
            szRead = "[{\"version_2\":1,\"textcolor\":"+Color.argb(255, 14, 75, 128)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 195, 220, 230)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 38, 60, 27)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 206, 235, 206)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 160, 90, 78)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 240, 212, 210)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 220, 230, 238)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 57, 101, 140)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 153, 204, 204)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 27, 67, 60)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 62, 64, 63)+",\"usebgcolor\":true,\"bgcolor\":"+Color.argb(255, 11, 12, 16)+",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 66, 65, 66)+",\"usebgcolor\":false,\"bgimage\":"+"\"read_bg1\",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 66, 65, 66)+",\"usebgcolor\":false,\"bgimage\":"+"\"read_bg2\",\"sys\":true},"
                    + "{\"textcolor\":"+Color.argb(255, 66, 65, 66)+",\"usebgcolor\":false,\"bgimage\":"+"\"read_bg3\",\"sys\":true}]";
            writeInternalFile(MyApplication.getInstance(),"readtheme.json",szRead);
        }
        try
        {
            JsonArray ja = new JsonArray(szRead);
            if(ja.size() > 0)
            {
                tmpList = new ArrayList();
                for(int i = 0;i < ja.size();i++)
                {
                    JsonObject jo = ja.optObject(i);
                    if(jo == null)
                        continue;
                    Map map = new HashMap();
                    map.put("textcolor", jo.getInt("textcolor"));
                    // Built-in entries store sys true and user themes store false. Entries without
                    // the key are treated as built-in.
                    map.put("sys", jo.getBoolean("sys", true));
                    boolean usebgcolor = jo.getBoolean("usebgcolor");
                    map.put("usebgcolor", usebgcolor);
                    if(usebgcolor)
                        map.put("bgcolor", jo.getInt("bgcolor"));
                    else
                        map.put("bgimage", jo.getString("bgimage"));
                    tmpList.add(map);
                }
            }
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            tmpList = null;
        }
        return tmpList;
    }

    /**
     * Checks whether a contents file exists for path. The suffix is appended without removing an
     * extension, the same way saveTxtContents names the file, so a.txt becomes
     * a.txt_c1o2n3tent.json. Callers must pass the name that saveTxtContents was given.
     */
    public static boolean hasContent(String path)
    {
        String contentfilepath = path + "_c1o2n3tent.json";
        return new File(MyApplication.getInstance().getFilesDir(), contentfilepath).exists();
    }

    /**
     * Lists each entry under files/skins as a map with its name and, when it holds a file whose
     * name starts with thumb. (ignoring case), that file's full path as thumb. Returns null when
     * the folder is empty or cannot be created. The list order is that of listFiles(), which
     * deleteSkin's index relies on.
     */
    public static List getSkins()
    {
        List tmpList = null;

        File filesDir = new File(MyApplication.getInstance().
                    getFilesDir(), "skins");
        boolean b = filesDir.exists();
        if(!b)
            b = filesDir.mkdir();
        if(b)
        {
            File[] fArray = filesDir.listFiles();
            if(fArray != null && fArray.length > 0)
            {
                tmpList = new ArrayList(fArray.length);
                for (int i = 0; i < fArray.length; i++)
                {
                    Map map = new HashMap();
                    map.put("name", fArray[i].getName());
                    String[] fileList = fArray[i].list();
                    // a plain file lists as null and gets no thumb
                    for(int j=0;fileList != null && j<fileList.length;j++)
                    {
                        if(fileList[j].toLowerCase().startsWith("thumb."))
                        {
                            map.put("thumb", fArray[i].getAbsolutePath()+"/"+fileList[j]);
                            break;
                        }
                    }
                    tmpList.add(map);
                }
            }
        }
        return tmpList;
    }
}
