/*
 * Runs a MarkupReader over the stream and returns true only when read finishes without an
 * IOException; once constructed, the reader is closed either way.
 */
package app.xml.handler;

import java.io.IOException;
import java.io.InputStream;

public abstract class XmlParser {
	/**
	 * 
	 * @param contentHandler
	 *            内容处理器
	 * @param input
	 *            输入流
	 * @return 解析过程是否完成
	 */
	public static boolean parse(ContentHandler contentHandler,
			InputStream input) {
		boolean loaded = false;
		MarkupReader markupReader = null;
		try {
			markupReader = new MarkupReader(contentHandler, input);
			markupReader.read();
			loaded = true;
		} catch (IOException e) {
		} finally {
			if (markupReader != null)
				markupReader.close();
		}
		return loaded;
	}
}
