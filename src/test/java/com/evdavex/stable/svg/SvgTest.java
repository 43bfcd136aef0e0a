package com.evdavex.stable.svg;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.image3.NetworkImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The image an image component of the page shows for an SVG file with these root attributes. */
  private Bitmap render(String rootAttributes) throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "avm.E('pic', 'create', {type: 'image', props: {id: 'pic', src: 'pic.svg', style: 'width:40px;height:40px'}});\n"
            + "avm.E('pic', 'update', {parent: 'root-view'});\n",
        "pic.svg", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 20 10' " + rootAttributes + ">"
            + "<rect width='10' height='10' fill='#ff0000'/><circle cx='15' cy='5' r='4' fill='#0000ff'/></svg>");
    NativePageInput.layout(app);
    return ((NetworkImageView) app.view("pic")).getBitmap();
  }

  @Test
  public void aDocumentIsRenderedIntoItsViewBoxKeepingItsAspectRatio() throws Exception {
    // viewBox 20x10 in 40x40: scaled by 2 and centred, 10 px free above and below.
    Bitmap bitmap = render("width='40' height='40'");
    assertEquals(40, bitmap.getWidth());
    assertEquals(40, bitmap.getHeight());
    assertEquals(0, bitmap.getPixel(10, 5));
    assertEquals(Color.RED, bitmap.getPixel(10, 20));
    assertEquals(Color.BLUE, bitmap.getPixel(30, 20));
    assertEquals(0, bitmap.getPixel(10, 35));
  }

  @Test
  public void preserveAspectRatioStretchesOrSlicesAndTheViewBoxGivesAMissingSize() throws Exception {
    Bitmap bitmap = render("width='40' height='40' preserveAspectRatio='none'");
    assertEquals(Color.RED, bitmap.getPixel(10, 5));
    assertEquals(Color.RED, bitmap.getPixel(10, 35));
    assertEquals(Color.BLUE, bitmap.getPixel(30, 20));
    // Sliced: scaled by 4 from the top left, so the red square covers 40x40.
    bitmap = render("width='40' height='40' preserveAspectRatio='xMinYMin slice'");
    assertEquals(Color.RED, bitmap.getPixel(30, 35));
    bitmap = render("");
    assertEquals(20, bitmap.getWidth());
    assertEquals(10, bitmap.getHeight());
  }

  @Test
  public void aFileWithNoSvgRootFiresTheErrorEvent() throws Exception {
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = '';\n"
            + "avm.E('pic', 'create', {type: 'image', props: {id: 'pic', src: 'pic.svg', style: 'width:40px;height:40px'}});\n"
            + "avm.E('pic', 'addEvent', {name: 'error'});\n"
            + "var pic = {error: function (e) { got += 'error'; }};\n"
            + "avm.E('pic', 'update', {parent: 'root-view'});\n",
        "pic.svg", "<html><body/></html>");
    NativePageInput.layout(app);
    assertEquals("error", app.eval("got"));
  }
}
