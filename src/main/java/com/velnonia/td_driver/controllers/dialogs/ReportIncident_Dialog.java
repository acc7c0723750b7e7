/*
 * Collects an incident report for the app's active route: an incident type from a spinner, a date
 * and time, free notes and any number of pictures. onCreateView fills the spinner from the app's
 * incident-type map and prefills date and time. The date, time and image buttons open picker
 * dialogs whose callbacks write back into the buttons or into imageList and the thumbnail strip.
 * The ok button runs saveIncident, which creates the incident through RouteIncidentFacadeService
 * and, once it succeeds, hands the new incident to saveIncidentImages to upload each picked image
 * as a separate attachment.
 */
package com.velnonia.td_driver.controllers.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.KeyValue;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.models.RouteIncident;
import com.velnonia.td_driver.utils.DatePickerFragment;
import com.velnonia.td_driver.utils.TimePickerFragment;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.AttachmetsFacadeService;
import com.velnonia.td_driver.webServices.RouteIncidentFacadeService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nullable;

public class ReportIncident_Dialog extends DialogFragment implements View.OnClickListener {
    Context context;
    App app;
    DialogResponse dialogResponse;
    Spinner incident_type_sp;
    Button date_btn,time_btn,cancel_btn,ok_btn;
    TextView notes_tv;
    ImageButton imageButton;
    /**
     * Picked images in pick order, which is also upload order; picking the same image twice adds
     * it twice.
     */
    ArrayList<Uri>imageList=new ArrayList<>();
    private RouteIncidentFacadeService routeIncidentService;
    private AttachmetsFacadeService attachmetsService;
    LinearLayout dialogReportIncident_imageListContainer;
    /**
     * The type sent as incident_type; it is set from the spinner's first entry when the view is
     * built and updated on each spinner selection.
     */
    private KeyValue selected_routeIncidentType;
    /**
     * The context's application object must be App, which supplies the incident types and the
     * active route; the context itself is kept for services and toasts, and dialogResponse is told
     * to refresh after a save.
     */
    public ReportIncident_Dialog(Context context, DialogResponse dialogResponse){
        this.context=context;
        this.app=(App) context.getApplicationContext();
        this.dialogResponse=dialogResponse;

    }

    /**
     * Android re-creates fragments through this constructor; it leaves context, app and
     * dialogResponse null, and onCreate closes such an instance.
     */
    public ReportIncident_Dialog() {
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
        View v=inflater.inflate(R.layout.dialog_report_incident,container,false);
        incident_type_sp=(Spinner) v.findViewById(R.id.dialogReportIncident_incidentType);
        date_btn=(Button)v.findViewById(R.id.dialogReportIncident_date);
        time_btn=(Button)v.findViewById(R.id.dialogReportIncident_time);
        notes_tv=(TextView)v.findViewById(R.id.dialogReportIncident_notes);
        imageButton=(ImageButton)v.findViewById(R.id.dialogReportIncident_image);
        dialogReportIncident_imageListContainer=(LinearLayout)v.findViewById(R.id.dialogReportIncident_imageListContainer);
        cancel_btn=(Button)v.findViewById(R.id.dialogReportIncident_cancel);
        ok_btn=(Button)v.findViewById(R.id.dialogReportIncident_ok);
        // The button texts are the form's state: they seed the pickers and are what saveIncident
        // sends.
        date_btn.setText(Utilities.getUSCurrentDate());
        time_btn.setText(Utilities.getCurrentTime());
        // The map of incident types becomes a list of KeyValue entries, and the spinner shows each
        // entry's string form.
        ArrayList<KeyValue> routeIncidents_list= Utilities.HashMap2ArrayList(app.getRouteIncidentTypes_dict());
        ArrayAdapter<KeyValue> spinnerAdapter=new ArrayAdapter<KeyValue>(getActivity(), android.R.layout.simple_spinner_item,routeIncidents_list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incident_type_sp.setAdapter(spinnerAdapter);
        // The first type counts as chosen until the spinner reports a selection.
        selected_routeIncidentType=(KeyValue)incident_type_sp.getSelectedItem();
        date_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        incident_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_routeIncidentType=(KeyValue)parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imageButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.dialogReportIncident_date:
                clickOnDate();
                break;
            case R.id.dialogReportIncident_time:
                clickOnTime();
                break;
            case R.id.dialogReportIncident_image:
                imageSelection();
                break;
            case R.id.dialogReportIncident_cancel:
                dismiss();

                break;
            case R.id.dialogReportIncident_ok:
                saveIncident();
                break;

        }

    }

    public void clickOnDate(){
        // The picker opens at the date currently on the button.
        DatePickerFragment dateDialog=new DatePickerFragment(getActivity(),date_btn.getText().toString()){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                super.onDateSet(view, year, month, day);
                // The picker's month is zero-based, hence the added one; the result is
                // month/day/year separated by slashes, the same text the picker is seeded with the
                // next time it opens.
                String incidentDate=Utilities.fixPadding(month+1)+"/"+Utilities.fixPadding(day)+"/"+Utilities.fixPadding(year);
                date_btn.setText(incidentDate);
            }
        };
        dateDialog.show(getFragmentManager(),"datePicker");
    }

    public void clickOnTime(){
        TimePickerFragment timeDialog=new TimePickerFragment(getActivity(),time_btn.getText().toString()){
            @Override
            public void onTimeSet(TimePicker view, int hh, int mm) {
                super.onTimeSet(view, hh, mm);
                // Hour and minute are joined with a colon; the new text also seeds the next
                // opening of the time picker.
                String incidentTime=Utilities.fixPadding(hh)+":"+Utilities.fixPadding(mm);
                time_btn.setText(incidentTime);

            }
        };
        timeDialog.show(getFragmentManager(),"timePicker");
    }

    private void saveIncident(){
        Route activeRoute=app.getActiveRoute();
        HashMap<String,String> incidentParams=new HashMap<>();
        // The driver and route keys come from the active route held by App, so the incident is
        // tied to that route and its driver.
        incidentParams.put("driver_key",activeRoute.getDriver_key());
        incidentParams.put("route_key",activeRoute.getId());
        incidentParams.put("incident_type",""+selected_routeIncidentType.getKey());
        incidentParams.put("status","1");
        incidentParams.put("incident_notes",notes_tv.getText().toString());
        // report_datetime is the date button's text, one space, then the time button's text, so
        // both keep the formats the pickers wrote.
        String dateTime=date_btn.getText().toString()+" "+time_btn.getText().toString();
        incidentParams.put("report_datetime",dateTime);

        // Images are uploaded only after the incident exists, because each attachment needs the
        // new incident's key. The dialog closes and dialogResponse gets REFRESH only on success; on
        // an error it stays open with what the driver entered.
        routeIncidentService=new RouteIncidentFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if(objectContainer.getDidWebServiceWorked()){
                    RouteIncident routeIncident=objectContainer.getRouteIncident();
                    // Image uploads are started before the refresh and dismiss; their outcomes are
                    // reported only as toasts, never to dialogResponse.
                    saveIncidentImages(routeIncident);
                    dialogResponse.response(DialogResponse.REFRESH);
                    Toast.makeText(context.getApplicationContext(),"Incident successfull saved",Toast.LENGTH_LONG).show();
                    dismiss();
                }else{
                    Toast.makeText(context.getApplicationContext(),"Error on save incident",Toast.LENGTH_LONG).show();
                }
            }
        });
        routeIncidentService.createRouteIncident(incidentParams);

    }

    private void imageSelection() {
        // Each pick adds the Uri to imageList and a preview to the strip under the form.
        PictureSelection_Dialog pictureSelection_dialog=new PictureSelection_Dialog(context, new PictureSelection_callback() {
            @Override
            public void response(Uri file) {
                if(file!=null){
                    imageList.add(file);
                    ImageView image_v=new ImageView(context);
                    // The preview is decoded from the Uri's path, then scaled and centre-cropped
                    // to 200 by 200 pixels.
                    Bitmap thumbImage= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()),200,200);
                    image_v.setImageBitmap(thumbImage);
                    // When no thumbnail could be made from the path, the view gets a fixed size of
                    // 200 by 200 pixels and loads the Uri itself instead.
                    if(thumbImage==null){
                        image_v.setLayoutParams(new LinearLayout.LayoutParams(200,200));
                        image_v.setImageURI(file);
                    }
                    dialogReportIncident_imageListContainer.addView(image_v);
                }
            }
        });
        pictureSelection_dialog.show(getActivity().getFragmentManager(),"Picture selection");

    }

    /**
     * Called only after the incident exists, with its key as the attachment owner; each image
     * becomes its own request, and attachmetsService is overwritten on each pass, so only the last
     * service stays referenced.
     */
    public void saveIncidentImages(RouteIncident routeIncident){
        try{
            for(int i=0;i<imageList.size();i++){
                Uri imgUri=imageList.get(i);

                Bitmap bitmap = null;
                try {
                    // The context, not getActivity(), which is null once the dialog was cancelled.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),imgUri);
                } catch (IOException e) {
                    // An image that cannot be read leaves bitmap null and is skipped, and the loop
                    // goes on with the next one.
                    e.printStackTrace();
                }
                if(bitmap!=null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as JPEG at full quality, whatever format the file
                    // had, then turned into Base64 with default flags, which breaks the text into
                    // lines.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);


                    // Each upload reports by its own toast, success or failure, and nothing else
                    // tracks whether all images arrived.
                    attachmetsService = new AttachmetsFacadeService(context, new WebServiceResponse() {

                        @Override
                        public void webServiceResponseFinished(ObjectContainer objectContainer) {
                            if (objectContainer.getDidWebServiceWorked()) {

                                Toast.makeText(context.getApplicationContext(), "Attachmet saved", Toast.LENGTH_SHORT).show();
                            }

                            else {
                                Toast.makeText(context.getApplicationContext(), "Attachment not saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The attachment is tied to the incident's key with entity type incident and
                    // MIME type image/jpeg.
                    attachmetsService.addAttachmentToEntity(routeIncident.getKey(),"incident","image/jpeg", encodedImage);
                }


            }
        }catch(Exception ex){
            // Any other exception ends the whole loop, so images after the failing one are not
            // uploaded.
            ex.printStackTrace();
        }
    }
}
