/*
 * Adapts data to a RecyclerView by placing headers, then data items, then footers in one adapter
 * position space, and converts between adapter positions and data indices by the header count.
 * Headers and footers get view types that encode their own adapter position. Each data item gets a
 * type id hashed from the name it holds under the host's cell-type key, and typeNames remembers
 * each id's name. Holders get layout params sized from flex styles or per-item
 * itemHeight/itemWidth, plus click listeners that report data indices. Insert, delete, update and
 * refresh validate indices against the data and log a script error rather than throwing.
 */
package com.evdavex.stable.listview;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.layout2.FlexContainer;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
  /**
   * Type id for items without a named type; the same hash seeds typeNames and CellView's default
   * id.
   */
  static final int defaultTypeId = StringUtils.hashOf("cell");
  private final ListComponent host;
  protected final ModuleContext context;
  private final List<ItemEntry> headers;
  private final List<ItemEntry> footers;
  /**
   * Maps a hashed type id back to its name; entries are added as resolveTypeId meets new names, so
   * a name is known only after getItemViewType has seen an item of that type.
   */
  private final SparseArray<String> typeNames;

  /**
   * The adapter keeps a reference to the first list it is given and later copies into it, so it
   * may be mutating the caller's own list.
   */
  private List items;
  private ScriptObject templateCache;
  private ItemListener itemListener;

  public ListAdapter(ModuleContext context, ListComponent host) {
    this.host = host;
    this.context = context;
    headers = new ArrayList<>();
    footers = new ArrayList<>();
    typeNames = new SparseArray<>();
    typeNames.append(defaultTypeId, "cell");
  }

  private boolean isValidIndex(int position) {
    return position >= 0 && position < getDataCount();
  }

  private boolean removeItem(int position) {
    if (isValidIndex(position)) {
      items.remove(position);
      return true;
    }
    logInvalidIndex("delete()", position);
    return false;
  }

  @Override
  public final int getItemCount() {
    // Positions run headers, data, then footers; e.g. 2 headers, 5 items and 1 footer give 8
    // positions, with data at 2..6 and the footer at 7.
    return getDataCount() + getFooterCount() + getHeaderCount();
  }

  @Override
  public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Header and footer types are decoded back to their stored views; only data types build new
    // cells.
    if (ViewTypeCodes.isSpecialType(viewType)) {
      return createHeaderFooterHolder(viewType);
    } else {
      return createPlainHolder(parent, viewType);
    }
  }

  protected ViewHolder createPlainHolder(ViewGroup parent, int viewType) {
    return wrapView(host.createCell(viewType), null);
  }

  public final void removeItems(int start, int count) {
    if (!isValidIndex(start)) {
      logInvalidIndex("delete()", start);
      return;
    }
    // A zero or negative count removes only the item at start and reports one removal.
    if (count <= 0) {
      if (!removeItem(start)) return;
      count = 1;
    } else {
      int lastIndexPlus = getDataCount();
      List<Integer> removed = new ArrayList<>();
      // Clamps the end to the data size; e.g. start 3, count 10 with 5 items removes indices 3 and
      // 4.
      int end = start + count < lastIndexPlus ? start + count : lastIndexPlus;

      for (int position = start; position < end; position++) {
        removed.add(position);
      }

      removePositions(removed);
    }

    // The range notice is shifted by the header count into adapter positions, and a full refresh
    // follows it.
    notifyItemRangeRemoved(getHeaderCount() + start, count);
    notifyDataSetChanged();
  }

  public final int getDataCount() {
    return items != null ? items.size() : 0;
  }

  public final int getFooterCount() {
    return footers.size();
  }

  public final int getHeaderCount() {
    return headers.size();
  }

  protected final boolean isFooterPosition(int pos) {
    // Positions at or past headers plus data belong to footers.
    return pos >= getHeaderCount() + getDataCount();
  }

  protected final boolean isHeaderPosition(int pos) {
    return pos < getHeaderCount();
  }

  protected final int getViewType(int outterPosition) {
    if (isHeaderPosition(outterPosition) || isFooterPosition(outterPosition)) {
      // Encoding the position itself gives each header and footer its own view type, which
      // createHeaderFooterHolder decodes to find the view.
      return ViewTypeCodes.encodeType(outterPosition);
    } else {
      return resolveTypeId(outterPosition - getHeaderCount());
    }
  }

  protected final ViewHolder createHeaderFooterHolder(int type) {
    int innerPosition = ViewTypeCodes.decodeIndex(type);
    if (isHeaderPosition(innerPosition)) {
      return new ViewHolder(headers.get(innerPosition).view, null);
    } else {
      // The decoded value is an adapter position, so footers subtract headers and data; e.g. 2
      // headers, 5 items and position 7 give footer index 0.
      innerPosition -= getHeaderCount() + getDataCount();
      return new ViewHolder(footers.get(innerPosition).view, null);
    }
  }

  protected final Object getItem(int position) {
    return items.get(position);
  }

  protected final ScriptObject getTemplateCache() {
    if (templateCache == null) {
      // Looked up once from the object store by host and kept for the adapter's life.
      templateCache = context.getObjectStore().typeOf(host);
    }
    return templateCache;
  }

  protected final boolean isReady() {
    return host.hasCells();
  }

  protected boolean isHorizontal() {
    // Returns host.isIdle(); every sizing path here treats true as horizontal, switching to widths
    // and itemWidth.
    return host.isIdle();
  }

  /**
   * Objects are collected first and removed by value afterwards, so earlier removals cannot shift
   * later indices mid-loop; removeAll drops every element equal to a collected one.
   */
  private void removePositions(List<Integer> positions) {
    List removedObjs = new ArrayList();
    for (Integer pos : positions) {
      if (pos == null) {
        continue;
      }
      if (isValidIndex(pos)) {
        removedObjs.add(items.get(pos));
      } else {
        logInvalidIndex("delete()", pos);
      }
    }
    items.removeAll(removedObjs);
  }

  @Override
  public final void onBindViewHolder(ViewHolder holder, int outterPosition) {
    int type = getItemViewType(outterPosition);
    // Headers and footers keep their own views and are never bound.
    if (ViewTypeCodes.isSpecialType(type)) {
      return;
    }
    // Converts the adapter position to a data index; e.g. with 2 headers, position 4 binds item 2.
    int innerPosition = outterPosition - getHeaderCount();
    bindItem(holder, type, innerPosition);
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder != null && holder.isBound()) {
      holder.unbind();
    }
  }

  protected final int resolveTypeId(int position) {
    String key = getTypeKey();
    // With no type key configured, every item shares the default type.
    if (StringUtils.isEmpty(key)) return defaultTypeId;

    Object data = getItem(position);
    // Non-map items, and maps without a name under the key, fall back to the default type; found
    // names are recorded so getTypeName can recover them from the id.
    if (data instanceof JsonMap) {
      String typeName = ((JsonMap) data).getString(key);
      if (!StringUtils.isEmpty(typeName)) {
        int id = StringUtils.hashOf(typeName);
        typeNames.append(id, typeName);
        return id;
      }
    }
    return defaultTypeId;
  }

  @Override
  public final long getItemId(int position) {
    // The id is the adapter position, so an item's id changes when items before it are inserted or
    // removed.
    return position;
  }

  @Override
  public final int getItemViewType(int position) {
    return getViewType(position);
  }

  protected final int resolveWidth(View view, boolean override) {
    int width = ViewGroup.LayoutParams.MATCH_PARENT;
    LayoutNode layoutNode = FlexContainer.asFlexItem(view);
    if (layoutNode != null) {
      width = layoutNode.getStyleWidth();
    }

    // A negative style width is replaced by the host's match-parent size only when override is
    // set; item holders pass true, headers and footers pass false.
    if (width < 0 && override) {
      width = host.getMatchParentSize();
    }

    // Any width still negative becomes MATCH_PARENT.
    return width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
  }

  protected void bindItem(ViewHolder holder, int viewType, int innerPosition) {
    Object item = getItem(innerPosition);
    CellView target = (CellView) holder.itemView;
    // The cell binds its own content from the data index and item; size is applied afterwards
    // along the scroll axis only.
    target.applyProperty(innerPosition, item);
    int size = getItemSize(item);
    // A negative size keeps the layout size chosen when the holder was made.
    if (size >= 0) {
      if (isHorizontal()) {
        target.getLayoutParams().width = size;
      } else {
        target.getLayoutParams().height = size;
      }
    }
  }

  public final void removeHeader(View headerView) {
    // Matches by identity and removes only the first entry holding this view.
    int headerIndex = -1;
    int size = headers.size();
    for (int i = 0; i < size; i++) {
      if (headerView == headers.get(i).view) {
        headerIndex = i;
        break;
      }
    }

    if (headerIndex >= 0) {
      headers.remove(headerIndex);
      notifyDataSetChanged();
    }
  }

  protected final ViewHolder wrapView(View view, String typeName) {
    // A null view still yields a holder around a fresh CellView, with no layout params or click
    // listeners set here.
    if (view != null) {
      view.setFocusable(false);
      RecyclerView.LayoutParams lp;
      // Vertical lists fill the width and size the height; horizontal lists size the width and
      // fill the height.
      if (!isHorizontal()) {
        int height = resolveHeight(view, true);
        lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      } else {
        int width = resolveWidth(view, true);
        lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      }
      view.setLayoutParams(lp);
      ViewHolder holder = new ViewHolder(view, typeName);
      attachClickListeners(holder);
      return holder;
    } else {
      return new ViewHolder(new CellView(context), null);
    }
  }

  protected final String getTypeKey() {
    return host.getCellType();
  }

  protected final String getTypeName(int typeId) {
    return typeNames.get(typeId);
  }

  public final void removeItemsAt(List<Integer> positions) {
    if (positions != null) {
      // Several positions go through removePositions and a full refresh; a single position gets an
      // item-removed notice at its adapter position first.
      if (positions.size() > 1) {
        removePositions(positions);
        notifyDataSetChanged();
        return;
      } else {
        Integer pos = positions.get(0);
        if (pos != null) {
          int position = pos;
          if (removeItem(position)) {
            notifyItemRemoved(position + getHeaderCount());
            notifyDataSetChanged();
          }
        }
      }
    }
  }

  private final void attachClickListeners(ViewHolder holder) {
    View target = holder.itemView;
    // Captured once per holder, so setItemListener only affects holders created after it is
    // called.
    ItemListener listener = itemListener;

    // Listeners are set only when the view has none, so a view wrapped again keeps its first
    // listeners.
    if (!target.hasOnClickListeners()) {
      target.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // The index of the item in the data, as load/insert/delete/update take it.
            int position = holder.getAdapterPosition() - getHeaderCount();
            listener.onItemClick(target, null, position);
          }
        }
      });
    }
    if (!target.isLongClickable()) {
      target.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (listener != null) {
            int position = holder.getAdapterPosition() - getHeaderCount();
            listener.onItemLongClick(target, position);
          }
          // Returning false leaves the long press unconsumed.
          return false;
        }
      });
    }
  }

  protected final int resolveHeight(View view, boolean override) {
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    LayoutNode layoutNode = FlexContainer.asFlexItem(view);
    if (layoutNode != null) {
      height = layoutNode.getStyleHeight();
    }

    // Same rule as resolveWidth: only item holders take the host's match-parent size for a
    // negative style height.
    if (height < 0 && override) {
      height = host.getMatchParentSize();
    }

    // Heights still unresolved wrap their content.
    return height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
  }

  /**
   * Reads itemWidth when horizontal and itemHeight otherwise, converted to pixels and truncated;
   * the -2 returned for a missing value or a non-map item equals WRAP_CONTENT, and callers treat
   * any negative as leave the size alone.
   */
  protected final int getItemSize(Object data) {
    if (data instanceof JsonMap) {
      String key;
      if (isHorizontal()) {
        key = "itemWidth";
      } else {
        key = "itemHeight";
      }
      Float size = ((JsonMap) data).getFloat(key);
      if (size != null) {
        return (int) StyleResolver.floatToPx(size);
      }
    }
    return -2;
  }

  public final void setItemListener(ItemListener itemListener) {
    this.itemListener = itemListener;
  }

  private boolean isSameHeader(View header, int oldIndex) {
    if (oldIndex >= 0 && oldIndex < headers.size()) {
      ItemEntry oldVE = headers.get(oldIndex);
      if (oldVE != null && header == oldVE.view) {
        return true;
      }
    }
    return false;
  }

  public final void addHeader(HeaderCell headerView, int oldIndex) {
    // Re-adding the same view at its current index does nothing; a valid oldIndex replaces that
    // slot, and any other index appends.
    if (isSameHeader(headerView, oldIndex)) {
      return;
    }
    headerView.setFocusable(false);
    RecyclerView.LayoutParams lp;
    if (!isHorizontal()) {
      int height = resolveHeight(headerView, false);
      lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    } else {
      int width = resolveWidth(headerView, false);
      lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    headerView.setLayoutParams(lp);
    ItemEntry he = new ItemEntry(headerView);

    if (oldIndex >= 0 && oldIndex < headers.size()) {
      headers.set(oldIndex, he);
    } else {
      headers.add(he);
    }

    notifyDataSetChanged();
  }

  public final void addFooter(FooterCell footerView, int oldIndex) {
    // Same slot rules as addHeader, applied to the footer list.
    if (isSameFooter(footerView, oldIndex)) {
      return;
    }
    footerView.setFocusable(false);
    RecyclerView.LayoutParams lp;
    if (!isHorizontal()) {
      int height = resolveHeight(footerView, false);
      lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    } else {
      int width = resolveWidth(footerView, false);
      lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    footerView.setLayoutParams(lp);
    ItemEntry he = new ItemEntry(footerView);

    if (oldIndex >= 0 && oldIndex < footers.size()) {
      footers.set(oldIndex, he);
    } else {
      footers.add(he);
    }

    notifyDataSetChanged();
  }

  public final void removeFooter(View footerView) {
    int idx = -1;
    int size = footers.size();
    for (int i = 0; i < size; i++) {
      if (footerView == footers.get(i).view) {
        idx = i;
        break;
      }
    }

    if (idx >= 0) {
      footers.remove(idx);
      notifyDataSetChanged();
    }
  }

  private boolean isSameFooter(View footer, int oldIndex) {
    if (oldIndex >= 0 && oldIndex < footers.size()) {
      ItemEntry oldVE = footers.get(oldIndex);
      if (oldVE != null && footer == oldVE.view) {
        return true;
      }
    }
    return false;
  }


  public final void setItems(List newItems) {
    // Once a list is held, a different list is copied into it instead of replacing the reference;
    // passing the held list again only refreshes.
    if (items != null && items != newItems) {
      items.clear();
      items.addAll(newItems);
    } else {
      items = newItems;
    }
    notifyDataSetChanged();
  }

  @SuppressWarnings("unchecked")
  public final void insertItems(int start, List newItems) {
    if (newItems == null || newItems.size() == 0) {
      return;
    }
    int size = newItems.size();
    // MIN_VALUE marks offset, anchor index and scroll target as unset; a start of MIN_VALUE means
    // append.
    int offset = Integer.MIN_VALUE;
    int alignTo = 0;
    int alignToIndex = Integer.MIN_VALUE;
    int diff = Integer.MIN_VALUE;
    // With no list yet, the new list is adopted as is and only a full refresh follows, with no
    // scroll.
    if (items == null) {
      items = newItems;
    } else {
      int headerCount = getHeaderCount();
      if (start > Integer.MIN_VALUE) {
        if (start < 0 || start > getDataCount()) {
          logInvalidIndex("insert()", start);
          return;
        }
        items.addAll(start, newItems);
        // e.g. 1 header, inserting 2 items at data index 3: the range starts at adapter position
        // 4, the scroll target is 6, and the offset is the height of the view at position 3.
        alignToIndex = start + headerCount;
        diff = start + size + headerCount;
        View preView = host.getChildView(start + headerCount - 1);
        if (preView != null) {
          offset = preView.getHeight();
        }
        alignTo = Gravity.TOP;
      } else {
        alignTo = Gravity.BOTTOM;
        items.addAll(newItems);
        // Appends anchor at the first new item's adapter position; e.g. 1 header, 5 items plus 2
        // appended gives 7 - 2 + 1 = 6. The scroll target stays unset, so appends never scroll.
        alignToIndex = getDataCount() - size + headerCount;
      }
    }

    if (alignToIndex != Integer.MIN_VALUE) {
      // With overlap enabled the inserted range is also marked changed, and the scroll below is
      // skipped.
      if (host.isOverlapEnabled()) {
        notifyItemRangeInserted(alignToIndex, size);
        notifyItemRangeChanged(alignToIndex, size);
      } else {
        notifyItemRangeInserted(alignToIndex, size);
      }
      // Only positional inserts add a full refresh after the range notice.
      if (alignTo == Gravity.TOP) {
        notifyDataSetChanged();
      }
    } else {
      notifyDataSetChanged();
    }
    if (diff != Integer.MIN_VALUE && !host.isOverlapEnabled()) {
      host.scrollToIndexAligned(diff, alignTo, offset, true);
    }
  }

  public final void updateItem(int position, Object newItem) {
    if (isValidIndex(position)) {
      items.set(position, newItem);
      notifyDataSetChanged();
    } else {
      logInvalidIndex("update()", position);
    }
  }

  public final void refreshItems(int start, int count) {
    if (isValidIndex(start)) {
      // Only start is validated; the range starts at its adapter position.
      notifyItemRangeChanged(start + getHeaderCount(), count);
      return;
    }
    logInvalidIndex("refresh()", start);
  }

  private void logInvalidIndex(String method, int target) {
    // Names the operation, e.g. "list-view.delete() aborted, invalid index 9, size is 5".
    context.getLogger().onError(ScriptError.fromMessage("list-view."+method
        +" aborted, invalid index "+target+", size is "+getDataCount()));
  }

  protected final View findViewByName(String name) {
    return context.getObjectStore().getObject(name, View.class);
  }
}
