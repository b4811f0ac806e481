/*
 * Marks the body span, where the extractor collects text even outside blocks; at its end leftover
 * text is flushed as an indented paragraph and a newline is always appended. It leaves inBlock
 * unchanged.
 */
package text.html;

final class BodyTagHandler extends TagHandler {
    @Override
    protected final void onStart(HtmlTextExtractor extractor) {
        extractor.inBody = true;
    }

    @Override
    protected final void onEnd(HtmlTextExtractor extractor) {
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
        extractor.text.append("\n");
        extractor.inBody = false;
    }
}
