package app.xml.handler;

import java.util.List;
import java.util.Map;

/**
 * Callbacks handed to a MarkupReader; onText carries text, and startElement and endElement decide
 * which tags are taken.
 */
public interface ContentHandler {
	public void setProperties(Map properties);

	public void characters(char cbuf[], int off, int len);

	/**
	 * @return 返回是否接受此标签
	 */
	public boolean endElement(String name);

	/**
	 * @return 返回是否接受此标签
	 */
	public boolean startElement(String name, ElementAttributes attrs);

	public List getItems();

	public void onText(char cbuf[], int off, int len);

	public boolean isInterrupted();

	public boolean isPending();

	/**
	 * @return true to read the markup as lenient HTML rather than strict XML
	 */
	public boolean isLenient();

}
