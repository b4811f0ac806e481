/*
 * Handles h1 to h6 the same way as block elements: text collected between the tags is flushed as
 * its own line, indented unless it starts with an ideographic space or a space.
 */
package text.html;

final class HeadingTagHandler extends TagHandler {
    /**
     * 31 for h1 through 36 for h6, as registered by HtmlTextExtractor.
     */
    final byte level;

    HeadingTagHandler(byte level) {
        super();
        this.level = level;
    }

    @Override
    protected final void onStart(HtmlTextExtractor extractor) {
        extractor.inBlock = true;
    }

    @Override
    protected final void onEnd(HtmlTextExtractor extractor) {
        extractor.inBlock = false;
        if (extractor.currentText.length() > 0) {
            if (extractor.text.length() > 0) {
                extractor.text.append("\n");
            }
            char first = extractor.currentText.charAt(0);
            if (first != '\u3000' && first != ' ') {
                extractor.text.append("\u3000\u3000");
            }
            extractor.text.append(extractor.currentText);
            extractor.currentText.setLength(0);
        }
    }
}
