/*
 * Reads and writes plain clipboard text through one shared instance. The system clipboard service
 * is fetched lazily on first use, and the lookup is tried again on later calls while it is still
 * missing.
 */
package com.evdavex.stable.device2;

import android.content.ClipboardManager;
import android.content.Context;

import com.evdavex.stable.device.SystemServices;

/**
 * 对系统剪切板操作
 */
public class ClipboardHelper {

    private Context appContext;
    private static ClipboardHelper instance;

    private android.content.ClipboardManager clipboard;
    
    /**
     * Only the first caller's context is kept, as its application context.
     */
    public final static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }
        return instance;
    }

    private ClipboardHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public String getText() {
        this.ensureClipboard();
        // An empty string, not null, is returned when the clipboard is unavailable, holds no text,
        // or throws.
        String text = "";
        if (clipboard != null) {
            try{
                CharSequence cs = clipboard.getText();
                if (cs != null) {
                    text = cs.toString();
                }
            }catch(Exception e){
            }
        }
        return text;
    }
    
    public boolean setText(String text) {
        this.ensureClipboard();
        if (clipboard != null) {
            try{
                clipboard.setText(text);
            }catch (Exception e) {
                // Returns false only when the clipboard call itself throws.
                return false;
            }
        }
        return true;
    }

    private void ensureClipboard() {
        if (clipboard == null) {
            try{
                clipboard = SystemServices.getClipboardManager(appContext);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
