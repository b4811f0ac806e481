package text.html;

import app.xml.handler.DefaultContentHandler;
import app.xml.handler.ElementAttributes;
import app.xml.handler.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class HtmlTextExtractor extends DefaultContentHandler {
    private static final HashMap<String, TagHandler> handlers = new HashMap<>();
    private static ArrayList pendingTags = new ArrayList();
    boolean inBlock;
    boolean skipLeadingSpace;
    boolean inBody;
    StringBuilder currentText = new StringBuilder();
    StringBuilder text = new StringBuilder();

    private static TagHandler putHandler(String tag, TagHandler handler) {
        TagHandler old = handlers.get(tag);
        handlers.put(tag, handler);
        return old;
    }

    public final String getText() {
        return text.toString();
    }

    @Override
    public final void characters(char buffer[], int start, int length) {
        if (skipLeadingSpace) {
            int count = 0;
            while (count < length) {
                switch (buffer[start + count]) {
                    case '\b':
                    case '\t':
                    case '\n':
                    case '\u000B':
                    case '\f':
                    case '\r':
                    case ' ':
                        count++;
                        continue;

                    default:
                        break;
                }
                break;
            }
            start += count;
            length -= count;
        }
        if (length > 0) {
            if (inBody && !inBlock) {
                inBlock = true;
            }
            if (inBlock) {
                currentText.append(buffer, start, length);
            }
        }
    }

    public final boolean extractText(InputStream stream) {
        if (handlers.isEmpty()) {
            putHandler("body", new BodyTagHandler());
            putHandler("p", new BlockTagHandler());
            putHandler("h1", new HeadingTagHandler((byte) 31));
            putHandler("h2", new HeadingTagHandler((byte) 32));
            putHandler("h3", new HeadingTagHandler((byte) 33));
            putHandler("h4", new HeadingTagHandler((byte) 34));
            putHandler("h5", new HeadingTagHandler((byte) 35));
            putHandler("h6", new HeadingTagHandler((byte) 36));
            putHandler("div", new BlockTagHandler());
            putHandler("dt", new BlockTagHandler());
            putHandler("td", new BlockTagHandler());
            putHandler("th", new BlockTagHandler());
        }
        skipLeadingSpace = true;
        inBody = false;
        inBlock = false;
        currentText.setLength(0);
        text.setLength(0);
        return XmlParser.parse(this, stream);
    }

    @Override
    public final boolean isInterrupted() {
        return true;
    }

    @Override
    public final boolean isLenient() {
        return true;
    }

    @Override
    public final boolean endElement(String tag) {
        TagHandler handler = handlers.get(tag.toLowerCase());
        if (handler != null) {
            handler.onEnd(this);
        }
        return false;
    }

    @Override
    public final boolean startElement(String tag, ElementAttributes attributes) {
        attributes.getValue("id");
        TagHandler handler = handlers.get(tag.toLowerCase());
        if (handler != null) {
            handler.onStart(this);
        }
        return false;
    }

    @Override
    public final List getItems() {
        return Collections.emptyList();
    }
}
