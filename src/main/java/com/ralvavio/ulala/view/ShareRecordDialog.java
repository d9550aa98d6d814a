/*
 * Offers a recorded video file for sharing and shows a frame from it as a preview. The Instagram
 * button appears only when AppUtils finds a target, and it sends the file straight to that target.
 * The Facebook button hands the file to VideoShareListener. Either tap closes the dialog.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.util.AppUtils;

import java.io.File;

public class ShareRecordDialog extends Dialog implements View.OnClickListener {
    private File file;
    private Activity activity;
    private ImageView preview;
    private ResolveInfo target;
    private VideoShareListener listener;

    public ShareRecordDialog(Activity context, File file, VideoShareListener listener) {
        super(context, R.style.Dialog_notitle);

        // A null file leaves the dialog with no content view and every field unset.
        if(file == null) return;
        this.file = file;
        this.activity = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.layout_share_record_dialog);
        preview = (ImageView)findViewById(R.id.image);


        if(file != null) {
            Bitmap bitmap = AppUtils.getVideoFrame(file.getAbsolutePath());
            if(bitmap != null) {
                preview.setImageBitmap(bitmap);
            }
        }
        ImageView instagramView = (ImageView)findViewById(R.id.instagram);
        ImageView facebookView = (ImageView)findViewById(R.id.facebook);

        // Kept for onClick. When it is null the button is GONE, so shareVideoTo is never reached
        // with a null target.
        target = AppUtils.findInstagramShareTarget(UApp.getInstance());

        if(target != null) {
            instagramView.setVisibility(View.VISIBLE);

        } else {
            instagramView.setVisibility(View.GONE);
        }

        instagramView.setOnClickListener(this);
        facebookView.setOnClickListener(this);

    }

    /**
     * Sends the video as a stream URI to the exact activity named by package and class.
     */
    private void shareVideoTo(ResolveInfo info) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setClassName(info.activityInfo.packageName,
                info.activityInfo.name);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.instagram:
                shareVideoTo(target);
                break;
            case R.id.facebook:
                if(listener != null) {
                    listener.onVideoSelected(file);
                }
                break;
        }

        // Dismisses after either button, even when no listener was given.
        dismiss();
    }

    public interface VideoShareListener {
        void onVideoSelected(File file);
    }
}
