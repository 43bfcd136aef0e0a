package com.evdavex.stable.html;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.evdavex.stable.textstyle.ColorParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Turns HTML into spans as Html.fromHtml does, with two differences: an image gets the size its
 * width and height (attributes or style) ask for, and tags it does not know go to the custom tag
 * handler. With flags 0 paragraphs are set apart by an empty line, otherwise by a line break.
 */
class HtmlSpanBuilder implements ContentHandler {
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String source;
    private final HtmlText.DrawableLoader loader;
    private final HtmlText.CustomTagHandler tagHandler;
    private final HtmlText.WidthProvider widthProvider;
    private final XMLReader reader;
    private final int flags;
    private final SpannableStringBuilder out = new SpannableStringBuilder();
    private final Deque<Element> open = new ArrayDeque<>();
    private int hiddenDepth;
    private int preDepth;

    /**
     * An open element: where its text starts and the spans that cover it once it closes.
     */
    private static final class Element {
        final String tag;
        final int start;
        final List<Object> spans = new ArrayList<>();
        boolean block;

        Element(String tag, int start) {
            this.tag = tag;
            this.start = start;
        }
    }

    HtmlSpanBuilder(String source, HtmlText.DrawableLoader loader, HtmlText.CustomTagHandler tagHandler,
            HtmlText.WidthProvider widthProvider, XMLReader reader, int flags) {
        this.source = source;
        this.loader = loader;
        this.tagHandler = tagHandler;
        this.widthProvider = widthProvider;
        this.reader = reader;
        this.flags = flags;
    }

    Spanned build() {
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Trailing line breaks of the last block are dropped.
        int end = out.length();
        while (end > 0 && out.charAt(end - 1) == '\n') {
            end--;
        }
        out.delete(end, out.length());
        return out;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase(Locale.ROOT);
        if (tagHandler != null) {
            tagHandler.onTagName(tag);
        }
        if (isHidden(tag)) {
            hiddenDepth++;
            return;
        }
        if ("br".equals(tag)) {
            out.append('\n');
            return;
        }
        if ("img".equals(tag)) {
            appendImage(attributes);
            return;
        }
        boolean block = isBlock(tag);
        if (block) {
            breakLine(isParagraph(tag) ? paragraphBreaks() : 1);
        }
        Element element = new Element(tag, out.length());
        element.block = block;
        addTagSpans(element, attributes);
        addStyleSpans(element, attributes.getValue("style"));
        if ("pre".equals(tag)) {
            preDepth++;
        }
        open.push(element);
        if (!isKnown(tag) && tagHandler != null) {
            tagHandler.handleTag(true, tag, out, reader);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.ROOT);
        if (isHidden(tag)) {
            hiddenDepth = Math.max(0, hiddenDepth - 1);
            return;
        }
        if ("br".equals(tag) || "img".equals(tag)) {
            return;
        }
        Element element = null;
        for (Element e : open) {
            if (e.tag.equals(tag)) {
                element = e;
                break;
            }
        }
        if (element == null) {
            return;
        }
        // Elements left open inside this one close with it.
        Element closing;
        do {
            closing = open.pop();
            close(closing);
        } while (closing != element);
    }

    private void close(Element element) {
        if ("pre".equals(element.tag)) {
            preDepth--;
        }
        if (!isKnown(element.tag) && tagHandler != null) {
            tagHandler.handleTag(false, element.tag, out, reader);
        }
        int end = out.length();
        if (end > element.start) {
            for (Object span : element.spans) {
                out.setSpan(span, element.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (element.block) {
            breakLine(isParagraph(element.tag) ? paragraphBreaks() : 1);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (hiddenDepth > 0) {
            return;
        }
        if (preDepth > 0) {
            out.append(new String(ch, start, length));
            return;
        }
        // Runs of white space become one space, and none starts a line.
        StringBuilder text = new StringBuilder();
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                int len = text.length();
                char prev = len > 0 ? text.charAt(len - 1)
                        : (out.length() > 0 ? out.charAt(out.length() - 1) : '\n');
                if (prev != ' ' && prev != '\n') {
                    text.append(' ');
                }
            } else {
                text.append(c);
            }
        }
        out.append(text);
    }

    private void appendImage(Attributes attributes) {
        String src = attributes.getValue("src");
        String width = attributes.getValue("width");
        String height = attributes.getValue("height");
        String style = attributes.getValue("style");
        if (style != null) {
            for (String[] declaration : parseStyle(style)) {
                if ("width".equals(declaration[0])) {
                    width = declaration[1];
                } else if ("height".equals(declaration[0])) {
                    height = declaration[1];
                }
            }
        }
        float w = width != null ? HtmlText.parseDimension(width) : -1f;
        float h = height != null ? HtmlText.parseDimension(height) : -1f;
        // A fraction of the width is made pixels when the view's width is known already.
        float available = widthProvider != null ? widthProvider.getWidth() : 0f;
        if (w > 0f && w <= 1f && available > 0f) {
            w *= available;
        }
        Drawable drawable = loader.createDrawable(src, w, h);
        int start = out.length();
        out.append('\uFFFC');
        out.setSpan(new ImageSpan(drawable, src != null ? src : ""), start, out.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void addTagSpans(Element element, Attributes attributes) {
        String tag = element.tag;
        switch (tag) {
            case "b":
            case "strong":
                element.spans.add(new StyleSpan(Typeface.BOLD));
                break;
            case "i":
            case "em":
            case "cite":
            case "dfn":
            case "var":
                element.spans.add(new StyleSpan(Typeface.ITALIC));
                break;
            case "u":
                element.spans.add(new UnderlineSpan());
                break;
            case "s":
            case "strike":
                element.spans.add(new StrikethroughSpan());
                break;
            case "sup":
                element.spans.add(new SuperscriptSpan());
                element.spans.add(new RelativeSizeSpan(0.8f));
                break;
            case "sub":
                element.spans.add(new SubscriptSpan());
                element.spans.add(new RelativeSizeSpan(0.8f));
                break;
            case "big":
                element.spans.add(new RelativeSizeSpan(1.25f));
                break;
            case "small":
                element.spans.add(new RelativeSizeSpan(0.8f));
                break;
            case "tt":
            case "code":
            case "pre":
                element.spans.add(new TypefaceSpan("monospace"));
                break;
            case "blockquote":
                element.spans.add(new QuoteSpan());
                break;
            case "li":
                element.spans.add(new BulletSpan());
                break;
            case "a":
                String href = attributes.getValue("href");
                if (href != null) {
                    element.spans.add(new URLSpan(href));
                }
                break;
            case "font":
                Integer color = ColorParser.parseOrNull(attributes.getValue("color"));
                if (color != null) {
                    element.spans.add(new ForegroundColorSpan(color));
                }
                String face = attributes.getValue("face");
                if (face != null) {
                    element.spans.add(new TypefaceSpan(face));
                }
                break;
            default:
                if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1'
                        && tag.charAt(1) <= '6') {
                    element.spans.add(new RelativeSizeSpan(HEADING_SIZES[tag.charAt(1) - '1']));
                    element.spans.add(new StyleSpan(Typeface.BOLD));
                }
                break;
        }
    }

    private void addStyleSpans(Element element, String style) {
        if (style == null) {
            return;
        }
        for (String[] declaration : parseStyle(style)) {
            String value = declaration[1];
            switch (declaration[0]) {
                case "color":
                    Integer color = ColorParser.parseOrNull(value);
                    if (color != null) {
                        element.spans.add(new ForegroundColorSpan(color));
                    }
                    break;
                case "background":
                case "background-color":
                    Integer background = ColorParser.parseOrNull(value);
                    if (background != null) {
                        element.spans.add(new BackgroundColorSpan(background));
                    }
                    break;
                case "font-size":
                    float size = HtmlText.parseDimension(value);
                    if (size > 1f) {
                        element.spans.add(new AbsoluteSizeSpan((int) size));
                    }
                    break;
                case "font-weight":
                    if ("bold".equals(value) || "bolder".equals(value) || value.startsWith("7")
                            || value.startsWith("8") || value.startsWith("9")) {
                        element.spans.add(new StyleSpan(Typeface.BOLD));
                    }
                    break;
                case "font-style":
                    if ("italic".equals(value) || "oblique".equals(value)) {
                        element.spans.add(new StyleSpan(Typeface.ITALIC));
                    }
                    break;
                case "text-decoration":
                    if (value.contains("underline")) {
                        element.spans.add(new UnderlineSpan());
                    }
                    if (value.contains("line-through")) {
                        element.spans.add(new StrikethroughSpan());
                    }
                    break;
                case "text-align":
                    if ("center".equals(value)) {
                        element.spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
                    } else if ("right".equals(value) || "end".equals(value)) {
                        element.spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE));
                    } else if ("justify".equals(value)) {
                        element.spans.add(new JustifyMarkerSpan());
                    }
                    break;
            }
        }
    }

    /**
     * "color: red; font-size: 12px" gives {color, red} and {font-size, 12px}, names in lower case.
     */
    private static List<String[]> parseStyle(String style) {
        List<String[]> declarations = new ArrayList<>();
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                declarations.add(new String[]{part.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        part.substring(colon + 1).trim()});
            }
        }
        return declarations;
    }

    private void breakLine(int lines) {
        int length = out.length();
        if (length == 0) {
            return;
        }
        int present = 0;
        while (present < length && out.charAt(length - 1 - present) == '\n') {
            present++;
        }
        for (int i = present; i < lines; i++) {
            out.append('\n');
        }
    }

    private int paragraphBreaks() {
        return flags == 0 ? 2 : 1;
    }

    private static boolean isHidden(String tag) {
        return "head".equals(tag) || "style".equals(tag) || "script".equals(tag) || "title".equals(tag);
    }

    private static boolean isParagraph(String tag) {
        return "p".equals(tag) || "blockquote".equals(tag)
                || (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1)));
    }

    private static boolean isBlock(String tag) {
        switch (tag) {
            case "p":
            case "div":
            case "ul":
            case "ol":
            case "li":
            case "blockquote":
            case "pre":
            case "section":
            case "article":
            case "header":
            case "footer":
            case "nav":
            case "aside":
            case "main":
            case "table":
            case "tr":
            case "dl":
            case "dt":
            case "dd":
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                return true;
        }
        return false;
    }

    /**
     * Tags this builder handles itself; any other goes to the custom tag handler as well.
     */
    private static boolean isKnown(String tag) {
        switch (tag) {
            case "html":
            case "body":
            case "span":
            case "b":
            case "strong":
            case "i":
            case "em":
            case "cite":
            case "dfn":
            case "var":
            case "u":
            case "s":
            case "strike":
            case "sup":
            case "sub":
            case "big":
            case "small":
            case "tt":
            case "code":
            case "a":
            case "font":
            case "td":
            case "th":
                return true;
        }
        return isBlock(tag);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
