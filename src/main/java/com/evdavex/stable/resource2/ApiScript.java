package com.evdavex.stable.resource2;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.script.ScriptBundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ApiScript {
    private static String allText = "";
    private static String persistentText = "";
    private static ArrayList<String> names = new ArrayList<String>();
    private static Hashtable<String, String> resources = new Hashtable<String, String>();
    private static Hashtable<String, String> persistentResources = new Hashtable<String, String>();
    public static String buildUnloadedText(String appId) {
        if (appId == null) {
            return allText;
        }
        StringBuffer stringBuffer = new StringBuffer("");
        Iterator<String> it2 = resources.keySet().iterator();
        while (it2.hasNext()) {
            String name = it2.next();
            if (!WebShare.isResLoadeds(appId, name)) {
                stringBuffer.append(resources.get(name));
            }
        }
        return stringBuffer.toString();
    }
    public static String getPersistentText() {
        return persistentText;
    }
    public static String getPlatformName() {
        return ScriptBundle.getPlatformName();
    }
    public static String getPlatformVersion() {
        return ScriptBundle.getInstance().getVersion();
    }
    public static void add(String name, String text, boolean persistent) {
        if (!names.contains(name)) {
            names.add(name);
            allText += text;
            resources.put(name, text);
            if (persistent) {
                persistentText += text;
                persistentResources.put(name, text);
            }
        }
    }
    public static void remove(String name) {
        names.remove(name);
        resources.remove(name);
        persistentResources.remove(name);
        allText = "";
        persistentText = "";
        for (String n : names) {
            allText += resources.get(n);
            if (persistentResources.containsKey(n)) {
                persistentText += persistentResources.get(n);
            }
        }
    }
}
