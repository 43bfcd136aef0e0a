package com.evdavex.stable.listview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a list-view. typeName is the id of the script-built cell it shows, or null for a cell
 * cloned from a template, a header or a footer.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
  final String typeName;

  public ViewHolder(View itemView, String typeName) {
    super(itemView);
    this.typeName = typeName;
  }

  /**
   * Whether the row shows a script-built cell.
   */
  public boolean isBound() {
    return typeName != null;
  }

  /**
   * Called when the row is recycled: a focus it still holds (an input in the cell) is let go, so it
   * does not move with the view to another item.
   */
  public void unbind() {
    itemView.clearFocus();
  }
}
