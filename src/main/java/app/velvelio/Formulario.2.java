package app.velvelio;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.MlKit.java.LivePreviewActivity;
import app.velvelio.cameraX.CameraXPreviewJava;
import app.velvelio.dialogs.DatePickerFragment;
import app.velvelio.dialogs.DatetimePickerFragment;
import app.velvelio.dialogs.TimePickerFragment;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtListItemGeo;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.util.Utiles;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    protected ProgressDialog loading;

    protected  int formType;

    /** VALORES DE INPUTS DEL FORMULARIO **/
    public NtFormDetail form;
    public String tokenForm,urlImagen;

    public LinearLayout formItemList;
    public List<Timer> listaTimer;
    public Boolean visita;
    private boolean confirmClose = false;
    private String PATH_FILES,PATH_CURRENT_PICTURE;
    protected String formularioName;

    @Override
    public void takePictureObjectDetection(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent = null;

        try {
            File foto;
            // Below API 24 the preset PATH_CURRENT_PICTURE file is used. From 24 on, a fresh image
            // file is created instead. Above API 29 (scoped storage) it goes in the app's own
            // external Pictures directory.
            if (android.os.Build.VERSION.SDK_INT<24) {
                foto= new File(urlImagenCurrent);
            } else {
                if (android.os.Build.VERSION.SDK_INT>29) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }

            }
            // The result of an EXTRA_OUTPUT capture need not carry the file location, so the path
            // is kept in urlImagen for the result handler.
            urlImagen = foto.getPath();
            // The authority string must match the FileProvider authority declared for the app, or
            // getUriForFile throws. That exception is caught below and leaves cameraIntent null,
            // so the launch fails and the user sees the camera-unavailable alert.
            Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
            cameraIntent = new Intent(this, CameraXPreviewJava.class);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            cameraIntent.putExtra("urlImagen", urlImagen);
        } catch (Exception ex) {
            Log.e("Formulario","Error en tomar foto");
        }
        try {
            v.setEnabled(true);
            // Request code 2020 keeps object-detection shots apart from the regular camera shots
            // that use 2015.
            startActivityForResult(cameraIntent, 2020);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void takePicture2(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent;
        if (android.os.Build.VERSION.SDK_INT<24){
            // create Intent to take a picture and return control to the calling application
            File foto = new File(urlImagenCurrent);
            Uri fileUri = Uri.fromFile(foto);
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }else{
            cameraIntent = null;
            try {
                File foto;
                if (android.os.Build.VERSION.SDK_INT>29) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }
                urlImagen = foto.getPath();
                Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
                //abrir camara en layout por defecto
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            } catch (Exception ex) {
                Log.e("Formulario","Error en tomar foto");
            }
        }
        try {
            v.setEnabled(true);
            startActivityForResult(cameraIntent, 2015);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void takePictureCameraX(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent = null;

        try {
            File foto;
            if (android.os.Build.VERSION.SDK_INT < 24) {
                foto= new File(urlImagenCurrent);
            } else {
                if (android.os.Build.VERSION.SDK_INT>29) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }

            }
            urlImagen = foto.getPath();
            Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
            cameraIntent = new Intent(this, CameraXPreviewJava.class);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            cameraIntent.putExtra("urlImagen", urlImagen);
        } catch (Exception ex) {
            Log.e("Formulario","Error en tomar foto");
        }
        try {
            v.setEnabled(true);
            // This uses 2015, the same request code as takePicture2, so CameraX shots and
            // system-camera shots come back through the same result path.
            startActivityForResult(cameraIntent, 2015);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    @Override
    public void takePictureInterna(View v) {
        v.setEnabled(false);

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        Uri fileUri = Uri.fromFile(new File(urlImagenCurrent));

        v.setTag(null);

        //INSTANTIATE INTENT
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            v.setEnabled(true);
            // Gallery picks return with request code 2012.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2012);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void verUrl(View v){
        v.setEnabled(false);
        if(v.getTag()!=null) {
            if (v.getTag().toString() != null && v.getTag().toString().contains("")) {
                String tagUrl = v.getTag().toString();
                // The tag is expected as "url:::title". Without a ":::" separator, url[1] throws.
                String[] url = tagUrl.split(":::");
                String str_url = url[0];
                String titulo = url[1];
                Intent i = new Intent(this, WebViewFaq.class);
                i.putExtra("web",str_url);
                i.putExtra("titulo",titulo);
                startActivity(i);
                v.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the close button.
        cerrar(null);
    }

    public void eliminarContador(){
        // Cancelled timers stay in the list. Timer.cancel() has no effect on a second call, so
        // running this again from finish() is harmless.
        if(!listaTimer.isEmpty()){
            for(Timer timer: listaTimer){
                timer.cancel();
            }
        }
    }

    @Override
    public void cerrar(View view) {
        // The discard-or-keep-draft dialog appears only for an editable form that is not yet
        // confirmed closed. A form with formType 2, an existing response, blocked interaction or a
        // visit gets the plain yes/no dialog instead.
        if(!this.confirmClose && formType!=2 && !getIntent().hasExtra("f_response_id") && !getIntent().getBooleanExtra("block_user_interaction", false) && !visita) {

            String mensaje = getString(getIntent().hasExtra("borrador_id")?R.string.alert_from_closing_draft:R.string.alert_form_closing);
            AlertDialog.Builder cerraralert = createSimpleAlert(mensaje, null, true);
            cerraralert.setCancelable(false);

            cerraralert.setNegativeButton(getString(R.string.txt_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Photo files are deleted only for a new form. A reopened draft (borrador_id
                    // present) keeps its files.
                    if(!getIntent().hasExtra("borrador_id")) {
                        //eliminar borradores de las imagenes ya que cerro el formulario
                        List<String> FormFilePathToDelete = new LinkedList<String>();
                        //obtener los paths de las imagenes a borrar
                        int childInputs = formItemList.getChildCount();
                        for (int index = 0; index < childInputs; ++index) {

                            View childInput = formItemList.getChildAt(index);
                            if (childInput instanceof LinearLayout) {
                                LinearLayout item = (LinearLayout) childInput;
                                Object objTag = item.getTag();
                                if (objTag == null || !(objTag instanceof NtFormObject)) continue;
                                // Hidden inputs are skipped, so files held by GONE inputs stay on
                                // disk.
                                if (item.getVisibility() == View.GONE) continue;

                                NtFormObject tagObject = (NtFormObject) objTag;

                                if (tagObject instanceof NtFormInputResponse) {

                                    NtFormInputResponse formInput = (NtFormInputResponse) tagObject;
                                    NtFormInputUserResponse dataHolder = new NtFormInputUserResponse();

                                    final int tipoInput = formInput.getInput_tipo();

                                    dataHolder.setInput_id(formInput.getInput_id() + "");

                                    // si el input es de tipo foto
                                    if (formInput.getInput_tipo() == 22 || formInput.getInput_tipo() == 3 || formInput.getInput_tipo()==10) {
                                        FormFilePathToDelete.add(formInput.getValue());
                                    }
                                }
                            }
                        }

                        // eliminar lista de fotos del form
                        for (String path : FormFilePathToDelete) {
                            // Inputs with no picture yield null or empty values. The result of
                            // delete() is ignored.
                            if (path != null && !path.isEmpty()) {
                                new File(path).delete();
                            }
                        }
                    }
                    // Both close paths drop the form's uncompleted tasks, cancel the timers and
                    // only then finish.
                    new TaskDAC(getBaseContext()).deleteAllTaskForFormNoCompleted(tokenForm);
                    confirmClose = true;
                    eliminarContador();
                    finish();
                }
            });

            cerraralert.setPositiveButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    confirmClose = false;
                }
            });
            AlertDialog alert = cerraralert.create();
            alert.show();
        }else{
            String mensaje = getString(R.string.alert_form_closing_no_draft);
            AlertDialog.Builder cerraralert = createSimpleAlert(mensaje, null, true);
            cerraralert.setCancelable(false);

            cerraralert.setNegativeButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new TaskDAC(getBaseContext()).deleteAllTaskForFormNoCompleted(tokenForm);
                    confirmClose = true;
                    eliminarContador();
                    finish();
                }
            });

            cerraralert.setPositiveButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    confirmClose = false;
                }
            });
            AlertDialog alert = cerraralert.create();
            alert.show();
        }
    }

    @Override
    public void finish() {

        eliminarContador();

        // The progress dialog is dismissed before finishing so its window does not outlive the
        // activity.
        if (loading.isShowing()){
            loading.dismiss();
        }
        super.finish();
        // This runs after super.finish() so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    @Override
    public void showFullImage(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent();
        // The image data object is stored on the tapped view's direct parent layout.
        NtFormImageResponse NtFormImageResponse = (NtFormImageResponse)view.getTag();
        Intent intent = new Intent(this, ImageUrlActivity.class);

        String url = NtFormImageResponse.getFullImageUrl();
        intent.putExtra("url", url);

        startActivity(intent);
    }

    @Override
    public void showFullImageFirma(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent().getParent(); //contiene todo el inputview
        // For a signature, the input's layout is two levels up. The captured signature's path, if
        // any, is stored on the capture button's tag.
        NtFormInputResponse ntFormInputResponse = (NtFormInputResponse)view.getTag();
        Intent intent = new Intent(this, ImageUrlActivity.class);

        ImageView imageView = (ImageView)view.findViewWithTag("image");
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        byte[] image_base64 = Utiles.bitmapToByteArray(imageView.getDrawingCache());
        Button btnCaptureSignature = (Button)view.findViewById(R.id.buttonCaptureSignature);
        if(btnCaptureSignature.getTag()!=null) {
            String path_signature = (String) btnCaptureSignature.getTag();
            intent.putExtra("path", path_signature);
        }
        startActivity(intent);
    }

    @Override
    public void showFullVideo(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent();
        NtFormImageResponse NtFormImageResponse = (NtFormImageResponse)view.getTag();
        Intent intent = new Intent(this, YoutubePlayer.class);

        String idVideo = NtFormImageResponse.getVideoId();
        intent.putExtra("idVideo", idVideo);

        startActivity(intent);
    }

    @Override
    public void captureSignature(View v){
        v.setEnabled(false);

        // This is the default signature path. On API 30+ a temp file in the app's Pictures
        // directory replaces it. If that creation fails, the PATH_FILES name is kept.
        String fileNameTemp = PATH_FILES + random(15) +".png";

        if (Build.VERSION.SDK_INT>29){
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String name = random(15);
            try {
                File image = File.createTempFile(name, ".png", path);
                fileNameTemp = image.getPath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        v.setTag(null);

        //INSTANTIATE INTENT

        Intent intentSignature = new Intent(this, app.velvelio.Firma.class);
        intentSignature.putExtra(MediaStore.EXTRA_OUTPUT,fileNameTemp);

        // Request code 2004 identifies the signature result. The target path travels in
        // EXTRA_OUTPUT as a plain string.
        startActivityForResult(intentSignature, 2004);

        this.getActivityListener().persistDataForResult(v);

        v.setEnabled(true);
    }

    @Override
    public void viewTasks(View view){
        if(getIntent().hasExtra("borrador_id")){
            TaskDAC taskDac = new TaskDAC(getBaseContext());
            // A missing borrador_id reads as 0. The count covers only tasks flagged as draft (1)
            // for this draft response.
            int ntFormRId = getIntent().getIntExtra("borrador_id",0);
            int taskCount = taskDac.countTasksByNtFormResponseIdAndDraft(tokenForm,ntFormRId,(short)1);
            if(taskCount>0) {
                view.setEnabled(false);
                this.getActivityListener().persistDataForResult(view);
                Intent intent = new Intent(this, app.velvelio.MyTasks.class);
                intent.putExtra("tokenForm", tokenForm);
                intent.putExtra("formName", formularioName);
                intent.putExtra("ntFormResponseId",getIntent().getIntExtra("borrador_id",0));
                // MyTasks is opened only when there is at least one task. Otherwise the no-task
                // alert is shown.
                intent.putExtra("draft",1);
                view.setEnabled(true);
                this.startActivityForResult(intent, 2010);
            }else{
                createSimpleAlert(this.getString(R.string.task_alert_no_task), null, false).show();
            }
        }else{
            TaskDAC taskDac = new TaskDAC(getBaseContext());
            int taskCount = taskDac.countTasksByTokenFormNotSave(tokenForm);

            if(taskCount>0) {
                view.setEnabled(false);
                this.getActivityListener().persistDataForResult(view);
                Intent intent = new Intent(this, app.velvelio.MyTasks.class);
                intent.putExtra("tokenForm", tokenForm);
                intent.putExtra("formName", formularioName);
                view.setEnabled(true);
                view.setEnabled(true);
                this.startActivityForResult(intent, 2010);
            }else{
                createSimpleAlert(this.getString(R.string.task_alert_no_task), null, false).show();
            }
        }
    }

    @Override
    public void newGeneralTask(View view){
        view.setEnabled(false);
        this.getActivityListener().persistDataForResult(view);
        Intent intent = new Intent(this, app.velvelio.NewTask.class);
        intent.putExtra("type",0);
        intent.putExtra("newEditSave",0);
        /**
         * type
         *  0=General
         *  1=Element
         * */
        intent.putExtra("tokenForm",tokenForm);
        if(getIntent().hasExtra("borrador_id")){
            intent.putExtra("isDraft",true);
            intent.putExtra("draftId",getIntent().getIntExtra("borrador_id",0));
        }else{
            intent.putExtra("isDraft",false);
            // A non-draft form always sends draftId 0 with isDraft false.
            intent.putExtra("draftId", 0);
        }
        view.setEnabled(true);
        // Request code 2008 marks general tasks and 2009 element tasks. Type 0 or 1 tells NewTask
        // which one it is creating.
        this.startActivityForResult(intent,2008);
    }

    @Override
    public void newElementTask(View view){
        view.setEnabled(false);
        this.getActivityListener().persistDataForResult(view);
        Intent intent = new Intent(this, app.velvelio.NewTask.class);
        intent.putExtra("type",1);
        intent.putExtra("newEditSave",0);
        /**
         * type
         *  0=General
         *  1=Element
         * */
        intent.putExtra("tokenForm",tokenForm);
        // The tag must be a String[] holding at least the element type at index 0 and the element
        // id at index 1.
        String[] idInputs =(String[]) view.getTag();
        intent.putExtra("ElementType",idInputs[0]);
        intent.putExtra("ElementId",idInputs[1]);

        if(getIntent().hasExtra("borrador_id")){
            intent.putExtra("isDraft",true);
            intent.putExtra("draftId",getIntent().getIntExtra("borrador_id",0));
        }else{
            intent.putExtra("isDraft",false);
            intent.putExtra("draftId", 0);
        }
        view.setEnabled(true);
        this.startActivityForResult(intent,2009);
    }

    public void gpsLista(View view){
        this.getActivityListener().persistDataForResult(view);
        ArrayList<NtListItemGeo> listaGeo = this.form.getNtListItemGeo();
        Intent intent = new Intent(this, app.velvelio.MapListaGeo.class);
        // Passing the list as an extra requires every NtListItemGeo to be serializable or
        // parcelable.
        intent.putExtra("listaGeo",listaGeo);
        // A "gps_lista" tag is the default marker. Any other tag value is passed on as the radius
        // text.
        if(view.getTag()!=null && !view.getTag().toString().equals("gps_lista")){
            intent.putExtra("radio",view.getTag().toString());
        }
        this.startActivityForResult(intent,2013);
    }

    public void minimizeAction(View v){
        LinearLayout viewGroupParent = (LinearLayout) v.getParent();
        LinearLayout viewgroup = (LinearLayout) v;
        TextView txt_minimize = (TextView)viewgroup.findViewWithTag("minimize_text");
        ImageView minimize_image = (ImageView)viewgroup.findViewWithTag("minimize_image");
        RelativeLayout relativeAux = (RelativeLayout)viewGroupParent.findViewWithTag("relative_aux");
        // Only the exact "show" text expands the section, rotating the arrow to -270. Any other
        // text collapses it and sets -90.
        if(txt_minimize!=null && txt_minimize.getText()!=null && txt_minimize.getText().equals(getString(R.string.txt_show))){
            relativeAux.setVisibility(View.VISIBLE);
            txt_minimize.setText(getString(R.string.txt_hide));
            minimize_image.setRotation(-270);
        }else{
            relativeAux.setVisibility(View.GONE);
            txt_minimize.setText(getString(R.string.txt_show));
            minimize_image.setRotation(-90);
        }
    }

    public void choiceMas(View view){
        if (view.getTag()!=null){
            try {
                String[] strings = (String[])view.getTag();
                // The second tag entry must parse as an int. Any failure is swallowed, and the
                // icons are switched only after mostrarTodos has returned.
                getFormConstructor().mostrarTodos(Integer.valueOf(strings[1]));

                LinearLayout l = (LinearLayout) view.getParent();

                // Child 0 of the parent is the "less" icon and child 1 the "more" icon.
                // choiceMenos relies on the same order.
                ImageView i_mas = (ImageView)l.getChildAt(1);
                ImageView i_menos = (ImageView)l.getChildAt(0);
                i_menos.setVisibility(View.GONE);
                i_mas.setVisibility(View.VISIBLE);
            }catch (Exception e){}
        }
    }

    public void choiceMenos(View view){
        if (view.getTag()!=null){
            try {
                String[] strings = (String[])view.getTag();
                getFormConstructor().mostarNoSeleccionados(Integer.valueOf(strings[1]));

                LinearLayout l = (LinearLayout) view.getParent();

                ImageView i_mas = (ImageView)l.getChildAt(1);
                ImageView i_menos = (ImageView)l.getChildAt(0);
                i_menos.setVisibility(View.VISIBLE);
                i_mas.setVisibility(View.GONE);
            }catch (Exception e){}
        }
    }

    @Override
    public void scanBarcode(View v) {
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(false);
        v.setEnabled(true);
        // The scan result comes back with IntentIntegrator's own request code, not one of the 20xx
        // codes used elsewhere.
        IntentIntegrator integrator = new IntentIntegrator(Formulario.this);
        integrator.setOrientationLocked(false);
        // Opciones adicionales
        integrator.setPrompt(Formulario.this.getString(R.string.zxinglib_msg_default_status));
        // Iniciar escaneo!
        integrator.initiateScan();

    }

    @Override
    public void scanPDF417(View v) {
        v.setEnabled(false);
        Intent intent = new Intent(this, LivePreviewActivity.class);
        // The same preview activity serves both scanners. The OPTION extra selects the mode, and
        // request codes 2017 and 2018 tell the results apart.
        intent.putExtra("OPTION","BARCODE_SCANNING");
        this.startActivityForResult(intent, 2017);
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(true);
    }

    @Override
    public void scanMatricula(View v) {
        v.setEnabled(false);
        Intent intent = new Intent(this, LivePreviewActivity.class);
        intent.putExtra("OPTION","MATRICULA");
        this.startActivityForResult(intent, 2018);
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(true);
    }



    ///para los textbox con fecha.
    @Override
    public void inputShowDatePicker(View v){
        // The picker writes its result into the TextView it is given, so v must be a TextView.
        DatePickerFragment newFragment = new DatePickerFragment((TextView) v);
        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    //para el textbox con  hora.
    @Override
    public void inputShowTimePicker(View v){
        TimePickerFragment newFragment = new TimePickerFragment((TextView)v);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    //para el textbox con  fecha y hora.
    @Override
    public void inputShowDatetimePicker(View v){
        DatetimePickerFragment newFragment = new DatetimePickerFragment((TextView)v);
        newFragment.show(getSupportFragmentManager(), "datetimePicker");
    }

    public void showDocument(View v,String mime_type){
        v.setEnabled(false);
        // The response object sits on the grandparent layout of the clicked view.
        NtFormImageResponse ntFormImageResponse = (NtFormImageResponse)((LinearLayout)v.getParent().getParent()).getTag();
        v.setEnabled(true);
        LoadDocumentAsyncTask task = new LoadDocumentAsyncTask(v,mime_type,ntFormImageResponse);
        task.execute();
    }

    @Override
    public void showDocumentDoc(View v) {
        this.showDocument(v, "application/msword");
    }

    @Override
    public void showDocumentXls(View v) {
        this.showDocument(v, "application/vnd.ms-excel");
    }

    @Override
    public void showDocumentPdf(View v) {
        this.showDocument(v, "application/pdf");
    }

    @Override
    public void showDocumentKml(View v) {
        Intent intent = new Intent(this, KmlWebView.class);

        String url =((NtFormImageResponse)((LinearLayout)v.getParent().getParent()).getTag()).getFullImageUrl();
        intent.putExtra("urlKML", url);

        startActivity(intent);
    }
}
