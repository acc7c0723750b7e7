/*
 * Lets a driver report a problem with one service order: the typed notes and any number of chosen
 * pictures are collected, then the order's status is changed to problem through
 * ServiceOrderFacadeService. Pictures picked through PictureSelection_Dialog are kept in imageList
 * and shown as thumbnails in the same order. Pictures are read back, encoded and sent through
 * AttachmetsFacadeService, one request each, only after the status change answers with no error.
 * The dialog then closes and the navigation screen is started afresh. The two-argument constructor
 * must be used, since context, serviceOrder and app are set only there.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.AttachmetsFacadeService;
import com.velnonia.td_driver.webServices.ServiceOrderFacadeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ReportProblem_Dialog extends DialogFragment implements View.OnClickListener {
    Context context;

    TextView notes_tv;
    ImageButton imageButton_btn;
    LinearLayout dialogReportProblem_imageListContainer;
    Button cancel_btn, save_btn;

    /**
     * Pictures in the order they were chosen; an entry is added only for a non-null Uri and none
     * is removed here, so every pick is uploaded.
     */
    ArrayList<Uri> imageList = new ArrayList<>();
    static final int REQUEST_IMAGE_CAPTURE_CODE = 7;
    static final int REQUEST_SELECT_PICTURE_CODE = 8;

    ServiceOrder serviceOrder;
    App app;
    private ServiceOrderFacadeService serviceOrderService;
    private AttachmetsFacadeService attachmetsService;

    //CONSTRUCTOR
    public ReportProblem_Dialog(Context context, ServiceOrder serviceOrder){
        this.context = context;
        this.serviceOrder = serviceOrder;
        // The application object supplies the signed-in driver's user key sent with the report.
        app = (App) context.getApplicationContext();
    }

    /**
     * Leaves every field null; the system uses it to rebuild the fragment.
     */
    public ReportProblem_Dialog() {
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

    //LIFE CYCLE
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_report_problem, container, false);

        notes_tv = (TextView) v.findViewById(R.id.dialogReportProblem_notes_tv);
        imageButton_btn = (ImageButton) v.findViewById(R.id.dialogReportProblem_uploadImg_ib);
        dialogReportProblem_imageListContainer = (LinearLayout) v.findViewById(R.id.dialogReportProblem_imageListContainer);
        cancel_btn = (Button) v.findViewById(R.id.dialogReportProblem_cancel_btn);
        save_btn = (Button) v.findViewById(R.id.dialogReportProblem_fail_btn);

        imageButton_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);

        return v;
    }

    //EVENT HANDLER
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //BUTTONS
            case R.id.dialogReportProblem_uploadImg_ib:
                imageSelection();
                break;
            case R.id.dialogReportProblem_cancel_btn:
                dismiss();
                break;
            case R.id.dialogReportProblem_fail_btn:
                //Save obj.
                reportOrderProblem();
                break;
        }
    }

    /**
     * Images are uploaded only after the status change returns with no error; on error they are
     * not sent and the dialog stays open.
     */
    private void reportOrderProblem() {

        // A new service and callback are built on each press of the report button, so two presses
        // send two status changes.
        serviceOrderService = new ServiceOrderFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                // Cancelled, or sent twice, while the request was out: the dialog is gone, so
                // nothing is left to do here.
                if (getActivity() == null) {
                    return;
                }
                if (objectContainer.getResponseError() == null) {
                    Toast.makeText(context.getApplicationContext(), "Report sucessfully", Toast.LENGTH_LONG).show();
                    saveReportOrderProblemImages();

                    // The uploads are started before the dialog closes and the screen is replaced,
                    // since they read the content resolver through getActivity().
                    dismiss();
                    refresh();
                } else
                    // The dialog stays open with the notes and pictures, to try again.
                    Toast.makeText(context.getApplicationContext(), "Fail to report", Toast.LENGTH_LONG).show();
            }
        });

        // The report time comes from the device clock, as the date and the time joined by one
        // space.
        String currentDateTime = Utilities.getUSCurrentDate() + " " + Utilities.getCurrentTime();

        // Notes are sent exactly as typed, so an empty box sends an empty string.
        serviceOrderService.changeOrderStatusToProblem(app.getDriver().getUser_key(), serviceOrder.getKey(), notes_tv.getText().toString(), currentDateTime);
    }

    private void imageSelection() {

        // The picker answers once per pick; a null Uri means nothing was chosen and leaves both
        // the list and the thumbnail row untouched.
        PictureSelection_Dialog pictureSelection_dialog = new PictureSelection_Dialog(context, new PictureSelection_callback() {
            @Override
            public void response(Uri file) {
                if (file != null) {
                    imageList.add(file);

                    ImageView image_v = new ImageView(context);

                    // decodeFile reads the Uri's path as a file on disk; a content Uri or an
                    // undecodable file yields null, and the thumbnail is then null too.
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 200, 200);
                    image_v.setImageBitmap(thumbImage);
                    if (thumbImage == null) {
                        // Fall back to loading the image directly at a fixed size
                        image_v.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
                        image_v.setImageURI(file);
                    }
                    dialogReportProblem_imageListContainer.addView(image_v);
                }
            }
        });

        // getActivity() is non-null only while this dialog is attached.
        pictureSelection_dialog.show(getActivity().getFragmentManager(), "Picture selection");
    }

    public void saveReportOrderProblemImages() {
        try {

            for (int i = 0; i < imageList.size(); i++) {
                Uri imgUri = imageList.get(i);
                Bitmap bitmap = null;
                try {
                    // Each picture is reread in full through the content resolver, which takes
                    // file and content Uris alike; one that can't be read is logged and skipped.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Every picture is re-encoded as JPEG at quality 100, whatever its source
                    // format, to match the image/jpeg type sent below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // Base64.DEFAULT breaks the text into lines of 76 characters.
                    String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    // The field is replaced for each picture; every upload keeps its own callback,
                    // and each answer shows its own toast.
                    attachmetsService = new AttachmetsFacadeService(context, new WebServiceResponse() {
                        @Override
                        public void webServiceResponseFinished(ObjectContainer objectContainer) {
                            if (objectContainer.getDidWebServiceWorked()) {
                                Toast.makeText(context.getApplicationContext(), "Attachmet saved", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(context.getApplicationContext(), "Attachment not saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Each attachment is tied to the order's key with the category problem, one
                    // request per picture, without waiting for the previous one.
                    attachmetsService.addAttachmentToEntity(serviceOrder.getKey(), "problem", "image/jpeg", encodedImage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a new NavigationActivity and finishes the one behind this dialog, so the screen is
     * rebuilt after the report.
     */
    private void refresh() {
        Intent intent = new Intent(context, NavigationActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
