package com.evdavex.stable.resource;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class ExitTask implements Runnable {

	@Override
	public void run() {
		Process.killProcess(Process.myPid());
	}
}
