/*
 * Callback pair the extractor calls with itself when a registered tag opens and when it closes.
 */
package text.html;

public abstract class TagHandler {
    protected abstract void onStart(HtmlTextExtractor extractor);

    protected abstract void onEnd(HtmlTextExtractor extractor);

}
