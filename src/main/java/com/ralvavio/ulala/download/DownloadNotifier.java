/*
 * Shows one download's progress in a status-bar notification with a custom layout, and opens the
 * package installer for the downloaded file on success. The constructor builds the notification
 * once. Each listener callback then edits its state text and progress bar in place and reposts it
 * under the same id. The field percent is written by progress updates and reused by pause, so a
 * paused notification keeps the last computed value.
 */
package com.ralvavio.ulala.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.service.DownloadListener;
import com.ralvavio.ulala.service.DownloadRequest;

import java.io.File;

public class DownloadNotifier implements DownloadListener {

	private int lastPercent = 0;
	private Context context;
	private int notificationId;
	private NotificationManager notificationManager;
	private Notification notification;
	int percent;

	public DownloadNotifier(Context context, DownloadRequest request) {
		this.context = context;
		// Requests with equal keys share one notification slot, because the id is the key's hash.
		this.notificationId = request.getKey().hashCode();

		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notification = buildNotification(request.getFileName());
	}

	private void installApk(String apkName) {
		File apkFile = new File(apkName);
		// A missing file ends the call silently, with no notification change.
		if (!apkFile.exists())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a non-activity context requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onDownloadStop() {
		notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_stopped));
		notificationManager.notify(notificationId, notification);
		// The stopped text is posted and then removed at once, so the notification disappears.
		notificationManager.cancel(notificationId);
	}

	@Override
	public void onDownloadProgress(long current, long total, int speed) {
		double x = Math.round(current * 100.0);
		// For example, current 512 and total 2048 give x = 51200 and percent 25.
		percent = (int) (x / total);
		// Only refresh the notification when progress advanced by more than one percent
		if ((percent - lastPercent) <= 1)
			return;
		// Because a gain of exactly one point is skipped, from 10 the next refresh happens at 12
		// or higher.
		lastPercent = percent;
		notification.contentView.setTextViewText(R.id.notify_state, String.format(context.getString(R.string.download_speed), lastPercent, speed));
		notification.contentView.setProgressBar(R.id.notify_processbar, 100, percent, false);

		notificationManager.notify(notificationId, notification);

	}

	@Override
	public void onDownloadSuccess(String apkName) {
		installApk(apkName);
	}

	public Notification buildNotification(String fileName) {
		Notification notify = new Notification(android.R.drawable.stat_sys_download, context.getString(R.string.downloading_msg) + fileName, System.currentTimeMillis());
		notify.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notify);
		notify.contentView.setProgressBar(R.id.notify_processbar, 100, 0, false);
		notify.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.downloading_msg));
		notify.contentView.setTextViewText(R.id.notify_text, fileName);
		return notify;
	}

	@Override
	public void onDownloadStart() {
		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onDownloadPause() {
		notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_paused));
		notification.contentView.setProgressBar(R.id.notify_processbar, 100, percent, false);
		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onDownloadFail() {
		notification.contentView.setTextViewText(R.id.notify_state, context.getString(R.string.download_failed));
		// The bar switches to indeterminate mode before the notification is cancelled.
		notification.contentView.setProgressBar(R.id.notify_processbar, 100, 0, true);
		notificationManager.notify(notificationId, notification);
		notificationManager.cancel(notificationId);
	}

}
