/*
 * Shows a share sheet anchored at the bottom of the screen. It lists apps that accept image sends,
 * with a fixed Facebook slot first and Instagram targets sorted ahead of the rest. Picking the
 * first slot hands the text to ShareCallback. Picking any other records a label in
 * ServerConfig.shareTarget, then either sends plain text to that app or sends it an image. The
 * image is a fresh screenshot from a RoomBaseActivity on newer systems, a downloaded watermarked
 * head image when a RoomInfo is set, or a stored image otherwise.
 */
package com.ralvavio.ulala.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.RoomBaseActivity;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.service.DownloadListener;
import com.ralvavio.ulala.service.DownloadManager;
import com.ralvavio.ulala.service.DownloadRequest;
import com.ralvavio.ulala.util.AppUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareDialog2 extends Dialog implements AdapterView.OnItemClickListener {

    private String text;
    private Activity activity;
    private ShareAdapter adapter;
    private ShareCallback listener;
    private GridView gridView;
    private Uri imageUri;

    /**
     * When non-null, image shares download a watermarked form of its head image instead of using
     * imageUri.
     */
    private RoomInfo roomInfo;

    /**
     * Bound to the thread that builds the dialog, so messages sent from the screenshot thread run
     * the loading calls there. What 0 shows loading and what 1 hides it; both do nothing unless
     * the activity is a RoomBaseActivity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what == 1) {
                if(activity instanceof RoomBaseActivity)  ((RoomBaseActivity)activity).hideLoading();

            } else if(message.what == 0) {
                if(activity instanceof RoomBaseActivity) ((RoomBaseActivity)activity).showLoading();
            }

            return false;
        }
    });

    public ShareDialog2(Activity activity, ShareCallback listener, String text, RoomInfo roomInfo) {
        super(activity, com.ralvavio.ulala.R.style.transparentFrameWindowStyle);
        this.activity = activity;
        this.listener = listener;
        this.text = text;
        this.roomInfo = roomInfo;
        initView();
    }

    private void initView() {
        View dialogView = View.inflate(getContext(), R.layout.layout_share_dialog, null);
        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // Setting y to the full display height pushes the window toward the bottom edge; the width
        // fills the screen and the height wraps the grid.
        params.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);

        gridView = (GridView)findViewById(com.ralvavio.ulala.R.id.gridview);
        loadShareTargets();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadShareTargets() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Every activity that can receive an image send becomes a candidate target.
        final List<ResolveInfo> shareTargets = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if(!shareTargets.isEmpty()){
            // Only the first match is removed, and the break ends the loop right after the
            // removal.
            for(ResolveInfo r : shareTargets) {
                if(r.activityInfo.packageName.toLowerCase().equals("com.facebook.katana")) {
                    shareTargets.remove(r);
                    break;
                }
            }
        }

        // Instagram targets go first
        Collections.sort(shareTargets, new Comparator<ResolveInfo>() {

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String lhsPackage, rhsPackage;
                lhsPackage = lhs.activityInfo.packageName;
                rhsPackage = rhs.activityInfo.packageName;

                int lhsInstagram = (lhsPackage != null && lhsPackage.toLowerCase().contains("instagram")) ? 1 : 0;
                int rhsInstagram = (rhsPackage != null && rhsPackage.toLowerCase().contains("instagram")) ? 1 : 0;
                // Returns -1 when only lhs is an Instagram package, so lhs sorts earlier.
                // Collections.sort is stable, so the other targets keep their query order.
                // Example: [a, insta, b] becomes [insta, a, b].
                return rhsInstagram - lhsInstagram;
            }
        });

        // Placeholder for the Facebook entry at position 0
        shareTargets.add(0, new ResolveInfo());

        // The adapter and the click handler both treat position 0 specially, so every real target
        // sits at index 1 or later.
        adapter = new ShareAdapter(shareTargets);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        try {
            // Prefers the image path stored in preferences. If that file does not exist,
            // share_e.png in the image cache directory is used without checking that it exists.
            // Failures here are only logged.
            String imgPath = AppUtils.getStringPref(UApp.getInstance(), "shareImgPath");
            File file = new File(imgPath);
            if(file.exists()) {
                imageUri = Uri.fromFile(file);
            } else {
                file= new File(AppUtils.getImageCacheDir(),"share_e.png");
                imageUri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShareCallback
    {
        void onShareText(String path);
    }

    private class ShareAdapter extends BaseAdapter {
        private List<ResolveInfo> items;
        public ShareAdapter(List<ResolveInfo> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            // The count includes the placeholder, so it is one more than the number of real
            // targets.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Each row is inflated once and then reused, with the holder kept as the tag so later
            // binds skip findViewById.
            if(convertView == null) {
                convertView = View.inflate(activity, R.layout.item_share_grid, null);
                ShareViewHolder holder = new ShareViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView)convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            ShareViewHolder holder = (ShareViewHolder)convertView.getTag();
            // Position 0 holds the empty placeholder, so its icon and label come from app
            // resources rather than from the package manager.
            if(i == 0) {
                holder.icon.setImageResource(R.drawable.ic_facebook);
                holder.label.setText(R.string.facebook_share);
            } else if (i >= getCount()) {
                convertView = null;
            } else {
                ResolveInfo target = items.get(i);
                holder.label.setText(target.loadLabel(activity.getPackageManager()));
                holder.icon.setImageDrawable(target.loadIcon(activity.getPackageManager()));
            }
            return convertView;
        }
    }

    static class ShareViewHolder
    {
        ImageView icon;
        TextView label;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The Facebook slot only passes the text to the callback; no intent is sent from here.
            if(position == 0) {
                ServerConfig.shareTarget = "FACEBOOK";
                listener.onShareText(text);
            } else {
                ResolveInfo info = (ResolveInfo)adapter.getItem(position);
                if(info.activityInfo.packageName.toLowerCase().contains("instagram")) {
                    ServerConfig.shareTarget = "INSTAGRAM";
                } else if(info.activityInfo.packageName.toLowerCase().contains("line")) {
                    ServerConfig.shareTarget = "LINE";
                } else if(info.activityInfo.packageName.toLowerCase().contains("sms")) {
                    ServerConfig.shareTarget = "INSTAGRAM";
                } else {
                    ServerConfig.shareTarget = "OHTER";
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Instagram packages and the one fixed timeline class go through shareWithApp for
                // an image share. Every other target gets the prefixed text, sent to the chosen
                // activity by explicit class name.
                if(info.activityInfo.packageName.toLowerCase().contains("instagram") || ("com.tencent.mm.ui.tools.ShareToTimeLineUI").toLowerCase().equals(info.activityInfo.name.toLowerCase())) {

                    shareWithApp(info);
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Balala Live");
                    intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    activity.startActivityForResult(intent, 10001);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success or after a caught exception, so the sheet closes once an item is
        // tapped.
        dismiss();
    }

    /**
     * Chooses the image source. On newer systems inside a RoomBaseActivity it uses a screenshot;
     * otherwise it uses the stored image or a downloaded one, depending on roomInfo.
     */
    private void shareWithApp(final ResolveInfo info) {
        BaseActivity baseActivity = null;

        if(activity instanceof BaseActivity)
            baseActivity = (BaseActivity)activity;

        // SDK_INT above LOLLIPOP means API level 22 or later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && activity instanceof RoomBaseActivity) {
            // The millisecond timestamp gives each screenshot its own file, and imageUri points at
            // it before the thread writes it.
            final File file = new File(AppUtils.getImageCacheDir(), System.currentTimeMillis() + ".png");

            final RoomBaseActivity roomActivity = (RoomBaseActivity)this.activity;
            imageUri = Uri.fromFile(file);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits one second before requesting the screenshot; an interrupt
                        // dismisses the dialog, but the request still goes ahead.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        dismiss();
                        e.printStackTrace();
                    }

                    roomActivity.requestScreenshot(file);
                    handler.sendEmptyMessage(0);

                    long waitStart = System.currentTimeMillis();

                    // Wait up to 10 seconds for the screenshot to be written
                    while(!roomActivity.screenshotCaptured) {
                        // On timeout the loading indicator is cleared and the thread returns
                        // without sharing anything.
                        if(System.currentTimeMillis() - waitStart > 10 * 1000L) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }

                    // On success it hides loading and dismisses the sheet before sending the
                    // screenshot to the chosen activity.
                    handler.sendEmptyMessage(1);
                    dismiss();

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    activity.startActivity(intent);
                }
            }).start();

        } else {

            // Without room info, the image resolved in loadShareTargets is shared as it is.
            if(this.roomInfo == null) {
                shareImageTo(info);
            } else {

                if(baseActivity != null) baseActivity.showLoading();
                final BaseActivity finalBase = baseActivity;

                // Fetches the room's head image URL with /headwatermark appended and saves it
                // under a timestamped name in the image cache directory. The request is registered
                // with addTask before startTask runs it.
                final DownloadRequest request = new DownloadRequest(roomInfo.getHeadImgUrl() + "/headwatermark", AppUtils.getImageCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png", null, null);
                DownloadManager.getInstance(UApp.getInstance()).addTask(request);

                DownloadManager.getInstance(UApp.getInstance()).startTask(request, new DownloadListener() {
                    @Override
                    public void onDownloadStart() {

                    }

                    @Override
                    public void onDownloadProgress(long downloaded, long totalBytes, int speed) {

                    }

                    @Override
                    public void onDownloadSuccess(String s) {
                        // s is used as the local path of the downloaded file.
                        Uri uri = Uri.fromFile(new File(s));
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setClassName(info.activityInfo.packageName,
                                info.activityInfo.name);
                        activity.startActivity(intent);
                        // The loading indicator is hidden here after the share starts; the fail
                        // path hides it before sharing the fallback image.
                        if(finalBase != null) finalBase.hideLoading();
                    }

                    @Override
                    public void onDownloadPause() {

                    }

                    @Override
                    public void onDownloadFail() {
                        Log.d("ShareDialog", "onDownloadFail: ");
                        if(finalBase != null) finalBase.hideLoading();
                        // Falls back to the stored image, so a failed download still leads to a
                        // share.
                        shareImageTo(info);
                    }

                    @Override
                    public void onDownloadStop() {

                    }
                });
            }
        }

    }

    private void shareImageTo(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Sends imageUri as a stream to the exact activity chosen by package and class name.
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setClassName(info.activityInfo.packageName,
                info.activityInfo.name);
        activity.startActivity(intent);
    }

    private String getShareText() {
        // Prefixes the text with a fixed app tag; only plain-text targets use it.
        return "[Balala Live] Go,"  + text;
    }

    @Override
    public void show() {
        super.show();
        // Cleared after each show, so ServerConfig.shareTarget holds a value only once the user
        // picks an item.
        ServerConfig.shareTarget = null;
    }
}
