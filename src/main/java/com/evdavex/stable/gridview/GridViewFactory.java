/*
 * Registers the grid view under the name "grid-view". It builds a GridViewNode for each element
 * and hands every node the single GridViewParser created with the factory.
 */
package com.evdavex.stable.gridview;

import com.evdavex.stable.listview.ListComponent;
import com.evdavex.stable.listview.ListViewModule;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class GridViewFactory extends ListViewModule {
    private final GridViewParser parser;

    public GridViewFactory(ModuleContext c) {
        super(c);
        parser = new GridViewParser(c);
    }

    /**
     * The node argument is ignored, so all nodes share this parser.
     */
    @Override
    public GridViewParser getAccessor(ListComponent node) {
        return parser;
    }

    @Override
    public ListComponent createView(JsonMap attrs) {
        return new GridViewNode(getHost());
    }

    @Override
    public String getName() {
        return "grid-view";
    }

}
