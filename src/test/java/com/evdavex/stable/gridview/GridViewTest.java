package com.evdavex.stable.gridview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The grid's cells laid out, as "left,top,width" each. */
  private static String cells(NativePageRun app) {
    NativePageInput.layout(app);
    RecyclerView grid = ((GridViewNode) app.view("gv")).getRecyclerView();
    StringBuilder cells = new StringBuilder();
    for (int i = 0; i < grid.getChildCount(); i++) {
      View cell = grid.getChildAt(i);
      cells.append(i > 0 ? " " : "").append(cell.getLeft() + "," + cell.getTop() + "," + cell.getWidth());
    }
    return cells.toString();
  }

  private NativePageRun open(String props) throws Exception {
    return NativePageRun.open(folder.getRoot(),
        "avm.E('gv', 'create', {type: 'grid-view', props: {id: 'gv', style: 'width:300px;height:200px',\n"
            + props + "}});\n"
            + "avm.E('gv', 'update', {parent: 'root-view'});\n"
            + "avm.E('cell', 'create', {type: 'cell', props: {id: 'cell'}});\n"
            + "avm.E('cell', 'update', {parent: 'gv', elements: {type: 'cell', id: 'cell', attributes: {style: 'height:40px'},\n"
            + "  children: [{type: 'text', id: 'name', attributes: {text: '$bind:name'}}]}});\n"
            + "avm.E('gv', 'invoke', {method: 'load', args: {data: [{name: 'a'}, {name: 'b'}, {name: 'c'}, {name: 'd'}]}});\n");
  }

  @Test
  public void cellsFillTheColumnsWithTheSpacingBetween() throws Exception {
    NativePageRun app = open("'column-count': 3, 'horizontal-spacing': 15, 'vertical-spacing': 10");
    assertEquals("0,0,90 105,0,90 210,0,90 0,50,90", cells(app));
    assertEquals(3, app.eval("avm.E('gv', 'read', {name: 'column-count'})"));
  }

  @Test
  public void aColumnWidthGivesAsManyColumnsAsFit() throws Exception {
    NativePageRun app = open("'column-width': 70, 'horizontal-spacing': 10");
    assertEquals(4, app.eval("avm.E('gv', 'read', {name: 'column-count'})"));
    // Four columns in 300 px, 10 px between them.
    assertEquals("0,0,67 77,0,68 155,0,67 232,0,68", cells(app));
  }

  @Test
  public void aColumnWidthOfZeroKeepsOneColumn() throws Exception {
    NativePageRun app = open("'column-width': 0");
    assertEquals("0,0,300 0,50,300 0,100,300 0,150,300", cells(app));
  }
}
