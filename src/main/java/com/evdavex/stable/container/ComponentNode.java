/*
 * A layout node that holds a JSON attribute map and a flat list of views registered through
 * addChild. serialize gathers the tagged view params of the node and of each registered child into
 * one StateMap and caches the resulting string. findViewByTag matches a tag's hash code against
 * view ids. applyProperty binds a data object to the node and then pushes the item index to it and
 * its children.
 */
package com.evdavex.stable.container;

import android.view.View;

import com.evdavex.stable.json.AttributeException;
import com.evdavex.stable.json.AttributeWriter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.traversal.ViewTraversal;
import com.evdavex.stable.script.StateMap;
import com.evdavex.stable.view.NamedParams;
import com.evdavex.stable.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ComponentNode extends HitAreaLayout implements ComponentHost {
  private JsonMap attributes;
  /**
   * Filled only by addChild; serialize and findViewByTag look only at these views, not at deeper
   * descendants.
   */
  private List<View> children = new ArrayList<>(12);
  private String serializedState;

  public ComponentNode(ModuleContext appContext) {
    super(appContext);
  }

  public JsonMap getAttributes() {
    return this.attributes;
  }

  /**
   * Copies each param into a fresh attribute writer and stores it under the view's tag. A param
   * the writer rejects is printed and skipped, and the rest are still copied.
   */
  private void putAttributes(String uniqueTag, NamedParams viewParams, StateMap stateMap) {
    AttributeWriter attr = new StateMap.Attributes();
    for (String name : viewParams.keySet()) {
      String value = viewParams.get(name);
      try {
        attr.put(name, value);
      } catch (AttributeException exception) {
        exception.printStackTrace();
      }
    }
    stateMap.put(uniqueTag, attr);
  }

  // Builds the state of this node and its children once and caches it.
  public final String serialize() {
    if (serializedState != null) {
      return serializedState;
    }
    StateMap stateMap = new StateMap();
    String uniqueTag = ViewUtils.getUniqueTag(this);
    // A view with no unique tag or no params adds nothing to the state.
    if (uniqueTag != null) {
      NamedParams viewParams = ViewUtils.getViewParams(this);
      if (viewParams != null) {
        putAttributes(uniqueTag, viewParams, stateMap);
      }
    }
    for (View child : this.children) {
      String childTag = ViewUtils.getUniqueTag(child);
      if (childTag != null) {
        NamedParams viewParams2 = ViewUtils.getViewParams(child);
        if (viewParams2 != null) {
          putAttributes(childTag, viewParams2, stateMap);
        }
      }
    }
    String state = stateMap.toString();
    this.serializedState = state;
    return state;
  }

  public View createView() {
    return ViewUtils.createViewTree(this.getModuleContext(), null, getAttributes());
  }

  @Override
  public void setAttributes(JsonMap attributes) {
    this.attributes = attributes;
  }

  public final void addChild(View child) {
    this.children.add(child);
  }

  public final View findViewByTag(String tag) {
    // A view matches when its id equals the tag's hash code. This node is checked first, then the
    // registered children in insertion order; the result is null when none match.
    int id = tag.hashCode();
    if (getId() == id) {
      return this;
    }
    for (View child : this.children) {
      if (child.getId() == id) {
        return child;
      }
    }
    return null;
  }

  public void applyProperty(int index, Object data) {
    ViewUtils.bindData(this.getModuleContext(), this, data, index);
    applyToChildren(index);
  }

  /**
   * With no registered children, the index is set on every view found by traversing this node.
   * Otherwise only this node and its registered children get it.
   */
  public final void applyToChildren(final int index) {
    if (this.children.size() == 0) {
      ViewTraversal.traverse(this, new ViewTraversal.ViewVisitor<View>(View.class) {
        @Override
        public void visit(View view) {
          ViewUtils.setViewIndex(view, index);
        }
      });
      return;
    }
    ViewUtils.setViewIndex(this, index);
    for (View child : this.children) {
      ViewUtils.setViewIndex(child, index);
    }
  }
}
