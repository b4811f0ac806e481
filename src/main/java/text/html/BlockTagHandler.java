/*
 * Handles paragraph-like elements: opening marks the extractor as inside a block, and closing
 * moves pending text to the output after a newline, prefixed by two ideographic spaces unless it
 * already starts with one or a space.
 */
package text.html;

final class BlockTagHandler extends TagHandler {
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
