/*
 * A ContentHandler whose defaults do nothing: it refuses every tag, collects no items and is never
 * interrupted, pending or lenient, so subclasses override only what they need.
 */
package app.xml.handler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DefaultContentHandler implements ContentHandler {
	private Map properties = Collections.emptyMap();

	public final void setProperties(Map properties) {
		this.properties = properties == null ? Collections.emptyMap()
				: properties;
	}

	public void characters(char[] cbuf, int off, int len) {
	}

	public boolean endElement(String name) {
		return false;
	}

	public boolean startElement(String name, ElementAttributes attrs) {
		return false;
	}

	public List getItems() {
		return Collections.emptyList();
	}

	/**
	 * Final, so text always reaches characters; subclasses override characters instead.
	 */
	public final void onText(char[] cbuf, int off, int len) {
		characters(cbuf, off, len);
	}

	public boolean isInterrupted() {
		return false;
	}

	public boolean isPending() {
		return false;
	}

	public boolean isLenient() {
		return false;
	}
}
