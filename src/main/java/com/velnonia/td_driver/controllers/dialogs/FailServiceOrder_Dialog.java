/*
 * Marks a service order as failed. The driver picks a reason from a spinner filled from the App's
 * failure reason dictionary, writes notes, and may attach pictures through
 * PictureSelection_Dialog; these collect as URIs in imageList, with thumbnails in the container
 * view. The fail button sends the order key, notes, current date and time and the reason key to
 * the service order service. Only after that call succeeds are the collected pictures read, JPEG
 * encoded and uploaded one request each; then the dialog closes and NavigationActivity is
 * restarted.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.KeyValue;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.AttachmetsFacadeService;
import com.velnonia.td_driver.webServices.ServiceOrderFacadeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Built on the platform DialogFragment, so callers show it with a platform FragmentManager.
 */
public class FailServiceOrder_Dialog extends DialogFragment implements View.OnClickListener{

    TextView notes_tv;
    Spinner failureReason_sp;
    ImageButton imageButton_btn;
    LinearLayout dialogFailServiceOrder_imageListContainer;
    Button cancel_btn;
    Button fail_btn;

    /**
     * The order being failed; its key goes into the status request and into every attachment
     * upload.
     */
    ServiceOrder serviceOrder;
    Context context;
    App app;

    /**
     * The spinner's first reason at first, then whatever the spinner listener reports.
     */
    private KeyValue selectedFailureReason;
    private ServiceOrderFacadeService serviceOrderService;
    private AttachmetsFacadeService attachmetsService;

    /**
     * URIs of the pictures picked so far, in pick order. They are read and uploaded only after the
     * order is marked failed, so closing the dialog earlier discards them.
     */
    ArrayList <Uri> imageList = new ArrayList<>();
    static final int  REQUEST_IMAGE_CAPTURE_CODE  = 1;
    static final int  REQUEST_SELECT_PICTURE_CODE  = 2;

    public FailServiceOrder_Dialog(Context context, ServiceOrder serviceOrder){
        this.context = context;
        this.serviceOrder = serviceOrder;
        app = (App) context.getApplicationContext();
    }

    /**
     * Used when the system recreates the fragment; context, serviceOrder and app then stay null.
     */
    public FailServiceOrder_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_fail_service_order, container, false);

        notes_tv = (TextView) v.findViewById(R.id.dialogFailServiceOrder_notes_tv);
        failureReason_sp = (Spinner) v.findViewById(R.id.dialogFailServiceOrder_failureReason_sp);
        imageButton_btn = (ImageButton) v.findViewById(R.id.dialogFailServiceOrder_uploadImg_ib);
        dialogFailServiceOrder_imageListContainer = (LinearLayout)  v.findViewById(R.id.dialogFailServiceOrder_imageListContainer);
        cancel_btn = (Button) v.findViewById(R.id.dialogFailServiceOrder_cancel_btn);
        fail_btn = (Button) v.findViewById(R.id.dialogFailServiceOrder_fail_btn);

        // The App's failure reason dictionary is turned into a list of KeyValue pairs for the
        // adapter; the key of the chosen pair is what the server receives.
        ArrayList<KeyValue> failureReason_list = Utilities.HashMap2ArrayList(app.getFailureServiceOrder_dict());

        // getActivity() serves as the adapter context here, since onCreateView runs while the
        // fragment is attached.
        ArrayAdapter<KeyValue> spinnerAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                failureReason_list
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        failureReason_sp.setAdapter(spinnerAdapter);
        // The first reason counts as chosen until the spinner reports a selection.
        selectedFailureReason = (KeyValue) failureReason_sp.getSelectedItem();

        imageButton_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        fail_btn.setOnClickListener(this);

        // onNothingSelected leaves the last reason in place, so once a reason is held it is never
        // cleared.
        failureReason_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFailureReason = (KeyValue) parent.getItemAtPosition(position);// selectedFailureReason from dropdownlist
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        // Three buttons share this listener, and their ids choose between picking a picture,
        // closing and failing the order.
        switch (v.getId()) {
            case R.id.dialogFailServiceOrder_uploadImg_ib:
                imageSelection();
                break;
            case R.id.dialogFailServiceOrder_cancel_btn:
                dismiss();
                break;
            case R.id.dialogFailServiceOrder_fail_btn:
                failServiceOrder();
                break;
        }
    }

    /**
     * Call web service to fail service order
     */
    private void failServiceOrder(){
        serviceOrderService = new ServiceOrderFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                // Cancelled while the request was out: the dialog is gone, so nothing is left to
                // do here.
                if (getActivity() == null) {
                    return;
                }
                // Success here means the response carries no error text.
                if(objectContainer.getResponseError() == null){
                    Toast.makeText(context.getApplicationContext(), "Service order failed sucessfully", Toast.LENGTH_LONG).show();
                    // Uploads are started while the fragment is still attached, because
                    // saveFailServiceOrderImages reads the pictures through getActivity()'s
                    // content resolver.
                    saveFailServiceOrderImages();
                    dismiss();
                    // The activity is restarted only when the status change succeeded; otherwise
                    // the dialog stays open with what the driver entered.
                    refresh();
                }
                else
                    Toast.makeText(context.getApplicationContext(), "Service order fail to mark as failed", Toast.LENGTH_LONG).show();
            }
        });
        // The date and the time are joined with a single space and sent as the failure moment,
        // together with the typed notes and the chosen reason's key.
        String currentDateTime = Utilities.getUSCurrentDate() + " " + Utilities.getCurrentTime();
        serviceOrderService.changeOrderStatusToFailed(serviceOrder.getKey(), notes_tv.getText().toString(), currentDateTime, selectedFailureReason.getKey());
    }

    private void imageSelection(){
        PictureSelection_Dialog pictureSelection_dialog = new PictureSelection_Dialog(context, new PictureSelection_callback() {
            @Override
            public void response(Uri file) {
                // A null URI from the picker adds nothing, so imageList and the thumbnails stay in
                // step.
                if(file != null){
                    imageList.add(file);
                    ImageView image_v = new ImageView(context);
                    // decodeFile reads the URI's path as a file path and returns null when it
                    // can't decode it. extractThumbnail then returns null too, which leads to the
                    // fallback below that loads the URI itself at a fixed 200 by 200 pixel size.
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 200, 200);
                    image_v.setImageBitmap(thumbImage);
                    if(thumbImage == null){
                        image_v.setLayoutParams(new LinearLayout.LayoutParams(200,200));
                        image_v.setImageURI(file);
                    }
                    dialogFailServiceOrder_imageListContainer.addView(image_v);
                }
            }
        });
        // The picker is a platform dialog, so it is shown with the activity's platform
        // FragmentManager.
        pictureSelection_dialog.show(getActivity().getFragmentManager(), "Picture selection");
    }

    /*
     * Add selected images as attachments of the service order
     */
    public void saveFailServiceOrderImages(){
        try {
            // Each picture becomes its own upload request. Responses arrive separately, with one
            // toast each, and nothing waits for them before the dialog closes.
            for (int i=0; i < imageList.size(); i++){
                Uri imgUri = imageList.get(i);
                Bitmap bitmap = null;
                try {
                    // A URI that can't be read is logged and its bitmap stays null, so that
                    // picture is skipped and the others are still sent.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Convert the image bit to byte array
                if(bitmap != null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG setting. Base64.DEFAULT breaks the text into
                    // lines, and the whole string is sent with the image/jpeg type under the
                    // incident category.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArrayImage = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);// contain converted imamge to base64

                    // Send image
                    attachmetsService = new AttachmetsFacadeService(context, new WebServiceResponse() {
                        @Override
                        public void webServiceResponseFinished(ObjectContainer objectContainer) {
                            if(objectContainer.getDidWebServiceWorked()){
                                Toast.makeText(context.getApplicationContext(), "Attachmet saved", Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(context.getApplicationContext(), "Attachment not saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                    attachmetsService.addAttachmentToEntity(serviceOrder.getKey(), "incident", "image/jpeg", encodedImage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Close actity and open again to update values in navigation
     */
    private void refresh(){
        // Starting a fresh NavigationActivity and finishing the current one reloads the navigation
        // values after the status change.
        Intent intent = new Intent( context, NavigationActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
