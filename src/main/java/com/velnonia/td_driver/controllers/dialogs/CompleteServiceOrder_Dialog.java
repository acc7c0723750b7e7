/*
 * Gathers what a service order needs when it is completed: free-text notes, a signature drawn on a
 * CanvasView, and any number of pictures. It then asks the server to mark the order completed.
 * When the flag given to the constructor is set, a warning appears as the view opens, and
 * completeServiceOrder sends nothing until imageList holds at least one picture. Each picture from
 * PictureSelection_Dialog is added to imageList and shown as a thumbnail. Only after a successful
 * status response does saveCompleteServiceOrderImages start one upload per readable picture plus
 * one for the signature. The dialog then closes and NavigationActivity is started again.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.utils.CanvasView;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.AttachmetsFacadeService;
import com.velnonia.td_driver.webServices.ServiceOrderFacadeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CompleteServiceOrder_Dialog extends DialogFragment implements View.OnClickListener{

    //CONTEXT
    private Context context;

    //POJOS
    private ServiceOrder serviceOrder;
    /**
     * When true, the completion request is blocked until at least one picture has been chosen; it
     * is also shown as a warning when the view opens.
     */
    private boolean forceTakePictureBeforeComplete;

    //webservices
    private AttachmetsFacadeService attachmetsService;
    /**
     * A new instance is created on each tap of complete, and this field keeps only the latest one.
     */
    private ServiceOrderFacadeService serviceOrderService;

    //CONTROLS
    EditText notes_et;
    CanvasView signature_cv;
    ImageButton image_ib;
    LinearLayout dialogComplete_imageListContainer;
    Button complete_btn;
    Button cancel_btn;

    // Dialog Response
    DialogResponse dialogResponse;


    /**
     * Picture Uris in the order they were picked, duplicates included. Entries are only added, and
     * each one is uploaded after a successful completion.
     */
    ArrayList<Uri> imageList = new ArrayList<>();

    static final int REQUEST_IMAGE_CAPTURE_CODE = 3;
    static final int REQUEST_SELECT_PICTURE_CODE = 4;

    //==========================================================================
    //                                 CONSTRUCTOR
    //==========================================================================
    public CompleteServiceOrder_Dialog(Context context, ServiceOrder serviceOrder, boolean forceTakePictureBeforeComplete){
        this.context = context;
        this.serviceOrder = serviceOrder;
        this.forceTakePictureBeforeComplete = forceTakePictureBeforeComplete;
    }

    public CompleteServiceOrder_Dialog() {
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
        View v = inflater.inflate(R.layout.dialog_complete_service_order, container, false);

        /*--------GETTING CONTROL REFERENCES-----------*/
        notes_et = (EditText) v.findViewById(R.id.dialogComplete_notes_et);
        signature_cv = (CanvasView) v.findViewById(R.id.dialogComplete_signature);
        image_ib = (ImageButton) v.findViewById(R.id.dialogComplete_imageBtn);
        dialogComplete_imageListContainer = (LinearLayout) v.findViewById(R.id.dialogComplete_imageListContainer);

        complete_btn = (Button) v.findViewById(R.id.dialogComplete_completeBtn);
        cancel_btn = (Button) v.findViewById(R.id.dialogComplete_cancelBtn);

        /*--------ASSIGNING ONCLICK LISTENERS REFERENCES-----------*/
        image_ib.setOnClickListener(this);
        complete_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);


        // The warning appears as soon as the view is built, so the rule is seen before any picture
        // is picked; completeServiceOrder enforces it again.
        if (forceTakePictureBeforeComplete){

            String message = "The next destination on your route is a waste facility, you must include a picture of the Weight Ticket from the waste facility before you can Complete this service order";
            Information_DialogFragment information_dialogFragment = new Information_DialogFragment(context.getApplicationContext(), message );

            // getActivity() is not null here because onCreateView runs while the fragment is
            // attached.
            information_dialogFragment.show(getActivity().getFragmentManager(), "Before Facility");

        }

        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogComplete_imageBtn:
                imageSelection();
                break;
            case R.id.dialogComplete_cancelBtn:
                dismiss();
                break;
            case R.id.dialogComplete_completeBtn:
                completeServiceOrder();
                break;
            default:
                break;
        }
    }



    //==========================================================================
    //                           COMPLETE SERVICE ORDER
    //==========================================================================
    /*
    Changes the state of the service order based on the key and uses the notes
     */

    private void completeServiceOrder(){

        // This counts pictures picked, not pictures uploaded. With the flag set and no pictures,
        // the warning shows and no request is sent; with one picture the request goes out.
        if ((forceTakePictureBeforeComplete) && imageList.size() == 0  ){
            String message = "The next destination on your route is a waste facility, you must include a picture of the Weight Ticket from the waste facility before you can Complete this service order";
            Information_DialogFragment beforeSaveDialog = new Information_DialogFragment(context.getApplicationContext(), message);
            beforeSaveDialog.show(getActivity().getFragmentManager(),"Before Facility");

        } else {

            serviceOrderService = new ServiceOrderFacadeService(context, new WebServiceResponse() {
                @Override
                public void webServiceResponseFinished(ObjectContainer objectContainer) {
                    // Cancelled while the request was out: the dialog is gone, so nothing is left
                    // to do here.
                    if (getActivity() == null) {
                        return;
                    }

                    // A null error string is the success case.
                    if (objectContainer.getResponseError() == null) {
                        Toast.makeText(context.getApplicationContext(), "Service order completed sucessfully", Toast.LENGTH_LONG).show();
                        // Started before dismiss and refresh because it reads each picture through
                        // getActivity().getContentResolver() and draws the signature view, both of
                        // which need the dialog still attached.
                        saveCompleteServiceOrderImages();
                        // The dialog closes and NavigationActivity restarts. The attachment uploads
                        // started above finish after that and report back only through toasts.
                        dismiss();
                        // Runs after dismiss; refresh still calls getActivity(), which is not null
                        // here because of the check at the top of this callback.
                        refresh();
                    } else {
                        // The dialog stays open with the notes, pictures and signature, to try again.
                        Toast.makeText(context.getApplicationContext(), "Service order fail to complete", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The timestamp is the US-format date from Utilities, a space, then the current time,
            // and it is sent as one string.
            String currentDateTime = Utilities.getUSCurrentDate() +" "+  Utilities.getCurrentTime();
            // The notes are sent exactly as typed, so an empty field sends an empty string.
            serviceOrderService.changeOrderStatusToCompleted(serviceOrder.getKey(), notes_et.getText().toString(), currentDateTime);
        }
    }



    //==========================================================================
    //                                 IMAGE SELECTION
    //==========================================================================
    private void imageSelection(){
        // The callback gets a null Uri when nothing was chosen, and that case is ignored.
        PictureSelection_Dialog pictureSelection_dialog = new PictureSelection_Dialog(context, new PictureSelection_callback() {
            @Override
            public void response(Uri file) {
                if (file != null){

                    imageList.add(file);

                    ImageView image_v = new ImageView(context);

                    // decodeFile reads file.getPath() as a file path. For a Uri whose path is not
                    // a real file, it returns null, extractThumbnail also returns null, and the
                    // fallback below takes over. Otherwise the image is scaled and cropped to
                    // exactly 200 by 200 pixels.
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 200, 200);

                    image_v.setImageBitmap(thumbImage);

                    if (thumbImage == null){
                        // With no thumbnail, the view gets a fixed 200 by 200 size and loads the
                        // full image from the Uri itself.
                        image_v.setLayoutParams(new LinearLayout.LayoutParams(200,200));
                        image_v.setImageURI(file);
                    }

                    // The container gains one view per imageList entry, in the same order.
                    dialogComplete_imageListContainer.addView(image_v);

                }
            }
        });

        pictureSelection_dialog.show(getActivity().getFragmentManager(), "Picture selection");
    }


    //==========================================================================
    //                          SAVE IMAGES FOR COMPLETE STATUS
    //==========================================================================
    public void saveCompleteServiceOrderImages(){

        // An exception anywhere in this loop stops the remaining pictures, but the signature
        // upload below is still attempted.
        try {

            for (int i = 0; i<imageList.size(); i++){

                Uri imgUri = imageList.get(i);

                Bitmap bitmap=null;

                try {
                    // getBitmap reads through the content resolver, so it handles content Uris
                    // that decodeFile could not. An IOException leaves bitmap null, and that
                    // picture is skipped.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
                }catch (IOException e){
                    e.printStackTrace();
                }

                if (bitmap != null) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 100, then Base64 with the DEFAULT flag, which wraps the
                    // output into lines.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArrayImage = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                    // A new service with its own callback is created per picture, so each result
                    // shows its own toast as its response arrives.
                    attachmetsService = new AttachmetsFacadeService(context, new WebServiceResponse() {

                        @Override
                        public void webServiceResponseFinished(ObjectContainer objectContainer) {

                            if (objectContainer.getDidWebServiceWorked()){
                                Toast.makeText(context.getApplicationContext(), "Attachment saved", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), "Attachment not saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Each picture is attached to the order's key under the "complete" tag with
                    // the image/jpeg type.
                    attachmetsService.addAttachmentToEntity(serviceOrder.getKey(), "complete", "image/jpeg", encodedImage);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            // Nothing checks whether anything was drawn, so an empty signature pad still produces
            // and uploads an image.
            Bitmap signatureBitmap = getBitmapFromView(signature_cv);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

            // This local variable hides the field of the same name, which keeps pointing at the
            // last picture's service.
            AttachmetsFacadeService attachmetsService = new AttachmetsFacadeService(context, new WebServiceResponse() {
                @Override
                public void webServiceResponseFinished(ObjectContainer objectContainer) {

                    if (objectContainer.getDidWebServiceWorked()){
                        Toast.makeText(context.getApplicationContext(), "Signature saved", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Signature not saved", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            attachmetsService.addAttachmentToEntity(serviceOrder.getKey(), "complete", "image/jpeg", encodedImage);
        }catch (Exception e){
            // If the signature is null
        }

    }

    /**
     * Bitmap.createBitmap throws if the view's width or height is 0, for example before layout;
     * the caller's catch then skips the signature upload.
     */
    private Bitmap getBitmapFromView(View view) {

        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);

        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // JPEG has no alpha channel, so transparent pixels would not stay blank. Painting the
        // background, or white when there is none, first gives the drawing a solid backdrop.
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);

        //return the bitmap
        return returnedBitmap;
    }

    //==========================================================================
    //                                 REFRESH NAVIGATION
    //==========================================================================
    private void refresh(){
        // Starts a new NavigationActivity and then finishes the activity hosting this dialog, so
        // the navigation screen is rebuilt from scratch.
        Intent intent = new Intent(context, NavigationActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

}
