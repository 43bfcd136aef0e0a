package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

/**
 * Takes the result of an activity started for a page (file chooser, camera...).
 */
public interface ActivityResult {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
