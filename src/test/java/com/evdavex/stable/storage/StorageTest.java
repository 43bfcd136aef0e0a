package com.evdavex.stable.storage;

import static org.junit.Assert.assertEquals;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void localStorageIsSharedAndKeptWhileSessionStorageIsPerObject() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "function call(s, method, args) { return avm.E(s, 'invoke', {method: method, args: args || {}}); }\n"
            + "['local', 'session'].forEach(function (t) {\n"
            + "  avm.E(t, 'create', {type: '$storage', props: {type: t}});\n"
            + "  call(t, 'setItem', {key: 'a', value: t + '1'});\n"
            + "  call(t, 'setItem', {key: 'b', value: 'x'});\n"
            + "  call(t, 'removeItem', {key: 'b'});\n"
            + "});\n"
            + "avm.E('local2', 'create', {type: '$storage', props: {}});\n"
            + "avm.E('session2', 'create', {type: '$storage', props: {type: 'session'}});\n");
    assertEquals("local1 session1 1 a", page.eval(
        "call('local2', 'getItem', {key: 'a'}) + ' ' + call('session', 'getItem', {key: 'a'})"
            + " + ' ' + avm.E('local', 'read', {name: 'length'}) + ' ' + avm.E('local2', 'read', {name: 'keys'})"));
    assertEquals("null", page.eval("String(call('session2', 'getItem', {key: 'a'}))"));
    page.eval("call('local2', 'clear'); call('session', 'clear')");
    assertEquals("0 0", page.eval(
        "avm.E('local', 'read', {name: 'length'}) + ' ' + avm.E('session', 'read', {name: 'length'})"));
  }
}
