package com.evdavex.stable.data;

/**
 * Arguments read through a layout bound with bindLayout.
 */
public interface DataView extends Arguments {

    DataView bindLayout(FlushDataView.DataLayout layout, DataView prevView);

    @Override
    default Arguments read(ArgumentData.Layout2 layout, Arguments previous) {
        return bindLayout((FlushDataView.DataLayout) layout, (DataView) previous);
    }
}
