/*
 * Lets list cells be built from named template objects until the host reports that it has cells.
 * It does this by overriding holder creation and binding; once isReady is true, both overrides
 * defer to the base adapter. Before that, holders are built by the script template cache and
 * looked up by id. Binding hands each item and position to the template cache and the node's
 * children. When the type cache setting is on, ids for each type are served from a pool that
 * refills itself shortly after it runs dry.
 */
package com.evdavex.stable.listview;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.referer.ModuleContext;

import java.util.ArrayList;
import java.util.HashMap;

public class CachedListAdapter extends ListAdapter {
  /**
   * Maps a type name to a queue of template ids already built by the template cache; only the
   * delayed refill in takeCachedType adds to it, and ids are taken from the front.
   */
  private HashMap<String, ArrayList<String>> cellPool;

  public CachedListAdapter(ModuleContext context, ListComponent host) {
    super(context, host);
    cellPool = new HashMap<>();
  }

  @Override
  protected final void bindItem(ViewHolder holder, int viewType, final int innerPosition) {
    if (isReady()) {
      super.bindItem(holder, viewType, innerPosition);
    } else {
      final Object item = getItem(innerPosition);
      final String typeName = getTypeName(viewType);
      // Passes the holder's template id, the type name, the item and its position to the template
      // cache, then has the node apply that position to its children; the cast expects itemView to
      // be a ComponentNode.
      getTemplateCache().setProperty(holder.typeName, typeName, item, innerPosition);
      ((ComponentNode) holder.itemView).applyToChildren(innerPosition);
      // Only the height is set here whatever the orientation; getItemSize has already chosen
      // itemWidth or itemHeight, and its -2 default leaves the size alone.
      int size = getItemSize(item);
      if (size >= 0) {
        holder.itemView.getLayoutParams().height = size;
      }
    }
  }

  @Override
  protected final ViewHolder createPlainHolder(ViewGroup parent, int viewType) {
    if (isReady()) {
      return super.createPlainHolder(parent, viewType);
    } else {
      // Holders are made per view type, not per position, so the first item serves as the data the
      // template is built from; this needs at least one item.
      Object item = getItem(0);
      final String typeName = getTypeName(viewType);
      String modelId = null;
      if (ListSettings.isTypeCacheEnabled()) {
        modelId = takeCachedType(typeName, item);
      }
      if (modelId == null) {
        modelId = getTemplateCache().invokeWithValue(typeName, item, -1);
      }
      // A null id falls back to an empty CellView; if the name finds no view, wrapView still
      // returns a holder around a fresh CellView.
      View view = modelId != null ? findViewByName(modelId) : new CellView(context);
      return wrapView(view, modelId);
    }
  }

  private String takeCachedType(final String typeName, final Object item) {
    ArrayList<String> builds = cellPool.get(typeName);
    if (builds == null) {
      builds = new ArrayList<>();
      cellPool.put(typeName, builds);
    }

    // An empty pool returns null so the caller builds at once, and posts a refill of six ids 250
    // ms later; each call that finds the pool empty posts its own refill, and the list stays in
    // the map so the refill can find it.
    if (builds.size() == 0) {
      Runnable mayCallback = new Runnable() {
        @Override
        public void run() {
          ArrayList<String> result = cellPool.get(typeName);
          for (int i = 0; i < 6; i++) {
            result.add(getTemplateCache().invokeWithValue(typeName, item, -1));
          }
        }
      };
      context.postDelayed(mayCallback, 250L);
      return null;
    } else {
      // Hands out the oldest prebuilt id; each id is used only once.
      return builds.remove(0);
    }
  }
}
