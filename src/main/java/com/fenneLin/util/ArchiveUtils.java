/*
 * ZIP helpers built on java.util.zip. listEntries turns an archive into row maps for the file
 * list, extract and its wrappers unpack it under a destination, zipFiles packs files and folders,
 * and decompress inflates a raw zlib block. Listing and extraction report each processed entry
 * through ProgressTask.incrementProgress, and extraction stops early when
 * ProgressTask.isCancelRequested is true. setNameFilter must be called before countEntries and
 * extract to limit what they count and extract; extract always clears the filter afterwards, even
 * when it throws.
 */
package com.fenneLin.util;

import com.fenneLin.activityOff.Fileman;
import com.fenneLin.activityOff.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * ArchiveUtils.java
 * ZIP压缩/解压工具类 (RAR见RarUtils)
 * 
 */
public final class ArchiveUtils {

	/**
	 * Static; it affects countEntries and the next extract, which clears it when done. Holds
	 * listEntries names: folders may be given with or without their trailing "/".
	 */
	private static List nameFilter = null;

	public static void setNameFilter(List filter) {
		nameFilter = filter;
	}

	/**
	 * Names are read as GBK unless an entry carries the UTF-8 flag; an archive whose names are not
	 * valid GBK is read as UTF-8.
	 */
	private static ZipFile open(File file) throws IOException {
		try {
			return new ZipFile(file, Charset.forName("GBK"));
		} catch (ZipException e) {
			return new ZipFile(file);
		}
	}

	/**
	 * The filter size when a filter is set (the number of entries extract will process),
	 * otherwise the archive's entry count.
	 */
	public static int countEntries(String archive) throws IOException {
		// With a filter set, the archive is not opened at all.
		if (nameFilter != null)
			return nameFilter.size();
		ZipFile zip = open(new File(archive));
		try {
			// size counts directory entries too, and extractAll likewise steps progress once per
			// extracted folder or file.
			return zip.size();
		} finally {
			zip.close();
		}
	}

	/**
	 * Lists archive entries as maps of the same shape as RarUtils.listEntries. Folder names have
	 * no trailing "/", and folders the archive only implies are listed too.
	 * @return null when the archive cannot be read
	 */
	public static List listEntries(File zipFile) {
		// Keyed by name so each folder appears once, whether it is implied by a path or has its
		// own entry. Insertion order keeps the archive's order, with implied parents placed before
		// their first child.
		Map<String, Map> rows = new LinkedHashMap<String, Map>();
		try {
			ZipFile zip = open(zipFile);
			try {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					String name = entry.getName();
					// Example: the directory entry "a/b/" becomes "a/b".
					if (entry.isDirectory())
						name = name.substring(0, name.length() - 1);
					// parent folders first, so they are listed even without an entry of their own
					for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
						// For "a/b/c.txt", i stops at 1 and then 3, adding "a" and "a/b" with time
						// 0. A name starting with "/" gives i == 0, so the loop does not run.
						String dir = name.substring(0, i);
						if (!rows.containsKey(dir))
							rows.put(dir, folderRow(dir, 0));
					}
					// A directory entry named only "/" is empty after the slash is cut and is
					// skipped.
					if (name.length() == 0)
						continue;
					Map map;
					if (entry.isDirectory()) {
						// A real folder entry replaces the implied row of the same name but keeps
						// that row's place, because LinkedHashMap keeps the first insertion order
						// when a key is put again.
						map = folderRow(name, entry.getTime());
					} else {
						map = new HashMap();
						map.put("isdir", false);
						// The icon id is R.drawable.texta_p plus the type number from
						// Fileman.getFileType, which relies on those resource ids following one
						// another.
						map.put("image", R.drawable.texta_p + Fileman.getFileType(name));
						map.put("info", com.fenneLin.file.FileUtils.formatSize(entry.getSize()));
						map.put("name", name);
						// getSize gives -1 when the archive does not record the size.
						map.put("rawinfo", entry.getSize());
						map.put("time", entry.getTime());
					}
					rows.put(name, map);
					// Progress steps once per named entry; implied folders do not count.
					ProgressTask.incrementProgress();
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error drops the partial list and returns null.
			return null;
		}
		return new ArrayList(rows.values());
	}

	private static Map folderRow(String name, long time) {
		Map map = new HashMap();
		map.put("isdir", true);
		map.put("image", R.drawable.folder);
		map.put("name", name);
		map.put("rawinfo", 0);
		map.put("time", time);
		return map;
	}

	public static void extract(String src, String dst) throws IOException {
		try {
			extractAll(new File(src), new File(dst));
		} finally {
			// Cleared even on failure, so the filter never carries over to the next archive.
			nameFilter = null;
		}
	}

	public static void extractIntoParent(String src) throws IOException {
		File zipFile = new File(src);
		extract(src, zipFile.getParent());
	}

	public static void unzip(File zipFile, File destination) throws IOException {
		extract(zipFile.getPath(), destination.getPath());
	}

	/**
	 * Entries outside the destination are skipped; a cancel leaves what was already written.
	 */
	private static void extractAll(File zipFile, File destination) throws IOException {
		// The destination is canonicalised once, so each entry's path can be checked against it.
		String basePath = destination.getCanonicalPath();
		ZipFile zip = open(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				// Cancel is checked before each entry, so the file being written is always
				// finished first.
				if (ProgressTask.isCancelRequested())
					break;
				ZipEntry entry = e.nextElement();
				String name = entry.getName();
				// Example: the directory entry "a/" matches the filter name "a" by the second
				// test, which cuts the trailing slash.
				if (nameFilter != null && !nameFilter.contains(name)
						&& !(entry.isDirectory() && nameFilter.contains(name.substring(0, name.length() - 1))))
					continue;
				File file = new File(destination, name);
				if (!RarUtils.isWithin(basePath, file))
					continue;
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created for files too, since an archive may list a file
					// before its folder entry or without one.
					file.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						// copy closes the FileOutputStream; the entry stream is closed here.
						copy(in, new FileOutputStream(file));
					} finally {
						in.close();
					}
				}
				// Entries that are filtered out or skipped do not step progress.
				ProgressTask.incrementProgress();
			}
		} finally {
			zip.close();
		}
	}

	/** Copies and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			write(in, out);
		} finally {
			out.close();
		}
	}

	private static void write(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	/**
	 * Writes the files (folders with their contents) into one zip in destDir, named after the
	 * first file: "name.zip", or "name(2).zip" ... when that exists.
	 */
	public static void zipFiles(ArrayList<File> files, String destDir) throws IOException {
		String base = new PathParts(files.get(0).getAbsolutePath()).getBaseName();
		File target = new File(destDir, base + ".zip");
		// Example: if base.zip and base(2).zip already exist, the loop stops at base(3).zip.
		for (int i = 2; target.exists(); i++)
			target = new File(destDir, base + "(" + i + ").zip");
		zipFiles(files.toArray(new File[files.size()]), target.getAbsolutePath(), null);
	}

	/**
	 * Entry paths are relative to each file's parent, so unzip into that parent restores them.
	 * Files and folders named excludeName are left out.
	 */
	public static void zipFiles(File[] files, String zipPath, String excludeName) throws IOException {
		File target = new File(zipPath);
		// Missing parent folders are created, and FileOutputStream overwrites an existing file at
		// zipPath.
		target.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
		try {
			// Each top-level file starts its entry path with its own name, so files from different
			// folders all sit at the archive root.
			for (File file : files)
				addEntry(out, file, file.getName(), excludeName);
		} finally {
			out.close();
		}
	}

	private static void addEntry(ZipOutputStream out, File file, String name, String excludeName) throws IOException {
		// The exclusion matches by name at any depth and leaves out a whole folder with its
		// contents.
		if (file.getName().equals(excludeName))
			return;
		// Anything that is neither a folder nor a file, such as a missing path, adds nothing.
		if (file.isDirectory()) {
			// A folder gets its own "name/" entry before its children, so empty folders survive a
			// round trip.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			// Example: folder books with child a.txt gives the entries books/ and books/a.txt,
			// always with "/" as the separator.
			if (children != null)
				for (File child : children)
					addEntry(out, child, name + "/" + child.getName(), excludeName);
		} else if (file.isFile()) {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			InputStream in = new FileInputStream(file);
			try {
				write(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/**
	 * Inflates a zlib block (UMD text blocks).
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// The output buffer starts at four times the input size and grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// No output while input is needed means the data ended before the stream finished,
				// and a needed preset dictionary is never supplied. Both cases stop with what was
				// inflated so far instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Corrupt data surfaces as an IOException carrying the inflater's message.
			throw new IOException(e.getMessage());
		} finally {
			// end frees the inflater's native memory on every path.
			inflater.end();
		}
		return out.toByteArray();
	}
}
