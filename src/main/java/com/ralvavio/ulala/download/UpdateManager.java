/*
 * Starts a file download as soon as it is constructed and mirrors its progress in a supplied
 * ProgressDialog. The constructor keeps the screen on while the dialog's window shows, then hands
 * a request to the shared DownloadManager. A DownloadNotifier subclass turns each progress
 * callback into a percentage in the progress field, pushes it to the dialog, and dismisses the
 * dialog on success or failure. Setup exceptions are only logged, and only when they carry a
 * message.
 */
package com.ralvavio.ulala.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.ralvavio.ulala.service.DownloadManager;
import com.ralvavio.ulala.service.DownloadRequest;

import java.io.File;

public class UpdateManager {
	private Context context = null;
	private String url = null;
	private String fileName = null;
	private File targetFolder = null;
	private ProgressDialog progressDialog = null;

	private Thread workerThread = null;
	private int progress = 0;
	private boolean cancelled = false;

	public UpdateManager(Context context, ProgressDialog progressDialog,
			String url, File targetFolder, String fileName) {
		try {
			this.context = context;
			this.progressDialog = progressDialog;
			this.url = url;
			this.targetFolder = targetFolder;
			this.fileName = fileName;
			try {
				this.progressDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.d("changeDwProgress", e.getMessage());
				}
			}
			// The download begins inside the constructor, so every field must be assigned above
			// this call.
			startDownload();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.d("UpdateManager", e.getMessage());
			}

		}
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void updateProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.setProgress(progress);
			}
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.d("changeDwProgress", e.getMessage());
		}
	}

	private void startDownload() {
		DownloadRequest request = new DownloadRequest(url,
				targetFolder.getAbsolutePath(), fileName, fileName, "");
		// The request is registered with the manager before it is started with the notifier.
		DownloadManager.getInstance(context).addTask(request);
		DownloadManager.getInstance(context).startTask(request,
				new DownloadNotifier(context, request) {
					@Override
					public void onDownloadProgress(long current, long total,
							int speed) {
						super.onDownloadProgress(current, total, speed);
						// Percentage of bytes received over total: for example, 512 of 2048 gives
						// 0.25 * 100 = 25.
						progress = (int) ((double) current / (double) total * 100);
						updateProgress();
					}

					@Override
					public void onDownloadSuccess(String apkName) {
						super.onDownloadSuccess(apkName);
						dismissDialog();
					}

					@Override
					public void onDownloadFail() {
						super.onDownloadFail();
						dismissDialog();
					}

				});
	}
}
