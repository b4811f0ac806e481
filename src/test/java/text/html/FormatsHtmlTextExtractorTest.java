/*
 * Feeds XHTML built with FormatsBooks.xhtml, or loose HTML, to HtmlTextExtractor and compares
 * getText(): one line per block, each led by two U+3000.
 */
package text.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneLin.chapter.FormatsBooks;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chapter's text as HtmlTextExtractor takes it from XHTML through XmlParser and MarkupReader. */
@RunWith(RobolectricTestRunner.class)
public class FormatsHtmlTextExtractorTest {
	/**
	 * extractText must report success before the text is read.
	 */
	static String text(String html) throws IOException {
		HtmlTextExtractor e = new HtmlTextExtractor();
		assertTrue(e.extractText(new ByteArrayInputStream(html.getBytes("UTF-8"))));
		return e.getText();
	}

	@Test
	public void headingsAndBlocksBecomeIndentedLines() throws Exception {
		// The title is skipped, and &quot; and &#34; both give a quote. The <b> run joins its
		// line, the <p> text loses its leading newline and spaces, and a paragraph that starts
		// with one U+3000 keeps just that one.
		assertEquals("\u3000\u3000标题\n\u3000\u3000甲 & 乙 <丙> \"中\" 粗体\n\u3000已缩进\n"
				+ "\u3000\u3000格一\n\u3000\u3000格二\n\u3000\u3000词\n\u3000\u3000块\n",
			text(FormatsBooks.xhtml("不显示", "<h3>标题</h3>\n<p>\n  甲 &amp; 乙 &lt;丙&gt; &quot;&#x4E2D;&#34; <b>粗</b>体</p>"
				+ "<p>\u3000已缩进</p><table><tr><td>格一</td><th>格二</th></tr></table><dl><dt>词</dt></dl><div>块</div>")));
	}

	@Test
	public void looseHtmlIsReadLeniently() throws Exception {
		// unclosed tags, a <br> that breaks nothing, and text outside any block in the body
		assertEquals("\u3000\u3000一二三\n\u3000\u3000尾\n",
			text("<html><head><title>t</title></head><body><p>一<br>二<p>三</p>尾</body></html>"));
	}

	/** One extractor used again after a body that ended in loose text takes no head text from the next file. */
	@Test
	public void aReusedExtractorSkipsTheNextHead() throws Exception {
		HtmlTextExtractor e = new HtmlTextExtractor();
		assertTrue(e.extractText(new ByteArrayInputStream(FormatsBooks.xhtml("甲", "尾").getBytes("UTF-8"))));
		// Only 正文 remains: neither 尾 from the first file nor the second file's title 标题 appears.
		assertTrue(e.extractText(new ByteArrayInputStream(FormatsBooks.xhtml("标题", "<p>正文</p>").getBytes("UTF-8"))));
		assertEquals("\u3000\u3000正文\n", e.getText());
	}
}
