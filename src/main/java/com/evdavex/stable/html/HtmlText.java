/*
 * Defines the callback types the HTML parser works with: an image getter that also builds sized
 * drawables, a tag handler told of tag names, and a source for the view's width. The static
 * fromHtml parses with a fresh XML reader from HtmlEngine. isSupported reports whether that engine
 * has TagSoup available, and parseDimension turns a CSS-style size string into pixels or a
 * fraction.
 */
package com.evdavex.stable.html;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.util.HtmlEngine;

import org.xml.sax.XMLReader;

public class HtmlText {

    public interface DrawableLoader extends Html.ImageGetter {
        /**
         * TextImageGetter treats values at or below 1 as unsized or as fractions of the available
         * width.
         */
        Drawable createDrawable(String src,float width,float height);
    }

    public interface CustomTagHandler extends Html.TagHandler{
        void onTagName(String name);

        @Override
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
    }

    public interface WidthProvider{
        float getWidth();
    }

    public static boolean isSupported(){
        return HtmlEngine.isTagSoupAvailable();
    }

    /**
     * A new XMLReader is made per call; kinds is passed straight through to HtmlSpanBuilder.
     */
    public static Spanned fromHtml(String html,int kinds,DrawableLoader loader,CustomTagHandler tagHandler,WidthProvider provider){
        XMLReader reader = HtmlEngine.createXmlReader();
        return new HtmlSpanBuilder(html,loader,tagHandler,provider,reader,kinds).build();
    }

    /**
     * Returns -1 when parsing throws or the number is negative or NaN; a plain value such as "12"
     * or "12px" that reaches the fallback becomes 12 before floatToPx.
     */
    public static float parseDimension(String part){
        float floatValue;
        try {
            final CssValue value = ValueParser.parseValueItem(part);
            // A length is converted to pixels and a fraction is returned unchanged; any other kind
            // falls through to a plain number.
            if(value != null && CssValue.KIND_LENGTH == value.getUnitKind()){
                return StyleResolver.floatToPx(value.floatValue());
            }else if(value != null && CssValue.KIND_FRACTION == value.getUnitKind()){
                return value.floatValue();
            }
            floatValue = Float.parseFloat(part.replace("px",""));
            // Written as !(x >= 0) so NaN is rejected too, which a plain x < 0 test would let
            // through.
            if(!(floatValue >= 0)){
                return -1F;
            }
        }catch (Exception e){
            return -1;
        }
        return StyleResolver.floatToPx(floatValue);
    }

}
