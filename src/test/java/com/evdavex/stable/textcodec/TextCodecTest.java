package com.evdavex.stable.textcodec;

import static org.junit.Assert.assertEquals;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCodecTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void textGoesToBytesAndBackInTheGivenCharset() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "function call(codec, method, arg) { return avm.E(codec, 'invoke', {method: method, args: arg}); }\n"
            + "avm.E('utf8', 'create', {type: '$textcodec', props: {}});\n"
            + "avm.E('utf16', 'create', {type: '$textcodec', props: {encoding: 'UTF-16LE'}});\n"
            + "function bytes(codec, text) { return [].slice.call(new Uint8Array(call(codec, 'encode', text))).join('.'); }\n");
    assertEquals("104.195.169 104.0.233.0", page.eval("bytes('utf8', 'h\\u00e9') + ' ' + bytes('utf16', 'h\\u00e9')"));
    assertEquals("h\u00e9 h\u00e9 utf-16le", page.eval(
        "call('utf8', 'decode', new Uint8Array([104, 195, 169]).buffer) + ' '"
            + " + call('utf16', 'decode', new Uint8Array([104, 0, 233, 0])) + ' '"
            + " + avm.E('utf16', 'read', {name: 'encoding'})"));
  }
}
