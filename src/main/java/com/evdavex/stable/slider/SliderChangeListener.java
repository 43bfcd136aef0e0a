/*
 * Turns SeekBar callbacks into script events on the slider: "changing" during user drags and
 * "change" when a touch ends, each carrying the slider's current value. Both stay off until
 * SliderComponent enables them for registered listeners.
 */
package com.evdavex.stable.slider;

import android.widget.SeekBar;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.ModuleContext;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

  private final ModuleContext runtime;
  private boolean changeEnabled;
  private boolean changingEnabled;

  SliderChangeListener(ModuleContext runtime) {
    this.runtime = runtime;
  }

  final void setChangeEnabled(boolean val) {
    this.changeEnabled = val;
  }

  final void setChangingEnabled(boolean val) {
    this.changingEnabled = val;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Programmatic changes such as stepUp or setValue arrive with fromUser false and fire no
    // changing event.
    if (this.changingEnabled && fromUser) {
      EventData event = new EventData();
      event.put("value", ((SliderView)seekBar).getValue());
      this.runtime.getObjectStore()
        .typeOf(seekBar)
        .fireEvent("changing", event);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Fires on every touch release, even when the value did not move.
    if (this.changeEnabled) {
      EventData event = new EventData();
      event.put("value", ((SliderView)seekBar).getValue());
      this.runtime.getObjectStore()
        .typeOf(seekBar)
        .fireEvent("change", event);
    }
  }
}
