/*
 * Turns update events into UI on the host Activity: onEvent, onAction, onStatusChanged and
 * onPatchFinished each lead to a dialog, toast or progress bar. All UI work is posted to the
 * Activity's UI thread. Host supplies the Activity and carries out reboot, exit and silent-finish
 * requests. Patch progress is shown only after the user accepts the update prompt, which sets
 * smartUpdateStarted. One ProgressDialog is shared by patch progress and APK download, and it is
 * created, retitled, updated and dismissed only inside runnables posted to the UI thread.
 */
package com.evdavex.stable.device4;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.IntentUtils;
import com.evdavex.stable.widget.ProgressDialog;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.update2.ActionEvent;
import com.evdavex.stable.update2.DataHandler;
import com.evdavex.stable.update2.EventHandler;
import com.evdavex.stable.update2.UpdateState;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;

public final class SmartUpdateHandler extends DataHandler implements EventHandler {

	/**
	 * Shared by patch progress and APK download; null whenever no dialog is on screen.
	 */
	private ProgressDialog progressDialog;
	final Host host;
	/**
	 * Last progress type seen, so the dialog is retitled only when the type changes; starting at
	 * -1 makes the first report of any other type set a title.
	 */
	private int lastState = -1;
	/**
	 * Set only when the user presses the positive button in the update prompt; until then, status
	 * reports are ignored.
	 */
	private boolean smartUpdateStarted; 
	
	public SmartUpdateHandler(Host host) {
		this.host = host;
	}
	
	/**
	 * Statuses 1 and 2 both schedule a DownloadTask and differ only in the openFile flag; 3 shows
	 * the forced-exit dialog with patchUrl as its message; other statuses do nothing.
	 */
	private void dispatchEvent(UpdateState us) {
		int status = us.getUpdateStatus();
		switch (status) {
		case 1:
			scheduleDownload(us, false);
			break;
		case 2:
			scheduleDownload(us, true);
			break;
		case 3:
			showFinishDialog(us.patchUrl);
			break;
		default:
			break;
		}

	}
	
	/**
	 * An existing dialog keeps its progress and only gets a new title, so successive phases reuse
	 * one bar.
	 */
	private void showProgressDialog(final String title) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(host.getActivity());
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(1);
					progressDialog.setMax(100);
					progressDialog.setTitle(title);
					progressDialog.show();
				}else {
					progressDialog.setTitle(title);
				}
			}
			
		});
	}
	
	@Override
	public final void onEvent(UpdateState us) {
		dispatchEvent(us);
	}
	
	@Override
	public final void onPatchFinished(boolean success, WidgetPackage wp) {
		// Non-silent patches ask the user about rebooting; silent ones go straight to the host
		// with no UI.
		if (!wp.silent) {
			showRebootDialog(success);
			return;
		}
		host.onSmartUpdateFinish(success, wp);
	}

	@Override
	public final void onStatusChanged(int type, int taskID, int isUpdateWgt, double progress, String patchUrl) {
		// patchUrl is not used for progress.
		updateProgressState(type, taskID, isUpdateWgt, progress);
	}
	
	@Override
	public final void onAction(ActionEvent ae) {
		verifyPermission(ae);
	}
	
	private void updateProgressState(int type, int taskID,int isUpdateWgt,double progress){
		if (!smartUpdateStarted) {
			return;
		}
		// For reports of types 1, 1 and 3, the title is set on the first 1 and again on 3.
		if(type!=lastState){
			lastState = type;
			showProgressDialog(DataHandler.getProgressTitle(type, taskID, isUpdateWgt));
		}
		// Map the progress type to a UI state: 0 in progress, 1 finished, 2 failed.
		int state = 0;
		if (type == 3) {
			state = 1;
		}else if(type == 4){
			state = 2;
		}
		updateProgressUi(state, progress);
	}
	
	private void verifyPermission(final ActionEvent ae) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.DialogOptions options = DialogHelper.newOptions(LocaleStrings.patchUpdate, LocaleStrings.gotNewPatch);
				options.setPositiveText(LocaleStrings.updateNow);
				options.setNegativeText(LocaleStrings.cancel);
						
				DialogHelper.alertOrConfirm(host.getActivity(), options, new DialogHelper.ResultCallback() {
					
					@Override
					public void onResult(int which, String input) {
						// Only the positive button marks the update as started, so a declined
						// update never opens a progress dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							smartUpdateStarted = true;
							ae.onResult(true);
						}else {
							ae.onResult(false);
						}
					}
				});
			}
		});
	}
	
	private void showRebootDialog(final boolean success) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!success) {
					ToastHelper.showMessage(LocaleStrings.downloadFailed);
					return;
				}
				DialogHelper.DialogOptions options = DialogHelper.newOptions(LocaleStrings.alertTitle, null);
				// From the native SDK, the dialog is informational with only OK, so no reboot is
				// offered.
				if (host.isFromNativeSDK()) {
					options.setMessage(LocaleStrings.patchAppliedNextLaunch);
					options.setNegativeText(LocaleStrings.ok);
				}else {
					options.setMessage(LocaleStrings.updateRebootRequired);
					options.setPositiveText(LocaleStrings.rebootNow);
					options.setNegativeText(LocaleStrings.cancel);
				}
						
				DialogHelper.alertOrConfirm(host.getActivity(), options, new DialogHelper.ResultCallback() {
					@Override
					public void onResult(int which, String input) {
						if (which == DialogInterface.BUTTON_POSITIVE &&  host != null) {
							host.requestRebootApp();
						}
					}
				});
			}
		});
	}
	
	private void dismissDialog() {
		// Nulling the field makes the next showProgressDialog build a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showInstallPrompt(final String path) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.DialogOptions options = DialogHelper.newOptions(LocaleStrings.downloadSuccess, LocaleStrings.forceUpdateMessage);
				options.setPositiveText(LocaleStrings.installNow);
				// No result callback is passed; instead, a click listener is set directly on the
				// positive button.
				View btn = DialogHelper.alertOrConfirm(host.getActivity(), options, null).getButton(DialogInterface.BUTTON_POSITIVE);
				if (btn == null) {
					return;
				}
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtils.openFile(host.getActivity(), path);
					}
				});
			}
		});
	}
	
	private void scheduleDownload(UpdateState us, boolean openFile) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new DownloadTask(this, openFile, us));
	}
	/**
	 * Downloads the package into external cache and shows progress in the shared dialog. On
	 * success, the file is opened, and the install prompt is also shown when isInstallNewPackage
	 * is true.
	 */
	void downloadApk(String patchUrl, final boolean isInstallNewPackage) {
		if (!isActivityAlive()) {
			return;
		}
		showProgressDialog(LocaleStrings.downloadPackage);
		
		RequestParam param = new RequestParam();
		param.setUrl(patchUrl);
		param.setMethod(5);
		File cacheDir = host.getActivity().getExternalCacheDir();
		// The failure is posted after the show-dialog runnable, so the UI thread handles them in
		// order: the new dialog is created, then dismissed, then the failure toast appears.
		if (cacheDir == null) {
			updateProgressUi(2, 0);
			return;
		}
		// Files are saved under the external cache directory in an apk/ subfolder.
		param.setDefaultSavePath(cacheDir.getAbsolutePath() + File.separator + "apk/");
		param.setWillReportProgress(true);
		final Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
		request.addCallback(new RequestCallback() {
			@Override
			public void onProgress(long cursor, double total) {
				// The second callback argument drives the bar, truncated to an int.
				updateProgressUi(0, (int)total);
			}
			
			@Override
			public void onFinish(HttpResult result) {
				if (!result.success()) {
					updateProgressUi(2, 0);
					return;
				}
				updateProgressUi(1, 100);
				final String path = ((HttpDownload)request).getSavePath();
				IntentUtils.openFile(host.getActivity(), path);
				if (!isInstallNewPackage) {
					return;
				}
				showInstallPrompt(path);
			}
		});
		APICloudHttpClient.instance().request(request);
	}
	/**
	 * State 0 sets progress, 1 sets it and dismisses the dialog, and 2 dismisses it and shows the
	 * failure toast. When no dialog exists, nothing happens, including no toast.
	 */
	private void updateProgressUi(final int state,final double progress) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					if (0 == state) {
						progressDialog.setProgress((int)progress);
					}else if(1 == state){
						progressDialog.setProgress((int)progress);
						dismissDialog();
					}else if (2 == state) {
						dismissDialog();
						ToastHelper.showMessage(LocaleStrings.downloadFailed);
					}
				}
			}
		});
	}
	
	private void showFinishDialog(final String message) {
		if (!isActivityAlive()) {
			return;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String msg = message == null ? "" : message;
				DialogHelper.DialogOptions options = DialogHelper.newOptions(LocaleStrings.forceExit, msg);
				options.setPositiveText(LocaleStrings.ok);
						
				DialogHelper.alertOrConfirm(host.getActivity(), options, new DialogHelper.ResultCallback() {
					@Override
					public void onResult(int which, String input) {
						// The button is not checked, so any choice asks the host to finish the
						// app.
						if (host != null) {
							host.requestFinishApp(true);
						}
					}
				});
			}
		});
	}
	
	private boolean isActivityAlive() {
		return host.getActivity() != null && !host.getActivity().isFinishing();
	}
	
	private void runOnUiThread(Runnable r) {
		// When the Activity is gone or finishing, the runnable is dropped silently.
		if (isActivityAlive()) {
			host.getActivity().runOnUiThread(r);
		}
	}

	/**
	 * Implemented by the embedding code to supply the Activity and to carry out reboot, exit and
	 * silent-finish requests.
	 */
	public abstract static class Host {

		public abstract Activity getActivity();

		public abstract boolean requestRebootApp();

		public abstract boolean requestFinishApp(boolean quit);
		
		public abstract boolean isFromNativeSDK();
		
		public abstract void onSmartUpdateFinish(boolean success, WidgetPackage wp);
	}
}
