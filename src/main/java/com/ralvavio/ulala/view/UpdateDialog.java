/*
 * Shows a forced update prompt with the update log: the later button is hidden, and the dialog
 * cannot be cancelled by back or by outside taps. On a market channel, the update button opens the
 * app's store page and leaves the dialog up. Otherwise it starts a download with a horizontal
 * progress dialog and closes this one. Failures while launching the store or setting up the
 * download are caught and dropped.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.download.UpdateManager;
import com.ralvavio.ulala.util.AppUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private String  downloadUrl;
	private TextView logView;
	private View updateButton;
	private View laterButton;
	private String updateLog;

	public UpdateDialog(Context context, String downloadUrl, String log)
	{
		super(context, R.style.Dialog_notitle);
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.updateLog = log;
		initViews();
	}

	private void initViews()
	{
		setContentView(R.layout.layout_dialog_update);

		logView = (TextView) findViewById(R.id.update_log);
		updateButton = findViewById(R.id.update);
		laterButton = findViewById(R.id.later);

		updateButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);

		setLog(this.updateLog);
		// hide later button
		laterButton.setVisibility(View.GONE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void startDownload(String url)
	{
		try
		{
			String dirPath = getDataDir();
			String fileName = getAppName();
			try
			{
				// The file name is the part after the last slash, e.g. a/b/app.apk gives app.apk;
				// with no slash the whole url is kept, and a null url keeps the app name.
				fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			}
			catch (Exception e)
			{
			}

			// dirPath only gates the download; the file goes to AppUtils.getImageCacheDir().
			if (dirPath != null && url != null)
			{
				ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(R.string.downloading);
				progressDialog.setMessage(context.getString(R.string.message_waiting));
				progressDialog.show();
				progressDialog.setMax(100);
				// The UpdateManager instance is not kept here, and it gets the application context
				// rather than the dialog's.
				new UpdateManager(context.getApplicationContext(), progressDialog, url, AppUtils.getImageCacheDir(), fileName);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void openMarket()
	{
		try
		{
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets startActivity work when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	private String getDataDir()
	{
		String dirPath = null;
		try
		{
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0) ;
			dirPath = packInfo.applicationInfo.dataDir ;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return dirPath;
	}

	public String getAppName()
	{
		String appName = null;
		try
		{
			appName = context.getString(R.string.app_name);
		}
		catch (Exception e)
		{
		}

		return appName;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.update:
				if (UApp.getInstance().isMarketChannel())
				{
					openMarket();
				}
				else
				{
					startDownload(downloadUrl);
					this.dismiss();
				}
				break;

			case R.id.later:
				this.dismiss();
				break;
		}
	}

	public void setLog(String log)
	{
		// An empty or null log leaves the text view's layout content as it is.
		if(!TextUtils.isEmpty(log))
		{
			logView.setText(log);
		}
	}

}
