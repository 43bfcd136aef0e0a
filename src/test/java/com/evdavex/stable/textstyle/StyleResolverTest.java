package com.evdavex.stable.textstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdavex.stable.referer.JsonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stylesheet's rules (selectors, states, order) and the values and units of styles.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleResolverTest {

    private static String color(StyleResult result) {
        return result.getStyleAttributes().getString("color");
    }

    @Test
    public void rulesBySelectorScopeStateAndOrder() {
        StyleResolver sheet = new StyleResolver();
        sheet.addStyleSheet(null, "/* top {color: red} */ @media (min-width: 1px) { .a {color: red} }\n"
                + "text, .a {color: #111; background: url(http://host/a.png)}\n"
                + ".a:active {color: blue} .a:hover {color: green} .b {color: #222; font-size: 12px}\n"
                + "dialog::backdrop {opacity: .5}");

        assertEquals("#111", color(sheet.findStyleByTagName(null, "text")));
        assertNull(sheet.findStyleByTagName(null, "top"));
        StyleResult a = sheet.findClassStyle(null, "a");
        assertEquals("#111", color(a));
        assertEquals("url(http://host/a.png)", a.getStyleAttributes().getString("background"));
        assertEquals("blue", a.getStateAttributes(android.R.attr.state_pressed).getString("color"));
        assertEquals("#222", color(sheet.findStyleByNames(null, new String[]{"b", "a"})));
        assertNull(sheet.findStyleByNames(null, new String[]{"c"}));
        assertEquals(".5", sheet.findPseudoStyle("dialog", "backdrop").getString("opacity"));
    }

    @Test
    public void valuesUnitsAndInlineDeclarations() {
        StyleResolver sheet = new StyleResolver();
        assertEquals(12f, sheet.toPixels(ValueParser.parseValueItem("12")), 0f);
        assertEquals(32f, sheet.toPixels(ValueParser.parseValueItem("2rem")), 0f);
        assertEquals(0f, sheet.toPixels(ValueParser.parseValueItem("50%")), 0f);
        assertEquals(0f, sheet.toPixels(ValueParser.parseValueItem("auto")), 0f);
        assertEquals(8f, sheet.toFontSize(ValueParser.parseValueItem("50%")), 0f);
        assertEquals(24f, sheet.toFontSize(ValueParser.parseValueItem("1.5em")), 0f);
        assertEquals(180f, ValueParser.parseValueItem("0.5turn").floatValue(), 0.001f);
        assertEquals(90f, ValueParser.parseValueItem("1.5708rad").floatValue(), 0.01f);
        assertEquals(300L, ValueParser.parseDurationMs("0.3s"));
        assertEquals(0L, ValueParser.parseDurationMs("fast"));

        String inline = "font-size: 12px; -webkit-transform: rotate(1deg); ; bad";
        JsonMap declarations = StyleResolver.parseDeclarations(inline);
        assertEquals(2, declarations.keySet().size());
        assertEquals("rotate(1deg)", declarations.getString("transform"));
        declarations.setValue("fontSize", "1px");
        assertEquals("12px", StyleResolver.parseDeclarations(inline).getString("fontSize"));
    }
}
