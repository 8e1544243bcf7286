/*
 * Renders markdown through MarkdownProcessor.apply with a default MarkdownConfig and inspects the
 * Spanned result: the plain text left once markers are stripped, and which span classes cover
 * which ranges. render() builds a fresh processor and config for each call. covered() both asserts
 * that exactly one span of a class exists and returns the text it covers, so every use of it is
 * also a count check.
 */
package com.midezo;

import static org.junit.Assert.assertEquals;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.midezo.core.MarkdownConfig;
import com.midezo.parse.rule.MarkdownProcessor;
import com.midezo.span.CodeBlockSpan;
import com.midezo.span.QuoteBarSpan;
import com.midezo.span.RuleLineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkdownProcessorTest {

    private static Spanned render(String markdown) {
        return (Spanned) new MarkdownProcessor().apply(markdown, new MarkdownConfig.Builder().build());
    }

    /** The one span of this kind, as the text it covers. */
    private static <T> String covered(Spanned s, Class<T> kind) {
        // Collects every span of the class over the whole text; the count assert fails before
        // indexing when there are none or several.
        T[] spans = s.getSpans(0, s.length(), kind);
        assertEquals(kind.getSimpleName() + " count", 1, spans.length);
        return s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void readmeExampleRendersHeadingQuoteRuleCodeAndCentredLine() {
        MarkdownConfig config = new MarkdownConfig.Builder().build();
        CharSequence rendered = new MarkdownProcessor().apply(
                "# Title\n> a quote\n---\n```java\nint x = 1;\n```\n[centered]", config);
        Spanned s = (Spanned) rendered;

        // Heading marker and fence lines are removed, the quote marker becomes two spaces, the
        // rule line a single space, and the centring brackets are dropped.
        assertEquals("Title\n  a quote\n \nint x = 1;\ncentered", s.toString());
        assertEquals("Title", covered(s, RelativeSizeSpan.class));
        // A level-one heading scales text by 1.6; the next test expects 1.4 for level three.
        assertEquals(1.6f, s.getSpans(0, 5, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        assertEquals("  a quote", covered(s, QuoteBarSpan.class));
        assertEquals(" ", covered(s, RuleLineSpan.class));
        assertEquals("int x = 1;", covered(s, CodeBlockSpan.class));
        // Only a colour span that ends exactly where 'int' ends counts, so a plain-colour span
        // over the whole line does not pass as keyword highlighting.
        int code = s.toString().indexOf("int");
        boolean keyword = false;
        for (ForegroundColorSpan c : s.getSpans(code, code + 3, ForegroundColorSpan.class)) {
            keyword |= c.getForegroundColor() == 0xff0033b3 && s.getSpanEnd(c) == code + 3;
        }
        assertEquals("java keyword coloured", true, keyword);
        int centre = s.toString().indexOf("centered");
        AlignmentSpan.Standard[] align = s.getSpans(centre, s.length(), AlignmentSpan.Standard.class);
        assertEquals(1, align.length);
        assertEquals(Layout.Alignment.ALIGN_CENTER, align[0].getAlignment());
        // The alignment span must start on the centred line itself, not on an earlier line.
        assertEquals(centre, s.getSpanStart(align[0]));
    }

    @Test
    public void lineRulesTakeTheirOwnMarkerAndLeaveNearMissesAlone() {
        // Escaped markers keep their characters, '--x' is no rule, '#nospace' is no heading, and
        // '[a] b' is not centred because text follows the bracket.
        Spanned s = render("### h3\n> > deep\n***\n\\*not\\* \\[x\\]\n--x\n#nospace\n[a] b");
        assertEquals("h3\n    deep\n \n*not* [x]\n--x\n#nospace\n[a] b", s.toString());
        assertEquals(1.4f, s.getSpans(0, 2, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        // two quote levels: one bar step (16 px) per level
        assertEquals(32, s.getSpans(3, 11, QuoteBarSpan.class)[0].getLeadingMargin(true));
        assertEquals(" ", covered(s, RuleLineSpan.class));
        // Only the h3 line gets a size span, and no line gets an alignment span.
        assertEquals(1, s.getSpans(0, s.length(), RelativeSizeSpan.class).length);
        assertEquals(0, s.getSpans(0, s.length(), AlignmentSpan.class).length);
    }

    @Test
    public void fencedLinesAreNotReadAsMarkdownAndAnOpenFenceStaysText() {
        // an empty line in a block stays a line of its own
        assertEquals("a\n \nb\nc", render("```\na\n\nb\n```\nc").toString());
        Spanned s = render("```\n# kept\n```\n# h");
        // '# kept' inside the fence stays literal text with no heading span, while the same marker
        // after the fence becomes a heading.
        assertEquals("# kept\nh", s.toString());
        assertEquals("# kept", covered(s, CodeBlockSpan.class));
        // a fence without language gets the plain code colour, no highlighting
        assertEquals("# kept", covered(s, ForegroundColorSpan.class));
        assertEquals(0xff333333, s.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("h", covered(s, RelativeSizeSpan.class));

        // Without a closing fence the backticks and text stay as typed and no code block is made.
        Spanned open = render("```\nopen fence");
        assertEquals("```\nopen fence", open.toString());
        assertEquals(0, open.getSpans(0, open.length(), CodeBlockSpan.class).length);
    }

    @Test
    public void aUrlInACodeStringIsNotColouredAsAComment() {
        // The '//' inside the quoted URL must not start a comment; only the trailing '// home' may
        // carry the comment colour. The expected text also ends with the newline left before the
        // closing fence.
        Spanned s = render("```java\nString u = \"http://x.org\"; // home\n```");
        assertEquals("String u = \"http://x.org\"; // home\n", s.toString());
        StringBuilder comments = new StringBuilder();
        for (ForegroundColorSpan c : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            if (c.getForegroundColor() == 0xff8c8c8c) {
                comments.append('[').append(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c))).append(']');
            }
        }
        assertEquals("[// home]", comments.toString());
    }
}
