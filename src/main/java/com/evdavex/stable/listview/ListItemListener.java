/*
 * Forwards item clicks and long clicks on the list to script as itemclick and itemlongclick events
 * carrying the row index. The script object is looked up once from the context's object store for
 * this list, and one map is reused for every event.
 */
package com.evdavex.stable.listview;

import android.view.View;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

import java.util.HashMap;
import java.util.Map;

public class ListItemListener implements ItemListener {
    private final Map<String, Object> eventData = new HashMap<>();
    private ScriptObject emitter;
    private ModuleContext context;
    private final ListComponent listComp;

    public ListItemListener(ModuleContext context, ListComponent component) {
        this.context = context;
        this.listComp = component;
        this.emitter = context.getObjectStore().typeOf(this.listComp);
    }


    @Override
    public void onItemClick(View parent, View view, int position) {
        // Cleared first so no key from the previous event carries into this one.
        this.eventData.clear();
        this.eventData.put("index", position);
        this.emitter.invokeFunction("itemclick", this.eventData);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        this.eventData.clear();
        this.eventData.put("index", position);
        this.emitter.invokeFunction("itemlongclick", this.eventData);
    }
}
