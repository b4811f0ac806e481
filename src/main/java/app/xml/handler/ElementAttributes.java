/*
 * Gives a handler read access to the attributes of the current start tag by name, always asking
 * the parser with no namespace.
 */
package app.xml.handler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Attributes of the start tag a MarkupReader is reporting; valid only during that callback.
 */
public final class ElementAttributes {
	private final XmlPullParser parser;

	ElementAttributes(XmlPullParser parser) {
		this.parser = parser;
	}

	/**
	 * @return 属性值, null when the tag has no such attribute
	 */
	public String getValue(String name) {
		return parser.getAttributeValue(null, name);
	}
}
