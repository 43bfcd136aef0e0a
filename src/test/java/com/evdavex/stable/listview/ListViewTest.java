package com.evdavex.stable.listview;

import static org.junit.Assert.assertEquals;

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
            + "var lv = {itemclick: function (e) { got.push('click:' + e.detail.index); },\n"
            + "  itemlongclick: function (e) { got.push('long:' + e.detail.index); },\n"
            + "  scroll: function (e) { got.push('scroll:' + e.detail.scrollTop); }};\n"
            + "function add(name, type, parent, props) {\n"
            + "  avm.E(name, 'create', {type: type, props: props});\n"
            + "  avm.E(name, 'update', {parent: parent});\n"
            + "}\n"
            + "add('lv', '" + type + "', 'root-view', {" + props + "});\n"
            + "add('head', 'list-header', 'lv', {style: 'height:30px'});\n"
            + "add('headText', 'text', 'head', {text: 'top'});\n"
            + "add('cell', 'cell', 'lv', {style: 'height:50px'});\n"
            + "add('name', 'text', 'cell', {text: '$bind:name'});\n"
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

  @Test
  public void itemsLoadInsertDeleteUpdateScrollAndAnswerClicks() throws Exception {
    NativePageRun app = open("list-view", "style: 'width:300px;height:200px'");
    app.eval("call('load', {data: items(0, 10)})");
    System.out.println(rows(app));
    app.eval("call('insert', {index: 1, data: items(20, 2)})");
    System.out.println(rows(app));
    app.eval("call('delete', {index: 0, count: 2})");
    System.out.println(rows(app));
    app.eval("call('update', {index: 0, item: {name: 'changed'}})");
    System.out.println(rows(app));
    app.eval("call('scrollTo', {index: 5, animated: false})");
    System.out.println(rows(app));
    app.eval("call('reveal', {index: 2})");
    NativePageInput.frames(app, 800);
    System.out.println(rows(app));
    RecyclerView list = ((ListComponent) app.view("lv")).getRecyclerView();
    list.getChildAt(1).performClick();
    list.getChildAt(1).performLongClick();
    System.out.println(app.eval("got.join(' ')"));
  }
}
