/*
 * Drives an Android pull parser over an input stream and turns its events into ContentHandler
 * calls. The constructor sets up the parser once. read walks every event to the end of the
 * document, and close drops both references, so read must not run after close. Parser errors
 * surface as IOException that carries only the parser's message.
 */
package app.xml.handler;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads markup from a stream and reports start tags, end tags and text to a ContentHandler. A
 * lenient handler gets the pull parser's relaxed mode, which accepts HTML-style markup (unclosed
 * tags, unknown entities). The handlers' return values do not stop the reading.
 */
public class MarkupReader {
	private ContentHandler handler;
	private XmlPullParser parser;

	public MarkupReader(ContentHandler handler, InputStream input) throws IOException {
		this.handler = handler;
		try {
			parser = Xml.newPullParser();
			if (handler.isLenient())
				parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			// null lets the parser take the encoding from the BOM or XML declaration
			parser.setInput(input, null);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads to the end of the document.
	 */
	public void read() throws IOException {
		// One wrapper is reused for every start tag, because it reads straight from the parser's
		// current position instead of keeping a copy.
		ElementAttributes attrs = new ElementAttributes(parser);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				switch (type) {
				case XmlPullParser.START_TAG:
					handler.startElement(parser.getName(), attrs);
					break;
				case XmlPullParser.END_TAG:
					handler.endElement(parser.getName());
					break;
				case XmlPullParser.TEXT:
					// The text is copied into a fresh array each time, so the handler always gets
					// offset 0 and the full length of that text event.
					char[] chars = parser.getText().toCharArray();
					handler.onText(chars, 0, chars.length);
					break;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Drops the parser only; the stream stays open for its owner.
	 */
	public void close() {
		parser = null;
		handler = null;
	}
}
