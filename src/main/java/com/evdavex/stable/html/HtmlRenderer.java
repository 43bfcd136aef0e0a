/*
 * Renders an HTML string into a TextView as styled text. render builds an image getter, a tag
 * handler and a width provider around the view, then hands them with the markup to
 * HtmlText.fromHtml. Each resulting URLSpan is then swapped for a LinkSpan wired to the configured
 * link listener before the text is set. When HtmlText.isSupported is false, void tags (img, image,
 * input) are first rewritten to self-closing form before parsing. The image loader and link
 * listener come from chaining setters and only affect renders that run after they are set.
 */
package com.evdavex.stable.html;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.text.LinkSpan;
import com.evdavex.stable.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HtmlRenderer {
    /**
     * Tag names that closeVoidTags rewrites; each name gets its own regex pass over the whole
     * string.
     */
    private static final String SELF_CLOSING_TAGS[] = {
            "img", "image","input"
    };
    /**
     * May be null or empty, in which case render clears the view instead of parsing.
     */
    private String html = null;
    private ImageLoader tagHandler = null;
    private LinkConfig linkHandler = null;

    HtmlRenderer(final String data) {
        this.html = data;
    }

    /**
     * Chaining setter; the loader is handed to the TextImageGetter built in each render call,
     * which uses it for remote image sources.
     */
    final HtmlRenderer setTagHandler(final ImageLoader tagHandler) {
        this.tagHandler = tagHandler;
        return this;
    }

    /**
     * Chaining setter; the value is given to every LinkSpan made in replaceUrlSpans, null
     * included.
     */
    final HtmlRenderer setLinkHandler(final LinkConfig linkHandler) {
        this.linkHandler = linkHandler;
        return this;
    }

    public void render(final TextView textView,ModuleContext context) {
        if(TextUtils.isEmpty(html)){
            textView.setText("");
            return;
        }
        // Getter, handler and width provider are created fresh per call and bound to this view and
        // context, so only the loader and link handler carry over between renders.
        final TextImageGetter getter = new TextImageGetter(textView);
        getter.setImageLoader(tagHandler);
        final ViewTagHandler handler = new ViewTagHandler(context);
        final ViewWidthProvider provider = new ViewWidthProvider(textView);

        final Spanned text = parseHtml(html, getter,handler , provider);
        SpannableStringBuilder stringBuilder;

        // fromHtml may return any Spanned; copying into a SpannableStringBuilder when needed lets
        // replaceUrlSpans remove and add spans in place.
        if (!(text instanceof SpannableStringBuilder)) {
            stringBuilder = new SpannableStringBuilder(text);
        } else {
            stringBuilder = (SpannableStringBuilder) text;
        }

        replaceUrlSpans(stringBuilder);

        textView.setText(stringBuilder);
    }

    /**
     * Parses HTML text.
     *
     * @param htmlText    The source string.
     * @param getter      The image getter.
     * @param tagHandler  The tags handler.
     * @param widthProvider    The view width provider.
     * @return parsed spanned.
     */
    private static Spanned parseHtml(final String htmlText,
                                     final HtmlText.DrawableLoader getter,
                                     final HtmlText.CustomTagHandler tagHandler,
                                     final HtmlText.WidthProvider widthProvider) {
        // Only when HtmlText reports no support are void tags self-closed; otherwise the markup
        // goes through unchanged.
        final String processedString = !HtmlText.isSupported() ? closeVoidTags(htmlText) : htmlText;

        final Spanned sp = HtmlText.fromHtml(
                processedString,
                63,
                getter,
                tagHandler,
                widthProvider);
        return sp;
    }

    private static String closeVoidTags(final String sourceHtml) {
        String result = sourceHtml;
        // Null or empty input yields "" rather than null.
        if (StringUtils.isEmpty(result)) {
            return "";
        }

        final int flag = Pattern.MULTILINE;
        for (final String tag : SELF_CLOSING_TAGS) {
            // Lazy quantifiers make each match run from "<" plus the tag name to the nearest
            // following ">", e.g. "<img src=\"a.png\">" inside "<p><img src=\"a.png\"></p>".
            final Pattern regex = Pattern.compile("<" + tag + "([\\s\\S]*?).*?>", flag);
            final Matcher matcher = regex.matcher(result);
            final StringBuffer result2 = new StringBuffer();

            while (matcher.find()) {
                final String groupHtml = matcher.group();
                // Matches already closed are not replaced; because appendReplacement is skipped
                // for them, their text is copied unchanged by the next appendReplacement or by
                // appendTail.
                if (!isClosedTag(tag, groupHtml)) {
                    // Drops the final ">" and appends "/>", so "<img src=a.png>" becomes "<img
                    // src=a.png/>".
                    final String replacement = groupHtml.substring(0, groupHtml.length() - 1) + "/>";
                    // quoteReplacement stops "$" or "\" inside attribute values from being read as
                    // group references.
                    matcher.appendReplacement(result2, Matcher.quoteReplacement(replacement == null ? "" : replacement));
                }
            }
            // Copies the text after the last replaced match; the result becomes the input for the
            // next tag's pass.
            matcher.appendTail(result2);
            result = result2.toString();
        }

        return result;
    }

    /**
     * True when the matched text ends with "/>" or with the tag's closing form, e.g. "<img
     * src=a.png/>".
     */
    private static boolean isClosedTag(final String tag, final String groupHtml) {
        final String closedTagStr = "</" + tag + ">";

        return groupHtml.endsWith(">") && (groupHtml.endsWith("/>") || groupHtml.endsWith(closedTagStr));
    }

    /**
     * Replaces URL spans with link span.
     *
     * @param ssb the text whose URL spans are replaced
     */
    private void replaceUrlSpans(final SpannableStringBuilder ssb) {
        // Each span's bounds and flags are read before it is removed, so the LinkSpan covers the
        // same range with the same span behaviour.
        final int length = ssb.length();

        final URLSpan[] spans = ssb.getSpans(0, length, URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                final int start = ssb.getSpanStart(span);
                final int end = ssb.getSpanEnd(span);
                final int flags = ssb.getSpanFlags(span);

                ssb.removeSpan(span);

                final LinkSpan linkSpan = new LinkSpan(span.getURL());
                linkSpan.setListener(this.linkHandler);

                ssb.setSpan(linkSpan, start, end, flags);
            }
        }
    }
}
