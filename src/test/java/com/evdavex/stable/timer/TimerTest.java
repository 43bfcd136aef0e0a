package com.evdavex.stable.timer;

import static org.junit.Assert.assertEquals;

import com.evdavex.stable.NativePageRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void delayedAndRepeatingCallsUntilCancelledOrDisposed() throws Exception {
    NativePageRun page = NativePageRun.open(folder.getRoot(),
        "var once = {n: 0, run: function () { this.n++; }};\n"
            + "var every = {n: 0, run: function () { this.n++; }};\n"
            + "avm.E('once', 'create', {type: '$timer', props: {delay: 100}});\n"
            + "avm.E('every', 'create', {type: '$timer', props: {delay: 50, repeat: true}});\n"
            + "avm.E('once', 'addEvent', {name: 'run'});\n"
            + "avm.E('every', 'addEvent', {name: 'run'});\n");
    page.eval("avm.E('once', 'invoke', {method: 'start'}); avm.E('every', 'invoke', {method: 'start'})");
    page.idle(99);
    assertEquals("0 1", page.eval("once.n + ' ' + every.n"));
    page.idle(1);
    page.idle(101);
    assertEquals("1 4", page.eval("once.n + ' ' + every.n"));
    page.eval("avm.E('every', 'invoke', {method: 'cancel'})");
    page.idle(200);
    assertEquals("1 4", page.eval("once.n + ' ' + every.n"));
    page.eval("avm.E('every', 'invoke', {method: 'start'}); avm.E('every', 'remove', {})");
    page.idle(200);
    assertEquals("1 4", page.eval("once.n + ' ' + every.n"));
  }
}
