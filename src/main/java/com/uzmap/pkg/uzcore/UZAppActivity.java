package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;

/**
 * The activity the engine runs in: its content is the engine's windows. It passes the lifecycle,
 * the back key, activity results and permission results on to the engine.
 */
public class UZAppActivity extends Activity {
	private b core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEnv.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
		core = new b(this);
		setContentView(core.getRootView());
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onActivityCreated(this);
		}
	}

	public final b getCore() {
		return core;
	}

	/** The page of a window finished loading (null: the native start page). */
	protected void onPageLoaded(c window) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onResume();
			manager.onActivityResumed(this);
		}
		core.onResume();
		if (core.getTopWindow() != null) {
			core.getTopWindow().getPage().resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onPause();
			manager.onActivityPaused(this);
		}
		core.onPause();
		if (core.getTopWindow() != null) {
			core.getTopWindow().getPage().pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		core.destroy();
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onActivityFinished(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		core.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		if (!core.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		core.onUserInteraction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppEnv.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
		WebviewManager manager = WebviewManager.peekInstance();
		if (manager != null) {
			manager.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (EasyPermission.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		core.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
