/*
 * Wraps an Android pull parser. setInput reads the whole stream, strips a byte order mark, and
 * inflates the bytes when asked to and they look compressed. It then feeds the text to the parser,
 * which the other methods read from, so setInput must be called first.
 */
package com.evdavex.stable.config2;

import android.util.Xml;

import com.evdavex.stable.resource.ResourceUtil;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XmlReader {
    final XmlPullParser parser;

    XmlReader(XmlPullParser parser) {
        this.parser = parser;
    }

    static XmlReader create() {
        XmlPullParser parser = Xml.newPullParser();
        return new XmlReader(parser);
    }

    void setInput(InputStream in, boolean compressed)
            throws XmlPullParserException, IOException {
        byte[] data = IoUtils.readBytes(in);
        // drop the three-byte byte order mark
        if (StringUtils.hasBom(data)) {
            byte[] tmp = new byte[data.length - 3];
            System.arraycopy(data, 3, tmp, 0, data.length - 3);
            data = tmp;
        }
        // The compression check runs after the mark is removed, so it sees the payload's own
        // leading bytes.
        if (compressed && ResourceUtil.isCompressed(data)) {
            data = ResourceUtil.inflate(data);
        }
        // Decoded with the platform default charset.
        String xml = new String(data);
        StringReader stringReader = new StringReader(xml);
        parser.setInput(stringReader);
    }

    int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    String getTagName() {
        return parser.getName();
    }

    String getAttribute(String name) {
        // A null namespace matches the attribute by its plain name.
        return parser.getAttributeValue(null, name);
    }
}
