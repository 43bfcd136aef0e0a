package com.evdavex.stable.util;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * HTML Engine utility class
 */
public final class HtmlEngine {

    private static final Class tagSoupParserClass = loadClass("org.ccil.cowan.tagsoup.Parser");
    private static final boolean tagSoupAvailable = (tagSoupParserClass != null);

    /**
     * Holds the HTMLSchema object
     */
    private static class HtmlSchemaHolder {
        private static final Object htmlSchema = instantiate("org.ccil.cowan.tagsoup.HTMLSchema");
    }

    /**
     * Creates XMLReader object, falling back to the platform SAX parser when TagSoup is absent.
     */
    public static XMLReader createXmlReader() {

        XMLReader reader = null;
        try {

            if (tagSoupParserClass != null) {
                reader = (XMLReader) tagSoupParserClass.newInstance();
            } else {
                // load the parser by name
                reader = (XMLReader) instantiate("org.ccil.cowan.tagsoup.Parser");
            }

            if (reader != null) {

                // use TagSoup's HTML schema

                reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", HtmlSchemaHolder.htmlSchema);

            } else {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                reader = parser.getXMLReader();
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return reader;
    }

    private static Object instantiate(String className) {
        try {

            Class claz = loadClass(className);
            if (claz != null) {
                return claz.newInstance();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean isTagSoupAvailable() {
        return tagSoupAvailable;
    }

    private static Class loadClass(String className) {
        return ReflectUtil.loadClassOrNull(className);
    }
}
