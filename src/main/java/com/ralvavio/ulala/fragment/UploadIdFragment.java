/*
 * Collects the data for an identity upload: a name, an ID number, a photo picked from the gallery
 * or taken with the camera, and agreement to the terms. It asks for runtime permissions first
 * where needed. Permission request codes 0 (gallery) and 1 (camera) lead to activity request codes
 * 3 and 4. Both kinds of result end in showPhoto, which stores the URI, and "next" checks every
 * field before passing the name, ID number and photo URI to the host listener.
 */
package com.ralvavio.ulala.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;

import java.io.File;

public class UploadIdFragment extends BaseFragment implements View.OnClickListener {

    private OnUploadIdListener listener;
    private EditText idNumInput;
    private EditText nameInput;
    /**
     * Used both as the index of the album choice in the picker dialog and as the index of the one
     * grant result for the gallery request.
     */
    private final int firstIndex = 0;
    private ImageView photoView;
    /**
     * Set by showPhoto; "next" does nothing while this is null.
     */
    private Uri photoUri = null;
    private CheckBox agreementBox;
    /**
     * Where the camera app writes the photo. It is kept in a field because the result intent need
     * not carry the URI when EXTRA_OUTPUT is set.
     */
    private Uri cameraUri;
    private Context context;

    /**
     * On Android M and above without read-storage permission, this requests it and returns;
     * onRequestPermissionsResult case 0 then opens the gallery.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    /**
     * Remembers the URI for submission and shows the image decoded and scaled to a size_avator_big
     * square.
     */
    private void showPhoto(Uri photo) {
        photoUri = photo;
        int size = (int) getResources().getDimension(R.dimen.size_avator_big);
        photoView.setImageBitmap(BitmapUtil.decodeUriScaled(photo, getActivity(), size, size));
        photoView.setVisibility(View.VISIBLE);
    }

    private void bindViews(View view) {
        nameInput = (EditText) view.findViewById(R.id.et_name);
        idNumInput = (EditText) view.findViewById(R.id.et_idnum);
        View uploadView = view.findViewById(R.id.view_upload);
        photoView = (ImageView) view.findViewById(R.id.iv_photo);

        uploadView.setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        agreementBox = (CheckBox) view.findViewById(R.id.checkbox);

        TextView agreementLink = (TextView) view.findViewById(R.id.tv_live_agreement);
        // LinkMovementMethod makes any links in the agreement text open when tapped.
        agreementLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The listener is optional; if the host does not implement it, a valid submit does
        // nothing.
        if (context instanceof OnUploadIdListener) {
            listener = (OnUploadIdListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:

                String name = nameInput.getText().toString();
                String idnum = idNumInput.getText().toString();

                // Checks run in order: name, ID number, agreement, then photo. Only the first
                // failure is reported, and a missing photo returns without a toast.
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.showToastRes(context, R.string.invalid_username);
                    return;
                } else if (TextUtils.isEmpty(idnum)) {
                    ToastHelper.showToastRes(context, R.string.invalid_idnum);
                    return;
                } else if (!agreementBox.isChecked()) {
                    ToastHelper.showToastRes(context, R.string.you_must_agree_protocol_first);
                    return;
                } else if (photoUri == null) {
                    return;
                } else if (listener != null) {
                    listener.onUploadSubmit(name, idnum, photoUri);
                }
                break;
            case R.id.view_upload:
                CharSequence[] items = {getString(R.string.choose_photo_album),
                        getString(R.string.choose_photo_camera)};

                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the album; any other choice opens the camera.
                                if (which == firstIndex) {
                                    pickFromGallery();
                                } else {
                                    openCamera();
                                }
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * Launches the camera with a new timestamp-named JPEG in the image cache folder as the output.
     * Each call gets a fresh file, so an earlier photo is not overwritten.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPerm = android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            // Only the camera permission is checked here, although storage permissions are
            // requested with it.
            if (cameraPerm != PackageManager.PERMISSION_GRANTED) {

                // Requests storage too because the photo is written to the image cache dir; only
                // the third result (camera) is checked on return.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                return;
            }
        }

        cameraUri = Uri.fromFile(new File(AppUtils.getImageCacheDir(),
                System.currentTimeMillis() + ".jpg"));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_id, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancel, leave the current photo as it is.
        if (resultCode == Activity.RESULT_OK) {
            // 3: picked from gallery, 4: taken with the camera
            switch (requestCode) {
                // The gallery returns the picked image's URI in the intent's data.
                case 3:
                    if (data != null && data.getData() != null) {
                        showPhoto(data.getData());
                    }
                    break;
                // The camera result is read from cameraUri, set just before launch.
                case 4:
                    if (cameraUri != null) {
                        showPhoto(cameraUri);
                    }

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Grant index 0 is the only permission in request 0; after it is granted, the
                // gallery opens without the user tapping again.
                if (grantResults.length > 0 && grantResults[firstIndex] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 3);
                }
                break;
            case 1:
                // Checks the third grant result, which for request 1 is the camera.
                if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the launch steps of openCamera, so changes to the file location or
                    // the request code must be made in both places.
                    cameraUri = Uri.fromFile(new File(AppUtils.getImageCacheDir(),
                            System.currentTimeMillis() + ".jpg"));

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, 4);
                }
        }
    }

    /**
     * Implemented by the host, which receives the checked name, ID number and photo URI.
     */
    public interface OnUploadIdListener {
        void onUploadSubmit(String name, String idNum, Uri uri);
    }
}
