package com.evdavex.stable.widget2;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image button floating over the app (the debug button), raised with a shadow.
 */
public class ShadowImageView extends ImageView {

	public ShadowImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setElevation(6 * context.getResources().getDisplayMetrics().density);
	}
}
