/*
 * Produces UMD and EPUB files byte by byte for the reader tests. umd() is static but builds one
 * FormatsBooks whose buffer and id counter the private block writers share: head() writes '#'
 * blocks, dollar() writes '$' blocks, and pointed() links a pair through one id. zip(), xhtml()
 * and ncx() build the EPUB side with plain strings and a ZipOutputStream, and share no state.
 */
package com.fenneLin.chapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the books of the Formats tests. UMD in the layout UmdReader parses: magic, '#' blocks
 * (type, flag, a length counting their 5-byte head), '$' blocks (id, a length counting their
 * 9-byte head), text as zlib-deflated UTF-16LE blocks of 16384 chars with U+2029 line ends.
 * EPUB: a zip of container.xml, OPF, optional NCX, XHTML and images.
 */
public final class FormatsBooks {
	/**
	 * The whole UMD file collects here and goes to disk once at the end; nextId rises by one for
	 * every '$' block, so ids never repeat within a file.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int nextId = 0x1000;

	/** A real w x h PNG; its head 0x89 'P' is what the UMD cover sniffing reads. */
	public static byte[] png(int w, int h) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", b);
		return b.toByteArray();
	}

	/**
	 * Low 32 bits, least significant byte first: 0x12345678 gives 78 56 34 12.
	 */
	private static byte[] le32(long v) {
		return new byte[]{(byte)v, (byte)(v >> 8), (byte)(v >> 16), (byte)(v >> 24)};
	}

	/**
	 * The length is written as one byte, so data must be at most 250 bytes. The flag byte is 1
	 * only for types above 128.
	 */
	private void head(int type, byte[] data) {
		out.write('#'); out.write(type); out.write(0); out.write(type > 128 ? 1 : 0);
		out.write(5 + data.length);
		out.write(data, 0, data.length);
	}

	private void dollar(int id, byte[] data) throws IOException {
		out.write('$'); out.write(le32(id)); out.write(le32(9 + data.length));
		out.write(data);
	}

	/** A '#' block holding the id of the '$' block after it. */
	private void pointed(int type, byte[] data) throws IOException {
		// nextId is read for the '#' block before dollar() increments it, so both blocks carry the
		// same id.
		head(type, le32(nextId));
		dollar(nextId++, data);
	}

	/** type 1 text ('\n' stored as U+2029), 2 comic (the file ends after the last page), 3 DRM. */
	public static void umd(File file, int type, String title, String[] names, String[] texts,
			byte[][] pages, byte[] cover) throws IOException {
		FormatsBooks b = new FormatsBooks();
		b.out.write(le32(0xde9a9b89L));
		b.head(1, new byte[]{(byte)type, 0, 0});
		b.head(2, title.getBytes("UTF-16LE"));
		StringBuilder all = new StringBuilder();
		ByteArrayOutputStream offsets = new ByteArrayOutputStream(), titles = new ByteArrayOutputStream();
		for (int i = 0; i < names.length; i++) {
			// Offsets are byte positions in the UTF-16LE text, two per char: a first chapter of
			// 20700 chars puts the second at 41400.
			offsets.write(le32(all.length() * 2L));
			titles.write(names[i].length() * 2);
			titles.write(names[i].getBytes("UTF-16LE"));
			all.append(texts == null ? "" : texts[i]);
		}
		byte[] content = all.toString().replace('\n', '\u2029').getBytes("UTF-16LE");
		if (type == 1)
			b.head(11, le32(content.length));
		if (type == 2)
			b.pointed(130, cover);
		b.pointed(131, offsets.toByteArray());
		b.pointed(132, titles.toByteArray());
		if (type == 2) {
			for (byte[] page : pages)
				b.dollar(b.nextId++, page);
		} else {
			ByteArrayOutputStream index = new ByteArrayOutputStream();
			// 32768 bytes per block is 16384 UTF-16 chars; 41416 bytes of text make blocks of
			// 32768 and 8648.
			for (int off = 0; off < content.length; off += 32768) {
				Deflater deflater = new Deflater();
				deflater.setInput(content, off, Math.min(32768, content.length - off));
				deflater.finish();
				// 40000 bytes exceeds 32768 plus zlib's framing even for data that doesn't
				// compress, so one deflate() after finish() returns the whole stream.
				byte[] buf = new byte[40000];
				ByteArrayOutputStream block = new ByteArrayOutputStream();
				block.write(buf, 0, deflater.deflate(buf));
				deflater.end();
				index.write(le32(b.nextId));
				b.dollar(b.nextId++, block.toByteArray());
			}
			b.head(0xf1, new byte[16]);
			b.head(10, le32(b.nextId++));
			b.pointed(129, index.toByteArray());
			if (cover != null)
				b.pointed(130, cover);
			// Type 12 holds the final file size: the bytes so far plus this block's own 9 (5 head,
			// 4 data).
			b.head(12, le32(b.out.size() + 9));
		}
		FileOutputStream f = new FileOutputStream(file);
		b.out.writeTo(f);
		f.close();
	}

	/** name, text pairs after a stored "mimetype"; a null text is a folder, a .png gets an image. */
	public static void zip(File file, String... entries) throws IOException {
		// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
		// throws; the mimetype goes first, uncompressed.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		byte[] mime = "application/epub+zip".getBytes("US-ASCII");
		ZipEntry m = new ZipEntry("mimetype");
		m.setMethod(ZipEntry.STORED);
		m.setSize(mime.length);
		CRC32 crc = new CRC32();
		crc.update(mime);
		m.setCrc(crc.getValue());
		zip.putNextEntry(m);
		zip.write(mime);
		StringBuilder opf = new StringBuilder("<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>");
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			// A null text leaves the entry empty, as for a folder; for a .png name the text is
			// ignored and a real 8x8 image is written.
			if (entries[i + 1] != null)
				zip.write(entries[i].endsWith(".png") ? png(8, 8) : entries[i + 1].getBytes("UTF-8"));
			// substring(6) drops the 6-char "OEBPS/" prefix, making hrefs relative to the OPF;
			// every entry, folders and the NCX included, is listed in the manifest.
			opf.append("<item href=\"").append(entries[i].substring(6)).append("\"/>");
		}
		zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
		zip.write(opf.append("</manifest></package>").toString().getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
		zip.write("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>".getBytes("UTF-8"));
		zip.close();
	}

	public static String xhtml(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" "
			+ "\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
			+ title + "</title></head>\n<body>\n" + body + "\n</body></html>";
	}

	/** label, src, depth (0 top level, 1 inside the last top level point) for each navPoint. */
	public static String ncx(Object... points) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
			+ "version=\"2005-1\"><head/><docTitle><text>书名</text></docTitle><navMap>\n");
		int open = 0;
		for (int i = 0; i < points.length; i += 3) {
			// Closes points until open equals the requested depth: depths 0, 1, 1, 0 close none,
			// none, one, then two, so both depth-1 points nest in the first.
			for (; open > (Integer)points[i + 2]; open--)
				s.append("</navPoint>\n");
			s.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>").append(points[i])
				.append("</text></navLabel><content src=\"").append(points[i + 1]).append("\"/>\n");
			open++;
		}
		for (; open > 0; open--)
			s.append("</navPoint>\n");
		return s.append("</navMap></ncx>").toString();
	}
}
