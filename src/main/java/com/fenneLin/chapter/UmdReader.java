/*
 * Parses a UMD e-book file and serves its pages one at a time, as text or as bitmaps. A single
 * shared instance owns one FileInputStream and its FileChannel; both share one file position, so
 * the small read helpers and the seek/skip helpers can be mixed freely. `open` runs
 * `parseHeader(true)`, which walks the '#' (0x23) tagged blocks and '$' (0x24) data sections to
 * collect book metadata, the cover, chapter offsets and chapter names. After that, `loadChapter`,
 * `getPageText` and `countPages` read content sections from the current position, crossing any '#'
 * blocks they meet with `parseHeader(false)`. The byte offset of each page is recorded the first
 * time it is reached, which lets the reader go back to earlier pages, and a window of at most
 * three recent page numbers tracks what is on screen.
 */
package com.fenneLin.chapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.PathConstants;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.TextMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

/**
 * Only one reader exists at a time, through `getInstance`, and every method depends on the file
 * position left by the call before it.
 */
public final class UmdReader {
	/** 缓存的块号 最多3个 */
    private IntStack blockOffsets;
	/** 读到过的page在文件中的偏移表 */
    private IntStack pageOffsets;
	/** 读取数据用的缓冲区 */
    private ByteBuffer buffer;
	/** umd文件路径 */
    private String filePath;
	/** 封面图片的缓存路径 */
    private String coverPath;
    /** 图像的后缀名 */
    private static final String[] IMAGE_EXTENSIONS = {".bmp", ".jpg",".gif",".png"};
	/** 章节偏移表 */
    IntStack chapterOffsets;
	/** 章节名称表 */
    private Vector chapterNames;
	/** 书籍信息（标题、作者、出版商等） */
    private Vector titles;
	/** 内容数据区偏移 */
    long contentOffset;
	/** 数据块偏移 */
    long blockOffset;
	/** 块信息区偏移 */
    long infoOffset;
    long chapterStart;
	/** 保存的缓存块号 */
    private IntStack savedBlockOffsets;
	/** 当前块号（章节） (用于读取下一页时判断当前第几块) */
    int currentChapter;
	/** 当前页号 */
    int currentPage;
	/** 保存 当前块号（章节） */
    int savedChapter;
	/** 保存 当前页号 */
    int savedPage;
	/** 保存的文件偏移量 */
    long savedOffset;
	/** 文件大小 */
    private long fileSize;
	/** 章节数目 */
    int chapterTotal;
	/** 读取文件 */
    private FileInputStream fileStream;
	/** 文件通道 用来定位 读取 */
    private FileChannel fileChannel;
	/** 内容标识 */
    char contentFlag;
	/** 类型 1:文本文件 2:漫画 3:UMD_DRM文件 */
    public int contentType = 0;
	/** 漫画的位图 */
    public Bitmap pageBitmap = null;

    /**
     * Created lazily by `getInstance` and dropped by `release`. Calls are not synchronized, so
     * callers must share it from one thread.
     */
    private static UmdReader instance;
    
    UmdReader() {}

    public static UmdReader getInstance() {
        if (instance == null)
            instance = new UmdReader();
        return instance;
    }

    /**
     * Expects `getInstance` to have been called first. It recycles the comic bitmap, closes the
     * stream and clears the singleton, so the next `getInstance` builds a fresh reader with empty
     * caches.
     */
    public static void release() {
    	UmdReader reader = instance;
    	if (reader.pageBitmap != null) {
    		reader.pageBitmap.recycle();
    		reader.pageBitmap = null;
    	}
        try {
			// no file was opened when the first open failed
			if (reader.fileStream != null)
				reader.fileStream.close();
			reader.fileStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		instance = null;
    }

    /**
     * Moves relative to the channel position; a negative offset steps back. Because
     * FileInputStream reads advance the same position, this also controls where the next
     * `fileStream.read` starts. Returns the new position, or -1 if the channel throws.
     */
    private long skip(long offset) {
    	long pos = -1;
        try {
        	pos = fileChannel.position();
            pos = fileChannel.position(pos + offset).position();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * Each read helper clears the shared buffer, reads the needed bytes into its backing array and
     * then decodes them with the buffer's byte order. On IOException it returns its default (-1 or
     * 0) instead of throwing, so callers cannot tell that value apart from real data.
     */
    private byte readByte() {
        byte value = -1;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 1);
			buffer.limit(1);
			value = buffer.get();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    /**
     * Masks the byte to 0..255, so a length byte of 0xFF becomes 255 rather than -1.
     */
    private short readUByte() {
        short value = -1;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 1);
			buffer.limit(1);
			value = (short) (((short) buffer.get()) & 0xFF);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    private char readChar() {
        char value = 0;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 2);
			buffer.limit(2);
			value = buffer.getChar();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    /**
     * Reads two bytes and steps back two, so the next read starts at the same place; `handleBlock`
     * uses this to look at the cover's first bytes without consuming them.
     */
    private char peekChar() {
        char value = 0;
        try {
        	buffer.clear();
        	fileStream.read(buffer.array(), 0, 2);
            skip(-2);
            buffer.limit(2);
            value = buffer.getChar();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return value;
    }

    private short readShort() {
        short value = -1;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 2);
			buffer.limit(2);
			value = buffer.getShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    private int readInt() {
        int value = -1;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 4);
			buffer.limit(4);
			value = buffer.getInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    /**
     * Masks to 0..4294967295 so offsets and lengths above 2^31 stay positive.
     */
    private long readUInt() {
        long value = -1;
		try {
			buffer.clear();
			fileStream.read(buffer.array(), 0, 4);
			buffer.limit(4);
			value = ((long) buffer.getInt()) & 0xFFFFFFFFL;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return value;
    }

    private long filePosition() {
    	long pos = -1;
    	try {
			pos = fileChannel.position();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return pos;
    }

    private long seekTo(long offset) {
    	long pos = -1;
    	try {
			pos = fileChannel.position(offset).position();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return pos;
    }

    /**
     * Resets all parse state from any earlier book, closes the previous stream, then opens the new
     * one. Returns -1 if the file cannot be opened; otherwise it returns the `parseHeader(true)`
     * code (0 ok, -1 not UMD, -2 DRM, -100 read error).
     */
    public final int open(String path) {
    	chapterStart = 0;
    	contentFlag = 0;
    	contentOffset = 0;
    	blockOffset = 0;
    	infoOffset = 0;
    	chapterTotal = 0;
    	currentChapter = 0;
    	currentPage = 0;
    	chapterOffsets = null;
    	pageOffsets = null;
    	if (titles != null) {
    		titles.clear();
    	}
    	if (chapterNames != null) {
    		chapterNames.clear();
    	}

        try {
            if (fileStream != null)
                fileStream.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        filePath = path;
        try {
            fileStream = new FileInputStream(filePath);
            fileChannel = fileStream.getChannel();
            fileSize = (int) fileChannel.size();
        } catch (IOException e) {
        	e.printStackTrace();
            return -1;
        }

        // The stacks and buffer are created once and reused across opens. `pageOffsets` is nulled
        // above, so it is rebuilt here for each book.
        if (blockOffsets == null) {
            blockOffsets = new IntStack();
        }

        if (pageOffsets == null) {
            pageOffsets = new IntStack();
        }

        if (buffer == null) {
            // These 256 bytes are the only scratch space for numbers, metadata strings and chapter
            // names alike.
            buffer = ByteBuffer.allocate(256);
            buffer.order(null);
        }

        return parseHeader(true);
    }

    /**
     * With `isHeader` true, it checks the file signature and reads every header block and its '$'
     * sections. With false, it is entered at a '#' met between content pages, reads that one
     * block, and leaves the position on the following '$' for the caller.
     */
    private int parseHeader(boolean isHeader) {
        if (isHeader) {
            if (readInt() != 0xde9a9b89)   {//检查UMD文件标识
                LogWriter.logDebug("This is not a UMD format file");
                return -1;
            }

            if (readByte() == 0x23) {
            	char blockType = readChar();//块类型
                readUByte();//标识
                // The length byte counts the 5-byte block head ('#', 2-byte type, flag, length),
                // so a length byte of 9 leaves 4 payload bytes.
                short blockLength = (short) (readUByte() - 5);//块长度
                try {
					readBlock(blockType, blockLength);//根据块类型进行读取
				} catch (IOException e) {
					e.printStackTrace();
					return -100;
				}
                if (contentType == 3) {//UMD_DRM文件
                    return -2;
                }
            }
        }
        // The loop only repeats through `continue`, after a '$' scan ends on another byte. Any
        // byte other than '#' ends parsing with 0.
        byte crtDelimit = readByte();
        while (true) {
            if (crtDelimit == 0x23) {
                short blockType = readShort();//读取块类型
                readUByte();//标识
                short blockLength = (short) (readUByte() - 5);//读取块实际的长度

                try {
                    readBlock(blockType, blockLength);//根据块类型进行读取
                } catch (IOException e) {
                    e.printStackTrace();
                    return -100;
                }

                // In content mode, a type-129 block returns at once, right after its head. Any
                // other block falls into the '$' scan, whose first '$' is pushed back for
                // `loadChapter`.
                if (blockType != 129 || isHeader) {
                    if (blockType != 0x0c) {
                        //'#'块后面紧接的'$'块
                        for (crtDelimit = readByte(); crtDelimit == 0x24; crtDelimit = readByte()) {
                            if (!isHeader) {
                                skip(-1);//内容块 回退一位留给读取页面
                                break;
                            }

                            long blockOffset = readUInt();//块起始地址
                            // The stored length includes the 9-byte section head ('$' plus two
                            // 4-byte values), so 16393 leaves 16384 data bytes.
                            long sectionLength = readUInt() - 9; //读取该节块长度
                            handleBlock(blockType, blockOffset, sectionLength);
                        }
                        continue;
                    }
                    // A type 0x0c block stops the scan and jumps to `savedOffset`, the position
                    // recorded just after the chapter-name section.
                    seekTo(this.savedOffset);
                }
            }
            // Leaves the header parse positioned at `savedOffset`, so the first
            // `loadChapter(true)` starts reading content there.
            if (isHeader && this.savedOffset != filePosition()) {
                seekTo(this.savedOffset);
            }
            return 0;//解析完成 进入读取内容
        }
    }

    /**
     * `bufLength` counts payload bytes already consumed, so whatever a known type does not read
     * (and all of an unknown type) is skipped to reach the next block. Strings are appended to
     * `titles` in file order, without recording which field they came from.
     */
    private void readBlock(int blockType, short blockLength)
            throws IOException {
        short bufLength = 0;
        if (titles == null) {
            titles = new Vector(7);
        }
        switch (blockType) {
            // 文件类型
            case 1:
                // Type 3 makes `parseHeader` return -2 before any content is read.
                contentType = readUByte();// 1：文本 2：图片 3：UMD_DRM文件
                contentFlag = readChar();//内容标识
                // Setting this to the full length means nothing is skipped afterwards, although
                // only three bytes were read.
                bufLength = blockLength;//长度
                break;

            // 标题
            case 2:
            	byte[] titleBytes = buffer.array();
            	fileStream.read(titleBytes, 0, blockLength);
                titles.add(new String(titleBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 作者名
            case 3:
            	byte[] authorBytes = buffer.array();
            	fileStream.read(authorBytes, 0, blockLength);
                titles.add(new String(authorBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 出版商
            case 4:
            	byte[] publisherBytes = buffer.array();
            	fileStream.read(publisherBytes, 0, blockLength);
                titles.add(new String(publisherBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 零售商
            case 5:
            	byte[] retailerBytes = buffer.array();
            	fileStream.read(retailerBytes, 0, blockLength);
                titles.add(new String(retailerBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 零售渠道信息
            case 6:
            	byte[] channelBytes = buffer.array();
            	fileStream.read(channelBytes, 0, blockLength);
                titles.add(new String(channelBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 发行
            case 7:
            	byte[] releaseBytes = buffer.array();
            	fileStream.read(releaseBytes, 0, blockLength);
                titles.add(new String(releaseBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 版权所有
            case 8:
            	byte[] copyrightBytes = buffer.array();
            	fileStream.read(copyrightBytes, 0, blockLength);
                titles.add(new String(copyrightBytes, 0, blockLength, "UTF-16LE"));
                bufLength = blockLength;
                break;

            // 内容数据区偏移
            case 10:
                contentOffset = readUInt();//偏移量
            	bufLength = 4;
                break;

            // 块信息偏移
            case 11:
                infoOffset = readUInt();//偏移量
            	bufLength = 4;
                break;

            // 封面、章节偏移、章节名称等数据块
        	case 129:
        	case 130:
        	case 131:
        	case 132:
            	// The offset is kept for the '$' sections that follow, where `handleBlock` and
            	// `loadChapter` compare against it.
            	blockOffset = readUInt();//指向某(章节/图像)块的实际偏移
            	bufLength = 4;
            	break;
        }
        if (bufLength < blockLength) {//跳过本块剩余部分
            skip(blockLength - bufLength);
        }
    }

    /**
     * Consumes exactly the section's data bytes in every case, either by reading or by skipping,
     * so the caller's next `readByte` lands on the following delimiter.
     */
    private boolean handleBlock(short blockType, long blockOffset, long blockLength) {
		switch (blockType) {
        // 图像
        case 129:
        	skip(blockLength);
            return true;
            
        // 封面图片
        case 130:
        	int suffixIndex = 0;
        	// The first two cover bytes choose the extension; an unknown value keeps index 0,
        	// `.bmp`.
        	char address = peekChar();//预读文件头 判断图片格式
        	if (address == 0xd8ff) {
        		suffixIndex = 1;
        	}else if(address == 0x4947) {
        		suffixIndex = 2;
        	}else if(address == 0x5089) {
        		suffixIndex = 3;
        	}
        	PathParts pathParts = new PathParts(filePath);
        	// Named after the book's base name and extension, so each book keeps its own cover
        	// file in the cache folder.
        	coverPath = StorageManager.getInstance().storagePath+PathConstants.cacheDirName+"/bookcover/"+pathParts.getBaseName()+"_cover_"+pathParts.getExtension()+IMAGE_EXTENSIONS[suffixIndex];
        	File file = new File(coverPath);
			if (!file.exists()) {
				FileOutputStream coverStream = null;
	            try {
	            	// the cover bytes are read first, so the header after them is read even when saving fails
	            	byte[] coverBytes = new byte[(int) blockLength];
	            	fileStream.read(coverBytes, 0, (int) blockLength);
		        	new File(file.getParent()).mkdirs();
					file.createNewFile();
	            	coverStream = new FileOutputStream(file);
	            	coverStream.write(coverBytes);
	            	coverStream.flush();
	            	coverStream.close();
	            } catch (Exception e) {
	            	coverPath = null;
	            	try {
	            		if (coverStream != null)
	            			coverStream.close();
	            	} catch (IOException ignored) {
	            	}
	            	// a cover left empty or partly written would be taken as saved next time
	            	file.delete();
	            	e.printStackTrace();
	            }
			}else {
				// The cover is already cached, so the bytes are skipped. `coverPath` still points
				// at the existing file.
				skip(blockLength);
				LogWriter.logDebug("umd book cover is existed");
			}
			return true;

        // 章节偏移表
        case 131:
        	// Each offset takes 4 bytes; for example 40 bytes give 10 chapters. `chapterNames` is
        	// sized here, so this section must come before the names.
        	chapterTotal = (int) (blockLength / 4);	//该结构中包含的偏移个数
            if (chapterTotal > 0) {
                chapterOffsets = new IntStack(chapterTotal);
                for (int k = 0; k < chapterTotal; k++) {
                	chapterOffsets.push(readInt());
                }
                if (chapterNames == null) {
                    chapterNames = new Vector(chapterTotal);
                }
            }
        	return true;

        // 章节名称
        case 132:
        	// Only the section whose offset matches the preceding '#' block's offset holds the
        	// names; any other is skipped.
        	if(this.blockOffset != blockOffset) {
        		skip(blockLength);
        		return true;
        	}

            int bytesRead = 0;
        	// Each name is a length byte followed by that many UTF-16LE bytes. For example, a
        	// prefix of 6 gives a 3-character name, and `bytesRead` advances by 7.
        	for (; bytesRead < blockLength;) {
        		short len = readUByte();
        		++bytesRead;
        		try {
        			byte[] nameBytes = buffer.array();
        			fileStream.read(nameBytes, 0, len);
					String title = new String(nameBytes, 0, len, "UTF-16LE");
					chapterNames.add(title);
				} catch (IOException e) {
					e.printStackTrace();
				}
        		bytesRead += len;
        	}
        	// Recorded so that `parseHeader(true)` can return to this point when it finishes.
        	savedOffset = filePosition();
            return true;

        default:
        	skip(blockLength);
            return true;
		}
	}


    /**
     * Counts the '$' sections from the current position to the end, crossing '#' blocks along the
     * way, then seeks back, so it does not disturb reading. Crossing a block may still update
     * fields such as `blockOffset`.
     */
    public final int countPages() {
        long offset = filePosition();
        int pages = 0;
        while (true) {
            byte crtDelimit = readByte();
            if (crtDelimit == 0x23) {
                skip(-1);
                if (parseHeader(false) != 0) {
                    break;
                }
                crtDelimit = readByte();
            }
            if (crtDelimit != 0x24) {
                break;
            }
            readUInt();
            skip(readUInt() - 9);
            pages++;
        }
        seekTo(offset);
        return pages;
    }

    public final long getInfoOffset() {
		return infoOffset;
	}

	public final long getCurrentChapter() {
		return currentChapter;
	}

    /**
     * 读取一页 next为true时读下一页 否则读上一页
     */
    public final String loadChapter(boolean next) {
        String content = null;
        long offset = 0;
        if (next) {
            byte crtDelimit = readByte();
            if (crtDelimit == 0x23) {
                skip(-1);
                if (parseHeader(false) != 0) {
                    return null;
                }
                crtDelimit = readByte();
            }

            if (crtDelimit != 0x24) {//判断开始标志
                return null;
            }

            offset = filePosition() - 1;
        } else {
            if (currentChapter <= 1) {
                return null;
            }
            long previousStart = pageOffsets.get(currentChapter - 2);
            seekTo(previousStart);
            if (readByte() != 0x24) {
                return null;
            }
        }

        long blockStart = readUInt();//指向某个块实际的偏移 
        long blockLength = readUInt() - 9;
        // A section whose offset equals the last 129–132 block's offset is not page content, so
        // reading stops here.
        if (blockOffset == blockStart) {
			return null;
		}

        if (contentType == 1) {
        	byte[] nowBlock = new byte[(int) blockLength];
			try {
				fileStream.read(nowBlock, 0, (int) blockLength);
	        	byte[] bytes = ArchiveUtils.decompress(nowBlock);
		        int i = 0;
		        int bytesLen = bytes.length;
		        // Scans UTF-16LE code units in place: 0x2029 becomes '\n', and the first 0x0000
		        // unit ends the text, so any padding after it is dropped.
		        for (; i < bytesLen; i+=2) {
		        	short codeUnit = (short) (((short)bytes[i+1] << 8) | (short)bytes[i]);
		        	if (codeUnit == 0x2029) {
						bytes[i] = '\n';//段落分隔符 2029->0a
						bytes[i+1] = 0;
					} else if (codeUnit == 0x0000) {
						break;
		        	}
		        }
				content = EncodingUtils.getString(bytes, 0, i, "UTF-16LE");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else if(contentType == 2) {
        	byte[] nowBlock = new byte[(int) blockLength];
        	try {
				fileStream.read(nowBlock, 0, (int) blockLength);
				pageBitmap = BitmapFactory.decodeByteArray(nowBlock, 0, (int) blockLength);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally {
				System.gc();
			}
			// Comic pages return the string "true"; the image itself is left in `pageBitmap`.
			content = String.valueOf(true);
		}
        if (next) {
            currentPage++;
            if(contentType == 1) {
                // Keeps the three newest pages. For example, after pages 1 to 4 the window is
                // [2,3,4], so `currentChapter` is 2 and `currentPage` is 4.
                if (blockOffsets.size() >= 3) {
                    blockOffsets.removeAt(0);
                }
                blockOffsets.push(currentPage);
                currentChapter = blockOffsets.get(0);
            }else {
            	currentChapter = currentPage;
            }
            // Because `currentPage` counts from 1, this appends an offset only when the page is
            // further than any page read before.
            if (currentPage > pageOffsets.size()) {
                pageOffsets.push((int) offset);
            }
        } else {
            // Going back slides the window: the newest page is dropped when the window is full and
            // the earlier page is added at the front.
            currentChapter--;
            if(contentType == 1) {
                int size = blockOffsets.size();
                if (size >= 3) {
                    size--;
                    blockOffsets.removeAt(size);
                }
                blockOffsets.addFirst(currentChapter);
                currentPage = blockOffsets.peek();
            }else {
            	currentPage = currentChapter;
            }
        }
        return ReaderSettings.filterSpLine?TextMatcher.normalizeNewlines(content):content;
    }
    
	/**
	 * Snapshots the counters, the file position and a copy of the window, so that `restoreState`
	 * can undo reads such as a lookahead.
	 */
	public final void saveState() {
		savedPage = currentPage;
		savedChapter = currentChapter;
		savedOffset = filePosition();
		int savedBlockCounts = blockOffsets.size();
		if(savedBlockOffsets == null) {
			savedBlockOffsets = new IntStack(savedBlockCounts);
		}
		savedBlockOffsets.clear();
		for (int i = 0; i < savedBlockCounts; i++) {
			savedBlockOffsets.push(blockOffsets.get(i));
		}
	}

	/**
	 * Needs an earlier `saveState` call, since `savedBlockOffsets` is created there.
	 */
	public final void restoreState() {
		currentPage = savedPage;
		currentChapter = savedChapter;
		seekTo(savedOffset);
		int restoreBlockCounts = savedBlockOffsets.size();
		blockOffsets.clear();
		for (int i = 0; i < restoreBlockCounts; i++) {
			blockOffsets.push(savedBlockOffsets.get(i));
		}
	}

    /**
     * 返回第page个缓存块的偏移
     */
    public final long getBlockOffset(int page) {
		// Page numbers start at 1, so window entry `page` holding 3 gives (3-1)*16384 = 32768.
		return (blockOffsets.get(page) - 1) * 16384;
	}
    
	/**
     * 返回第一个缓存块的偏移
     */
    public final int getFirstBlockOffset() {
		return (blockOffsets.get(0) - 1) * 16384;
	}
    
	/**
     * 返回最后一个缓存块的偏移
     */
    public final int getLastBlockOffset() {
		return (blockOffsets.peek() - 1) * 16384;
	}
    
	/**
     * 返回CHAPTER名称，偏移位置
     */
    public final List getChapters(int[] markerHolder) {
		if(chapterTotal > 0) {
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(chapterTotal);
			int focus = -1;
			int i = 0;
			for(; i < chapterTotal; i++) {
				Map<String,Object> entry  = new HashMap<String, Object>();
				entry.put("percent", "0");
				entry.put("name", chapterNames.get(i));
				int pos = chapterOffsets.get(i)/2;
				// The check repeats while `focus` is still -1. So a marker before the first
				// chapter sets it to -1 at i=0, then to 0 at i=1.
				if(focus == -1) {
					if(markerHolder[0] < pos) {
						focus = i-1;
					}
				}
				entry.put("focus", false);
				entry.put("pos", pos);
				entry.put("offset", 0);
				list.add(entry);
			}
			// No chapter lies past the marker, so the last chapter takes the focus.
			if(focus == -1) {
				focus = (i-1);
			}
			markerHolder[0] = focus;
			list.get(markerHolder[0]).put("focus", true);
			return list;
		}
		return null;
	}

	/**
     * 返回封面路径 若封面不存在为null
     */
    public final String getCoverPath() {
		return coverPath;
	}

	/**
     * 跳转到页号page 返回页面内容 或块内偏移的字符串
     */
	public final String getPageText(int page, boolean positive) {
   	 	if(page <=  currentPage && page >= currentChapter) {//当有几页在同一块时 由这里满足条件
   	 		String initPage = null;
	   	 	if(positive) {
	   	 		blockOffsets.clear();
	   	 		// Setting `currentChapter` to page+1 makes `loadChapter(false)` read
	   	 		// `pageOffsets[page-1]`, which is the page itself.
	   	 		currentChapter = page+1;
	   	 		initPage = loadChapter(false);
	   	 	}else {
	   	 		initPage = String.valueOf(page-currentChapter);//这时候 返回在块内偏移
	   	 	}
	   	 	return initPage;
		}
   	 	if(page > currentPage) {
   	 		int i = currentPage;
   	 		// This skips pages `currentPage`+1 through `page`-1 without decoding them. For
   	 		// example, with `currentPage` 3 and `page` 6, pages 4 and 5 are skipped and
   	 		// `loadChapter(true)` reads page 6.
   	 		for(; i < page - 1; ++i) {
   	            byte crtDelimit = readByte();
   	            if (crtDelimit == 0x23) {
   	                skip(-1);
   	                if (parseHeader(false) != 0) {
   	                    return null;
   	                }
   	                crtDelimit = readByte();
   	            }
				if (crtDelimit != 0x24) {//判断开始标志
					return null;
				}
				long offset = filePosition() - 1;
				currentPage++;
				if(currentPage > pageOffsets.size()) {
					pageOffsets.push((int) offset);
				}
				readUInt();
				skip(readUInt() - 9);
			}
   	 		// With the window cleared, the loaded page becomes its only entry, so `currentChapter`
   	 		// equals `currentPage`.
   	 		blockOffsets.clear();
   	 		return loadChapter(true);
		}
   	 	blockOffsets.clear();
   	 	currentChapter = page+1;
   	 	return loadChapter(false);
	}
	
	public final long getFileSize() {
		return fileSize;
	}
}
