/*
 * Reads a text file a page at a time through a reused 8192-byte window, after open has found the
 * encoding from a byte order mark or from the first bytes, and trims any multi-byte character cut
 * by the window edge so that it is read again by the next window. open must run first: it sets
 * fileLength, buffer, the charset, bomSize and position, and seeds pageOffsets. readText steps
 * forward or backward and keeps up to four page boundary byte offsets in pageOffsets. getPage
 * clears them before its read. parseChapters scans the whole file with readChunk, turns matching
 * heading lines into segments and stores them through AppStorage, inside a saveState/restoreState
 * pair so the paging state is left as it was. getInstance hands out one shared reader and
 * releaseInstance closes and drops it.
 */
package com.fenneLin.chapter;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.text.TextBuffer;
import com.fenneLin.util.CachedDecoder;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.TextMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public final class TextChapterReader {
	private String filePath;
	private File file;
	private FileInputStream inputStream = null;
	// 0 = GB2312, 1 = UTF-8 with BOM, 2 = UTF-8, 3 = UTF-16LE, 4 = UTF-16BE
	private int encodingType;
	/**
	 * Charset passed to every decode call; open sets it together with encodingType.
	 */
	private String charsetName;
	/**
	 * Byte order mark length (0, 2 or 3); page offsets at or below it count as the start of the
	 * content.
	 */
	private int bomSize;
	/**
	 * position is the next byte to read, and pageStart is the first byte of the current page or
	 * chunk; the saved pair is filled by saveState.
	 */
	private long position,pageStart,fileLength,savedPosition,savedPageStart;
	private byte[] buffer;
	private char[] charBuffer;
	/**
	 * Byte offsets of page boundaries, oldest first: get(0) is where the earliest kept page starts
	 * and peek() is where the last read ended.
	 */
	private IntStack pageOffsets,savedPageOffsets;
	private static TextChapterReader instance = null;
	// matches chapter heading lines
	private final String chapterPattern = "^(.{0,20}\u7b2c[\\s]*([0-9\u25cb\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u62fe\u767e\u4f70\u5343\u4edf\uff10\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19\uff2f]+)[\\s]*[\u7ae0\u8282\u5377\u56de\u96c6](.*))$";
		
	public TextChapterReader(){	
		// -1 marks a reader that has not been opened.
		position = pageStart = -1;
		fileLength = -1;
	}

	public static TextChapterReader getInstance(){
		if(instance == null)
			instance = new TextChapterReader();
		return instance;
	}
	
	/**
	 * Guesses UTF-8 from well-formed lead and continuation bytes; text with no byte of 0x80 or
	 * above is never taken as UTF-8.
	 */
	private static boolean isUtf8(byte[] data) {  
        boolean asciiOnly = true;// only ASCII seen so far
        boolean threeByte = false;
        int pendingBytes = 0;// continuation bytes still expected
        int threeByteCount = 0;// complete 3-byte sequences seen
        for (byte c : data) {  
            if (asciiOnly && (c & 0x80) != 0){  
                asciiOnly = false;
            }  
            if (0 == pendingBytes) {
                if ((c & 0x80) != 0) {  
                    // count the leading 1 bits of the lead byte
                    do {  
                        // The compound shift stays a byte, so the top bit falls off and the next
                        // test looks at the following bit.
                        c <<= 1;  
                        pendingBytes++;  
                    } while ((c & 0x80) != 0);  
                    // The loop counted the lead byte's own marker bit, so one is taken off:
                    // 110xxxxx gives 2 then 1, and E4 (1110xxxx) gives 3 then 2.
                    pendingBytes--;
                    if (0 == pendingBytes) {// continuation byte without a lead byte
                        return false;  
                    }  
                    threeByte = 2 == pendingBytes;
                }  
            } else {  
                // A non-continuation byte ends the scan early, leaving pendingBytes above zero for
                // the final check.
                if ((c & 0xC0) != 0x80) {  
                    break;  
                }  
                if (0 == --pendingBytes && threeByte) {
                    threeByteCount++;
                }  
            }  
        }  
        // A sequence cut off by the end of the 255-byte sample leaves pendingBytes positive, so
        // two complete three-byte characters are still enough to accept the data.
        return (pendingBytes <= 0 || threeByteCount >= 2) && !asciiOnly;  
    }  
	
	/**
	 * Closes the stream first, so the next getInstance starts a fresh reader with no buffers or
	 * offsets.
	 */
	public static void releaseInstance(){
		try{
			if(instance != null){
				if(instance.inputStream != null){
					instance.inputStream.close();
				}
				instance = null;
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The bytes from the last UTF-8 lead byte (C0 and up) to the end of buffer[0..size), a whole
	 * character or not; 0 when the buffer ends with an ASCII byte.
	 */
	private int utf8TailLength(int size){
		int cut = 0;
		// As signed bytes, 0x80 and above are negative; the walk stops at the first ASCII byte.
		for(int i = size-1; i >= 0 && buffer[i] < 0; i--){
			++cut;
			// (byte) 0xC0 is -64, so continuation bytes (-128 to -65) fall below it and lead bytes
			// do not; for a buffer ending in E4 B8 the result is 2.
			if (buffer[i] >= (byte) 0xC0)
				break;
		}
		return cut;
	}

	/**
	 * Decodes the next window from position into charBuffer and moves position on only by the
	 * bytes it kept, so trimmed bytes start the next chunk; returns null once the file is used up.
	 */
	private TextBuffer readChunk(){
		TextBuffer tbuf = null;
		if(position >= fileLength){
			charBuffer = null;
			return tbuf;
		}
		if(charBuffer == null)
			charBuffer = new char[16384];
		pageStart = position;
		long tmpLength = 8192L;
		if(fileLength-1 - position < 8192L)
			tmpLength = fileLength - position; 
		try {
			this.inputStream.getChannel().position(position);
			tmpLength = inputStream.read(buffer,0,(int)tmpLength);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(encodingType == 1 || encodingType == 2){
			// drop a trailing incomplete multi-byte sequence
			if (position + tmpLength < fileLength)
				tmpLength -= utf8TailLength((int) tmpLength);
			int len = CachedDecoder.decode(charBuffer, charsetName,buffer,(int)tmpLength);
			tbuf = new TextBuffer(charBuffer,len);
		}
		else if(encodingType == 0){
			int len = CachedDecoder.decode(charBuffer, charsetName,buffer,(int)tmpLength);
			tbuf = new TextBuffer(charBuffer,len);
			int last = (int) (tmpLength - 1);
			if(last > 0){
				if(position + tmpLength < fileLength){
					// drop the last byte if it starts an incomplete double-byte character
					int cut = 0;
					// If the last two bytes decode to one character that the text ends with, the
					// boundary is clean; otherwise the last byte is taken as the first half of a
					// double-byte character and dropped.
					String str = EncodingUtils.getString(buffer, last-1,2,charsetName);
		       		if(str.length() != 1 || !tbuf.endsWith(str))
		       			cut = 1;
					if(cut > 0){
						tmpLength -= cut;
						len = CachedDecoder.decode(charBuffer, charsetName,buffer,(int)tmpLength);
						tbuf = new TextBuffer(charBuffer,len);
					}
				}
			}
		}
		else{
			int len = CachedDecoder.decode(charBuffer, charsetName,buffer,(int)tmpLength);
			tbuf = new TextBuffer(charBuffer,len);
		}
		this.position += tmpLength;
		return tbuf;
	}
	
	/**
	 * start is a byte offset; null comes back when it is outside the file.
	 */
	public final String getPage(int start,int[] adjusted){
		String str = null;
		if(start >= fileLength || start < 0)
			return str;
		// UTF-16 code units are two bytes, so an odd offset is moved down one byte to stay
		// aligned.
		if((encodingType == 3 || encodingType == 4) && start%2 != 0)
			--start;
		pageOffsets.clear();
		if(start <= bomSize){
			this.position = bomSize;
			pageOffsets.push((int) this.position);
			str = readText(true);
		}
		else{
			// Past the start, the page returned is the window that ends at start, read backward,
			// and adjusted[0] reports this.
			adjusted[0] = 1;
			pageStart = start;
			str = readText(false);
		}
		return str;
	}
	
	/**
	 * next reads forward from position; otherwise it reads the window that ends at pageStart, and
	 * the flags record when either end of the file is hit.
	 */
	public final String readText(boolean next){
		String str = null;
		long size = 8192L;
		if(next){
			if(position >= fileLength){
				reachedEnd = true;
				return null;
			}
			reachedStart = false;
			if(fileLength-1 - position < 8192L) size = fileLength - position; 
			try{
				this.inputStream.getChannel().position(position);
				size = inputStream.read(buffer,0,(int)size);
			}
			catch(IOException e){
				e.printStackTrace();
			}
			if(encodingType == 1 || encodingType == 2){
				if (position + size < fileLength)
					size -= utf8TailLength((int) size);
				str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
			}
			else if(encodingType == 0){
				str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
				int last = (int) (size - 1);
				if(last > 0){
					if(position + size < fileLength){
						int cut = 1;
						String tmps = EncodingUtils.getString(buffer, last-1,2,charsetName);
			       		if(tmps.length() == 1 && str.endsWith(tmps))
			       			cut = 0;
						if(cut > 0){
							size -= cut;
							str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
						}
					}
				}
			}
			else
				str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
			position += size;
			// At most four offsets are kept: with [0, 8192, 16384, 24576], pushing 32768 drops 0
			// and pageStart becomes 8192.
			if(pageOffsets.size() >= 4) pageOffsets.removeAt(0);
			pageOffsets.push((int) position);
			pageStart = pageOffsets.get(0);
		}
		else{
			int tmpPos = (int) pageStart,cut0=0,cut1=0;
			if(tmpPos <= bomSize){
				reachedStart = true;
				return null;
			}
			int sz = pageOffsets.size(); 
			reachedEnd = false;
			// The backward window never reaches into the byte order mark.
			if(tmpPos-bomSize < 8192L) size = tmpPos - bomSize;
			try{
				position = inputStream.getChannel().position(tmpPos-size).position();
				size = inputStream.read(buffer,0,(int)size);
			}
			catch (IOException e){
				e.printStackTrace();
			}
			if(encodingType == 1 || encodingType == 2){
				// skip leading continuation bytes up to the first lead byte
				if( tmpPos - size > bomSize ){
					cut0 = 0;
					for (int i = 0; i < (int) size; ++i) {
						// Leading high bytes are skipped until an ASCII byte or an E0 to EF lead
						// byte, so B8 AD E4 at the front gives cut0 = 2.
						if (buffer[i] < 0 && (buffer[i] < (byte) 0xE0 || buffer[i] > (byte) 0xEF)) {
							++cut0;
						} else {
							break;
						}
					}
				}
				// The tail is only trimmed when the offsets are empty, as after getPage; otherwise
				// tmpPos is an offset from an earlier read.
				if( sz == 0 && tmpPos < fileLength){
					cut1 = utf8TailLength((int) size);
					// a whole character at the end (lead byte C0-DF, E0-EF or F0-F7) is kept, so the
					// page still ends at tmpPos and the next section starts where it was saved
					if(cut1 > 0 && cut1 == (buffer[(int)size-cut1] >= (byte) 0xF0 ? 4 : buffer[(int)size-cut1] >= (byte) 0xE0 ? 3 : 2))
						cut1 = 0;
				}
				size -= (cut0+cut1);
				str = EncodingUtils.getString(buffer,cut0,(int)size,charsetName);
			}
			else if(encodingType == 0){
				str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
				if(tmpPos - size > bomSize){
					// The read may start inside a two-byte character: the run of high bytes before
					// the first ASCII byte holds whole characters only when its length is even.
					while(cut0 < size && buffer[cut0] < 0)
						cut0++;
					cut0 %= 2;
				}
				if(sz == 0 && tmpPos < fileLength){
					// the last byte is cut only when the run of high bytes at the end is odd, i.e. it
					// ends with the first half of a double-byte character
					while(cut1 < size && buffer[(int)size-1-cut1] < 0)
						cut1++;
					cut1 %= 2;
				}
				if(cut0 > 0 || cut1 > 0){
					size -= (cut0+cut1);
					str = EncodingUtils.getString(buffer,cut0,(int)size,charsetName);
				}
			}
			else
				str = EncodingUtils.getString(buffer, 0,(int)size,charsetName);
			// After getPage this records the kept window as [start, end]; for example tmpPos 20000
			// reads from 11808, and cut0 = 1 gives 11809 and its end.
			if(sz == 0){
				pageOffsets.push((int) (position+cut0));
				pageOffsets.push((int) (size+position+cut0));
			}
			else{
				// Going backward, the newest end is dropped once four offsets are held, and the
				// new start goes in front.
				if(sz >= 4) pageOffsets.removeAt(sz-1);
				pageOffsets.addFirst((int) (position+cut0));
			}
			pageStart = pageOffsets.get(0);
			// position becomes the last kept boundary, so a forward read continues after the
			// newest page.
			position = pageOffsets.peek();
		}
		// Newline cleanup depends on the reader setting.
		if( ReaderSettings.filterSpLine ) str = TextMatcher.normalizeNewlines(str);
		return str;
	}
	
	/**
	 * Returns false when the file cannot be opened or its first bytes cannot be read; up to 255
	 * bytes are sampled for detection.
	 */
	public final boolean open(String filePath){
		this.filePath = filePath;
		file = new File(this.filePath);
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		fileLength = file.length();
		if(buffer == null) buffer = new byte[8192];
		try {
			inputStream.read(buffer,0, fileLength < 255?(int)fileLength:255);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
	
		FileChannel fchan = inputStream.getChannel();
		// A byte order mark is checked before the content guess, which falls back to GB2312 when
		// the sample does not pass as UTF-8.
		if (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB
				&& buffer[2] == (byte) 0xBF) {
			encodingType = 1;
			charsetName = "UTF-8";
			bomSize = 3;
		} else if(buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE){
			encodingType = 3;
			bomSize = 2;
			charsetName = "UTF-16LE";
		}
		else if(buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF){
			encodingType = 4;
			bomSize = 2;
			charsetName = "UTF-16BE";
		}
		else{
			bomSize = 0;
			if(isUtf8(buffer)){
				encodingType = 2;
				charsetName = "UTF-8";
			}
			else{
				encodingType = 0;
				charsetName = "GB2312";
			}
		}
		// move past the byte order mark
		switch (encodingType) {
		case 0:
		case 2:
			try {
				this.position = fchan.position(0).position();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				this.position = fchan.position(3).position();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
		case 4:
			try {
				this.position = fchan.position(2).position();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		if(pageOffsets == null)
			pageOffsets = new IntStack();
		// Seeds the offsets with the first content byte only when none are held.
		if (pageOffsets.size() <= 0)
			pageOffsets.push((int)this.position);
		return true;	
	}
	
	private boolean reachedEnd = false,reachedStart;
	public final int getPageStart(){
		return pageOffsets.get(0);
	}
	
	/**
	 * Needs at least two offsets: the last is the end of the newest page, so the one before it is
	 * where that page starts.
	 */
	public final int getLastPageStart(){
		return pageOffsets.get(pageOffsets.size()-2);
	}
	
	public final void saveState(){
		savedPosition = position;
		savedPageStart = pageStart;
		int size = pageOffsets.size();
		if(savedPageOffsets == null)
			savedPageOffsets = new IntStack(size);
		savedPageOffsets.clear();
		for(int i = 0; i < size; i++)
			savedPageOffsets.push(pageOffsets.get(i));
	}
	
	/**
	 * Needs an earlier saveState; the end flags are worked out again from the restored offsets.
	 */
	public final void restoreState(){
		position = savedPosition;
		pageStart = savedPageStart;
		reachedEnd = position >= fileLength;
		reachedStart = pageStart <= bomSize;
		int size = savedPageOffsets.size();
		pageOffsets.clear();
		for(int i = 0; i < size; i++)
			pageOffsets.push(savedPageOffsets.get(i));
	}
	
	public final IntStack getPageOffsets(){
		return pageOffsets;
	}
	
	public final long getFileLength(){
		return fileLength;
	}
	
	public final long getContentLength(){
		return fileLength-bomSize;
	}
	
	/**
	 * Returns true only when at least one heading line was found.
	 */
	public final boolean parseChapters(){
		saveState();
		// The chapter scan always starts at the first content byte, whatever page is shown.
		position = bomSize;
		Vector segs = new Vector<>();
		TextMatcher.getInstance().compilePattern(chapterPattern);
		String lastBlock = null;
		long lastBlockCharBase = 0;
		int lastBlockBase = 0;
		while(true){
			TextBuffer text = readChunk();
			if( text == null ){
				break;
			}
			int startScan = 0;
			// length of the unfinished line carried over from the previous chunk
			int prefixLength = 0;
			// A line cut by the last chunk edge is joined to this chunk; a heading found there is
			// placed by the earlier chunk's start and its own index in that chunk.
			if( lastBlock != null && lastBlock.length() > 0 ){
				prefixLength = lastBlock.length();
				text.prepend(lastBlock);
				int newLine = text.indexOfLineEnd(0);
				if( newLine != -1 ){
					// Only lines from 4 to 127 characters long are tested against the pattern.
					if( newLine > 3 && newLine < 128 ){
						String line = text.substring(0, newLine);
						line = TextMatcher.trimLeadingControlChars(line);
						if( TextMatcher.getInstance().find(line) ){
							// A CRLF line keeps its carriage return until here, and a stored
							// heading is cut just before it.
							if( text.charAt(newLine-1) == '\r' ) line = text.substring(0, newLine-1);
							segs.add(SegmentFactory.getInstance().create(line,(int)lastBlockCharBase, lastBlockBase));
						}
					}
					startScan = newLine + 1;
				}
				else startScan = 0;
			}
			for(;;){
				int nextLineBreak = text.indexOfLineEnd(startScan);
				if( nextLineBreak == -1 ){
					lastBlock = text.substringFrom(startScan);
					lastBlockCharBase = pageStart;
					// Taking off prefixLength turns the index into one counted from the start of
					// this chunk's own decoded text.
					lastBlockBase = startScan - prefixLength;
					break;
				}
				if( nextLineBreak - startScan > 3 && nextLineBreak - startScan < 128 ){
					String line = text.substring(startScan, nextLineBreak);
					line = TextMatcher.trimLeadingControlChars(line);
					if( TextMatcher.getInstance().find(line) ){
						if( text.charAt(nextLineBreak-1) == '\r' ) line = text.substring(startScan, nextLineBreak-1);
						// Each segment is given the chunk's starting byte and the line's character
						// index within that chunk.
						segs.add(SegmentFactory.getInstance().create(line,(int)pageStart, startScan-prefixLength));
					}
				}
				startScan = nextLineBreak + 1;
			}
		}
		restoreState();
		int size = segs.size();
		if( size > 0 ){
			// An extra first entry at offset 0 is put in front of the headings, and nothing is
			// stored when none were found.
			segs.add(0, SegmentFactory.getInstance().create("\u9996\u9875", 0, 0));
			// The list is saved under the file's base name.
			AppStorage.saveTxtContents(new PathParts(filePath).getBaseName(), segs);
		}
		segs.clear();
		System.gc();
		return size > 0;
	}
}
