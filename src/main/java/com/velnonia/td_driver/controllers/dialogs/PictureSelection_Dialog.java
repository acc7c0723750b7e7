/*
 * Offers three buttons. The camera path checks the CAMERA permission, asks for it when it is
 * missing, and then starts the camera with a new file in the app's private storage as the target.
 * The gallery path starts a content picker for any image type. Both paths end in onActivityResult,
 * which passes the image's Uri to the callback, or null when the user backed out, and then closes
 * the dialog; Cancel passes null directly. If the permission is refused, nothing happens and the
 * dialog stays open.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.interfaces.DialogResponse;

import java.io.File;

/**
 * Lets the driver take a picture or pick one from the gallery, and hands the chosen image's Uri to
 * the callback; null when none was chosen.
 */
public class PictureSelection_Dialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by the two-argument constructor. It supplies the permission check, the files
     * directory and the FileProvider lookup.
     */
    private Context context;
    private PictureSelection_callback pictureSelection_callback;
    /**
     * Where the camera writes the picture it takes.
     */
    private File photoFile;

    Button camera_btn, gallery_btn, cancel_btn;

    public PictureSelection_Dialog(Context context, PictureSelection_callback pictureSelection_callback) {
        this.context = context;
        this.pictureSelection_callback = pictureSelection_callback;
    }

    public PictureSelection_Dialog() {
    }

    /**
     * Rebuilt by the system, after a rotation or a restart, the dialog has lost what its caller gave
     * it, so it closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_picture_selection, container, false);
        camera_btn = (Button) v.findViewById(R.id.dialogPictureSelection_camera_btn);
        gallery_btn = (Button) v.findViewById(R.id.dialogPictureSelection_gallery_btn);
        cancel_btn = (Button) v.findViewById(R.id.dialogPictureSelection_cancel_btn);

        camera_btn.setOnClickListener(this);
        gallery_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogPictureSelection_camera_btn:
                // The camera intent is refused while the declared CAMERA permission is not granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes back to onRequestPermissionsResult with the same code that
                    // the camera request uses. The two never clash, because each arrives at a
                    // different method.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, DialogResponse.CAMERA_SOURCE);
                } else {
                    openCamera();
                }
                break;
            case R.id.dialogPictureSelection_gallery_btn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, DialogResponse.GALERY_SOURCE);
                break;
            case R.id.dialogPictureSelection_cancel_btn:
                pictureSelection_callback.response(null);
                dismiss();
                break;
        }
    }

    private void openCamera() {
        File directory = new File(context.getFilesDir(), "pictures");
        directory.mkdirs();
        // The name is "picture_" followed by the current time in milliseconds, so later pictures
        // do not overwrite earlier ones.
        photoFile = new File(directory, "picture_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app cannot write to a plain path in private storage, so the file is shared as
        // a content Uri through FileProvider with write permission. The authority, which is the
        // package name plus ".fileprovider", must match the provider declared for the app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, DialogResponse.CAMERA_SOURCE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, which happens when the request is interrupted, is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri file = null;
        // Any other result, such as the user backing out of the camera or the picker, sends null.
        if (resultCode == Activity.RESULT_OK) {
            // The camera's picture is read back from its file; the gallery names its own Uri.
            file = requestCode == DialogResponse.CAMERA_SOURCE ? Uri.fromFile(photoFile) : data.getData();
        }
        pictureSelection_callback.response(file);
        dismiss();
    }
}
