package com.evdavex.stable.resource;

import android.util.Xml;

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyConfig {
	private static Hashtable<String, KeyConfig> instances = new Hashtable<String, KeyConfig>();
	private Hashtable<String, String> values = new Hashtable<String, String>();

	/**
	 * Return instance of KeyConfig
	 * 
	 * @param orgKey
	 *            widget key, "deft" when empty
	 * @return KeyConfig
	 */
	public static KeyConfig forName(String orgKey) {
		String defKey;
		if (StringUtils.isEmpty(orgKey)) {
			defKey = "deft";
		} else {
			defKey = orgKey;
		}
		KeyConfig r = instances.get(defKey);
		if (r == null) {
			r = new KeyConfig();
			// A missing or unreadable key.xml still caches an empty instance, so getValue then
			// returns null for every item.
			r.loadFromFile(defKey);
			instances.put(defKey, r);
		}
		return r;
	}

	/**
	 * Load key information from the res/key.xml config file
	 */
	private void loadFromFile(String key) {
		try {
			String keyPath = FileSystem2.getInstance().getWgtDir() + key;
			File config = new File(keyPath, "/res/" + "key.xml");
			if (config.exists()) {
				InputStream in = new FileInputStream(config);
				loadStream(in);
				// The stream is not closed when loadStream throws outside its own catch; parse
				// errors are caught inside, so close is normally reached.
				in.close();
			}
		} catch (Exception e) {
			Logger.logWarn("Delegate: keyxml exception!");
		}
	}

	/**
	 * Return a given key information
	 * 
	 * @param key
	 *            item name
	 * @return item value
	 */
	public String getValue(String key) {
		return values.get(key);
	}

	/**
	 * Load key information from a byte array
	 * 
	 * @param data
	 *            encoded XML bytes
	 */
	public void loadBytes(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		try {
			// Bytes are decoded through inflate before parsing and turned into a String with the
			// platform default charset.
			byte[] inflateStream = ResourceUtil.inflate(data);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(new String(inflateStream)));
			parseItems(parser);
		} catch (XmlPullParserException e) {
			Logger.logWarn("loadValue: keyxml exception!");
		}
	}

	/**
	 * Load key information from inputstream
	 * 
	 * @param in
	 *            XML stream
	 */
	private void loadStream(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			parseItems(parser);
		} catch (Exception e) {
			Logger.logWarn("loadValue: keyxml exception!");
		}
	}

	/**
	 * Parse item name/value pairs from config XML
	 * 
	 * @param parser
	 *            prepared parser
	 */
	private void parseItems(XmlPullParser parser) {
		try {
			boolean continueRead = true;
			while (continueRead) {
				int event = parser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					// Tag names are compared case-insensitively; "security" tags are accepted but
					// ignored.
					String tagName = parser.getName().toLowerCase();
					if ("security".equals(tagName)) {
					} else if ("item".equals(tagName)) {
						String key = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						// Items without a name are skipped; a missing value attribute stores null,
						// which Hashtable rejects and ends parsing via the catch.
						if (!StringUtils.isEmpty(key)) {
							values.put(key, value);
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					continueRead = false;
					break;
				}
			}
		} catch (Exception e) {
			Logger.logWarn("loadProperty: keyxml exception!");
		}
	}
}
