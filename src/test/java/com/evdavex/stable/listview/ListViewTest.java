package com.evdavex.stable.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 300x200 list-view "lv" (type, props) with a header, a footer and a 50 px cell template. */
  private NativePageRun open(String type, String props) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var lv = {itemclick: function (e) { got.push('click:' + e.index); },\n"
            + "  itemlongclick: function (e) { got.push('long:' + e.index); },\n"
            + "  scroll: function (e) { got.push('scroll:' + e.detail.scrollTop); }};\n"
            + "function add(name, type, parent, props) {\n"
            + "  props.id = name;\n"
            + "  avm.E(name, 'create', {type: type, props: props});\n"
            + "  avm.E(name, 'update', {parent: parent});\n"
            + "}\n"
            + "add('lv', '" + type + "', 'root-view', {" + props + "});\n"
            + "add('head', 'list-header', 'lv', {style: 'height:30px'});\n"
            + "add('headText', 'text', 'head', {text: 'top'});\n"
            + "avm.E('cell', 'create', {type: 'cell', props: {id: 'cell', style: 'height:50px'}});\n"
            + "avm.E('cell', 'update', {parent: 'lv', elements: {type: 'cell', id: 'cell', attributes: {style: 'height:50px'},\n"
            + "  children: [{type: 'text', id: 'name', attributes: {text: '$bind:name'}}]}});\n"
            + "add('foot', 'list-footer', 'lv', {style: 'height:30px'});\n"
            + "add('footText', 'text', 'foot', {text: 'end'});\n"
            + "Object.keys(lv).forEach(function (e) { avm.E('lv', 'addEvent', {name: e}); });\n"
            + "function items(from, n) {\n"
            + "  var list = [];\n"
            + "  for (var i = from; i < from + n; i++) list.push({name: 'n' + i});\n"
            + "  return list;\n"
            + "}\n"
            + "function call(method, args) { avm.E('lv', 'invoke', {method: method, args: args}); }\n");
    NativePageInput.layout(app);
    return app;
  }

  /** The texts of the rows laid out, in order. */
  private static String rows(NativePageRun app) {
    NativePageInput.layout(app);
    RecyclerView list = ((ListComponent) app.view("lv")).getRecyclerView();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.append(rows.length() > 0 ? " " : "").append(text(list.getChildAt(i)));
    }
    return rows.toString();
  }

  private static String text(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
      return text(((ViewGroup) view).getChildAt(0));
    }
    return "?";
  }

  private static String data(NativePageRun app) {
    ListAdapter adapter = ((ListComponent) app.view("lv")).getListLayout();
    StringBuilder names = new StringBuilder();
    for (int i = 0; i < adapter.getDataCount(); i++) {
      names.append(names.length() > 0 ? " " : "").append(((java.util.Map<?, ?>) adapter.getItem(i)).get("name"));
    }
    return names.toString();
  }

  @Test
  public void loadedItemsShowInCellsScrollAndAnswerClicks() throws Exception {
    NativePageRun app = open("list-view", "style: 'width:300px;height:200px'");
    app.eval("call('load', {data: items(0, 10)})");
    assertEquals("top n0 n1 n2 n3", rows(app));
    ListComponent lv = app.view("lv");
    // A drag (and the fling it ends in) reports the offsets scrolled.
    NativePageInput.drag(lv.getRecyclerView(), 150, 150, 0, -100, true);
    assertEquals("n2 n3 n4 n5 n6", rows(app));
    assertTrue(app.eval("got.join(' ')").toString().matches("scroll:0 scroll:10 scroll:20 .* scroll:165"));
    app.eval("got = []");
    RecyclerView list = lv.getRecyclerView();
    list.getChildAt(1).performClick();
    list.getChildAt(1).performLongClick();
    assertEquals("click:3 long:3", app.eval("got.join(' ')"));
  }

  @Test
  public void insertDeleteAndUpdateChangeTheItems() throws Exception {
    NativePageRun app = open("list-view", "style: 'width:300px;height:200px'");
    app.eval("call('load', {data: items(0, 6)})");
    app.eval("call('insert', {data: items(6, 1)})");
    app.eval("call('insert', {index: 1, data: items(20, 2)})");
    assertEquals("n0 n20 n21 n1 n2 n3 n4 n5 n6", data(app));
    app.eval("call('delete', {index: 0, count: 2})");
    app.eval("call('delete', {indexs: [0, 2]})");
    app.eval("call('delete', {index: 1})");
    app.eval("call('update', {index: 0, item: {name: 'changed'}})");
    assertEquals("changed n4 n5 n6", data(app));
    app.eval("call('delete', {index: 9})");
    assertEquals("changed n4 n5 n6", data(app));
    app.eval("call('scrollTo', {position: 'upper', animated: false})");
    assertEquals("top changed n4 n5 n6", rows(app));
  }

  @Test
  public void scrollToAnIndexAlignsItsRow() throws Exception {
    NativePageRun app = open("list-view", "style: 'width:300px;height:200px'");
    app.eval("call('load', {data: items(0, 20)})");
    ListComponent lv = app.view("lv");
    app.eval("call('scrollTo', {index: 6, behavior: 'top'})");
    assertEquals("n5 n6 n7 n8 n9", rows(app));
    assertEquals(ListComponent.DEFAULT_MARGIN, lv.getChildView(7).getTop());
    app.eval("call('scrollTo', {index: 12, behavior: 'bottom'})");
    assertEquals("n8 n9 n10 n11 n12", rows(app));
    app.eval("call('reveal', {index: 1})");
    NativePageInput.frames(app, 1000);
    assertEquals("top n0 n1 n2 n3", rows(app));
  }
}
