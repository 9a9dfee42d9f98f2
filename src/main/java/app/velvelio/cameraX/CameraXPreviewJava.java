/*
 * Runs a full-screen CameraX capture screen: it binds a preview and a still-capture use case to
 * this activity's lifecycle, saves one photo to the path passed in the urlImagen extra, and hands
 * it to PreviewCameraXPhoto for confirmation. Flash choice is held in flashMode and
 * flashModeAlways and mirrored in the default SharedPreferences key flash_mode. onResume reads
 * that key back, and bindPreview applies it to the bound camera. Zoom comes from preset buttons
 * built from the camera's maximum ratio or from pinching, and both paths redraw the highlighted
 * button. A transparent SurfaceView above the preview shows the tap-to-focus circle and the zoom
 * multiplier. startCamera must run before any control works, since cam1 and imageCapture exist
 * only after bindPreview.
 */
package app.velvelio.cameraX;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.velvelio.R;
import app.velvelio.helpers.ActivityListener;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CameraXPreviewJava extends AppCompatActivity implements SurfaceHolder.Callback {
    PreviewView mPreviewView;
    ImageView captureImage;
    ImageView switchCamera;
    ImageView backArrow;
    ImageView flash_button;
    ImageView flash_button_off;
    ImageView flash_button_on;
    ImageView flash_button_allways;
    ImageView flash_button_auto;
    ProgressBar progress ;

    LinearLayout flashButtonLayout;

    private Executor executor = Executors.newSingleThreadExecutor();

    //Dibujo del enfoque y del zoom sobre el overlay
    Canvas canvas;
    Paint paint;
    int boxWidth;
    int boxHeight;
    int xOffset;
    int yOffset;
    SurfaceView surfaceView;
    SurfaceHolder holder;
    int cameraHeight, cameraWidth;

    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Checked on API 32 and below; newer versions check only the camera list below. onCreate
     * requests this full list on every version when a check fails.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final String[] REQUIRED_PERMISSIONS_ANDROID13 = new String[]{"android.permission.CAMERA"};
    /**
     * Toggled by identity between the two default selectors in flipCamera and passed to
     * bindToLifecycle, so any other selector value would no longer flip.
     */
    private CameraSelector lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
    /**
     * Destination file path for the capture, read from the launching intent and returned as the
     * output extra on success.
     */
    String urlImagen;
    /**
     * Set when the provider future resolves. cam1 is replaced by each bindPreview, and the flash
     * handlers check it for null because they can fire before the first bind.
     */
    ProcessCameraProvider cameraProvider;
    Camera cam1;
    //Permitir enfoque
    boolean allowFocusThisTime = true;
    LinearLayout zoomButtonLayoutAux;
    int ratio = 0;
    /**
     * defaultAllowZooms holds the preset buttons and allButtonsZooms holds every zoom button on
     * screen. Both lists are replaced on each createZoomButtons call; they are used to tell custom
     * buttons apart and to enable or disable all zoom buttons together.
     */
    List<Button> defaultAllowZooms = new ArrayList<Button>();
    List<Button> allButtonsZooms = new ArrayList<Button>();
    /**
     * flashMode is the ImageCapture flash mode. flashModeAlways marks torch mode, which lights the
     * torch and leaves flashMode at its previous or ON value. hasFlash is refreshed on each bind.
     */
    int flashMode = ImageCapture.FLASH_MODE_OFF;
    boolean hasFlash=false;
    boolean flashModeAlways=false;

    /**
     * Static, and reassigned in every onCreate to the default preferences; editor writes the
     * flash_mode key.
     */
    private static SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Built fresh in each bindPreview and null until the first bind, which the flash option
     * handler checks for.
     */
    ImageCapture imageCapture;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Keeps flash state across recreation. The stored preference string is copied too, because
        // onCreate overwrites flash_mode on a fresh start.
        savedInstanceState.putBoolean("flashModeAlways", flashModeAlways);
        savedInstanceState.putInt("flashMode", flashMode);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String currentFlashMode=prefs.getString("flash_mode","");
        savedInstanceState.putString("flashModeSettings", currentFlashMode);

        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onCreate(Bundle savebundle) {
        super.onCreate(savebundle);
        defaultAllowZooms=new ArrayList<Button>();
        setContentView(R.layout.camerax_preview);
        mPreviewView=findViewById(R.id.previewView1);
        captureImage=findViewById(R.id.captureImg1);
        switchCamera=findViewById(R.id.switch_camera_button);
        backArrow=findViewById(R.id.backArrowCamerax);
        progress=findViewById(R.id.progressbar_camera_x);
        lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
        //El layout que contendra los botones de zoom pre establecidos
        zoomButtonLayoutAux=findViewById(R.id.zoom_buttons);
        flash_button = findViewById(R.id.flash_button);
        flash_button_off = findViewById(R.id.flash_button_off);
        flash_button_on = findViewById(R.id.flash_button_on);
        flash_button_allways = findViewById(R.id.flash_button_always);
        flash_button_auto = findViewById(R.id.flash_button_auto);
        flashButtonLayout = findViewById(R.id.flash_buttons_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // The preference is restored from the bundle after recreation and reset to off on a fresh
        // launch, so an on or torch choice survives configuration changes but not a new launch.
        if (savebundle!=null) {
            flashMode = savebundle.getInt("flashMode");
            flashModeAlways = savebundle.getBoolean("flashModeAlways");
            String flashModePreference = savebundle.getString("flashModeSettings");
            editor.putString("flash_mode",flashModePreference );
            // commit writes synchronously, so onResumeCheckFlashButtonsPref, which runs after
            // onCreate, reads this value.
            editor.commit();
        }
        else
        {
            editor.putString("flash_mode", "off");
            editor.commit();
        }
        // Required: the capture handler builds a File from this path.
        urlImagen = getIntent().getStringExtra("urlImagen");
        switchCamera.setOnClickListener(v -> flipCamera());
        // Only requests permissions here. The camera itself starts from onResume, and again from
        // onRequestPermissionsResult once they are granted.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(
                    this,
                    REQUIRED_PERMISSIONS,
                    REQUEST_CODE_PERMISSIONS
            );
        }

        // Returns RESULT_CANCELED with an empty intent; finish runs right away, without waiting
        // for the scale animation.
        backArrow.setOnClickListener(v -> {
            animateButtonClick(backArrow, 0.6f, 0.8f, 60);
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
        //Add listener to each flash button option to change camera settings
        setFlashButtonListener();
        //Area donde se pintara al enfoque
        surfaceView=(SurfaceView) findViewById(R.id.overlay);
        // Placing the overlay above the preview with a transparent format lets the camera image
        // show through wherever the canvas is cleared.
        surfaceView.setZOrderOnTop(true);
        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    /**
     * Tints only the option that matches the current state: torch mode wins over flashMode, and
     * off, on or auto are tinted only when torch mode is off. The clearing loop casts every child
     * to ImageView, so the layout must hold only ImageViews.
     */
    private void setColorToSelectedFlashMode(ImageView selectedImage,LinearLayout parentView)
    {
        selectedImage.getDrawable();
        ImageView currentColorImage=null;
        //Iter all flash buttons to clear their color filter
        for (int iterBtnFlash = 0; iterBtnFlash < parentView.getChildCount(); iterBtnFlash++) {
            ImageView flashBtn = (ImageView) parentView.getChildAt(iterBtnFlash);
            flashBtn.clearColorFilter();
        }
        for (int iterBtnFlash = 0; iterBtnFlash < parentView.getChildCount(); iterBtnFlash++) {
            View selectedBtn = parentView.getChildAt(iterBtnFlash);
            if (selectedBtn instanceof ImageView) {
                if(flash_button_off.equals(selectedBtn) && flashMode==ImageCapture.FLASH_MODE_OFF && flashModeAlways==false)
                {
                    currentColorImage=(ImageView)selectedBtn;
                    break;
                }
                if(flash_button_on.equals(selectedBtn) && flashMode==ImageCapture.FLASH_MODE_ON && flashModeAlways==false)
                {
                    currentColorImage=(ImageView)selectedBtn;
                    break;
                }
                if(flash_button_auto.equals(selectedBtn) && flashMode==ImageCapture.FLASH_MODE_AUTO && flashModeAlways==false)
                {
                    currentColorImage=(ImageView)selectedBtn;
                    break;
                }
                if(flash_button_allways.equals(selectedBtn) && flashModeAlways==true)
                {
                    currentColorImage=(ImageView)selectedBtn;
                    break;
                }
            }
        }
        // Stays null when no option matches, and then every option is left untinted.
        if(currentColorImage!=null)
            currentColorImage.setColorFilter(getResources().getColor(R.color.amarillo));

    }
    /**
     * Wires the collapsed flash button to open the option row and each option to update flash
     * state. One Handler is shared, so opening the row restarts the 4-second auto-close and
     * choosing an option cancels it.
     */
    private void setFlashButtonListener()
    {
        final Handler handler = new Handler();
        flash_button.setOnClickListener(v ->  {
            flash_button.setVisibility(View.GONE);
            flashButtonLayout.setVisibility(View.VISIBLE);
            setColorToSelectedFlashMode(flash_button,flashButtonLayout);
            //Restart countdown to gone
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flashButtonLayout.setVisibility(View.GONE);
                    flash_button.setVisibility(View.VISIBLE);
                }
            }, 4000);
        });
        //Set listener to each option button
        for (int iterBtnFlash = 0; iterBtnFlash < flashButtonLayout.getChildCount(); iterBtnFlash++) {
            View selectedBtn = flashButtonLayout.getChildAt(iterBtnFlash);
            if (selectedBtn instanceof ImageView) {
                ((ImageView) selectedBtn).setOnClickListener(v -> {

                    flash_button.clearColorFilter();
                    flashModeAlways=false;
                    if (v instanceof ImageView) {
                        //turn off flash
                        if (flash_button_off.equals(v)) {
                            flashMode = ImageCapture.FLASH_MODE_OFF;
                            // The torch is switched off for off, on and auto, so only the torch
                            // option leaves it lit; cam1 is null before the first bind.
                            if(hasFlash && cam1!=null)
                                cam1.getCameraControl().enableTorch(false);
                            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
                            editor.putString("flash_mode", "off");
                            editor.apply();
                        }
                        //turn on flash
                        else if (flash_button_on.equals(v)) {
                            flashMode = ImageCapture.FLASH_MODE_ON;
                            if(hasFlash && cam1!=null)
                                cam1.getCameraControl().enableTorch(false);
                            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
                            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
                            editor.putString("flash_mode", "on");
                            editor.apply();
                        }
                        //auto-on
                        else if (flash_button_auto.equals(v)) {
                            flashMode = ImageCapture.FLASH_MODE_AUTO;
                            if(hasFlash && cam1!=null)
                                cam1.getCameraControl().enableTorch(false);
                            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_auto));
                            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
                            editor.putString("flash_mode", "auto");
                            editor.apply();
                        }
                        //Always-on (enable torch)
                        else if (flash_button_allways.equals(v)) {
                            if(hasFlash && cam1!=null)
                                cam1.getCameraControl().enableTorch(true);
                            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.linterna));
                            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
                            editor.putString("flash_mode", "enable_torch");
                            editor.apply();
                            flashModeAlways=true;
                        }
                        //Aplicar el modo de flash seleccionado
                        if(imageCapture!=null && hasFlash) {
                            imageCapture.setFlashMode(flashMode);
                        }
                        //Cambiar los iconos que se muestran en la ultima capa
                        flashButtonLayout.setVisibility(View.GONE);
                        flash_button.setVisibility(View.VISIBLE);
                        // Cancels the pending auto-close, since the row is already hidden.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds flash state from the preference: each known value sets flashMode and the collapsed
     * icon, and enable_torch also sets FLASH_MODE_ON and torch mode. An empty or unknown value
     * leaves flashMode and the icon as they were, with tint and torch mode cleared.
     */
    private void onResumeCheckFlashButtonsPref()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String currentFlashMode=prefs.getString("flash_mode","");
        flash_button.clearColorFilter();
        flashModeAlways=false;
         // Called from onResume right after startCamera, whose provider listener is posted to the
         // main thread and runs later. So cam1 here is the camera from the previous bind, or null,
         // and bindPreview then applies flashMode and flashModeAlways to the new camera.
         if(hasFlash && cam1!=null)
             cam1.getCameraControl().enableTorch(false);
        if(currentFlashMode.equalsIgnoreCase("off")) {
            flashMode = ImageCapture.FLASH_MODE_OFF;
            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
        }
        else if(currentFlashMode.equalsIgnoreCase("on")) {
            flashMode = ImageCapture.FLASH_MODE_ON;
            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
        }
        else if(currentFlashMode.equalsIgnoreCase("auto")) {
            flashMode = ImageCapture.FLASH_MODE_AUTO;
            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.flash_auto));
            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
        }
        else if(currentFlashMode.equalsIgnoreCase("enable_torch")) {
            //to turn on light.
            flashMode = ImageCapture.FLASH_MODE_ON;
            if (hasFlash && cam1 != null)
                cam1.getCameraControl().enableTorch(true);
            flash_button.setImageDrawable(getResources().getDrawable(R.drawable.linterna));
            flash_button.setColorFilter(getResources().getColor(R.color.amarillo));
            flashModeAlways=true;
        }


    }

    //Mueve el zoom a el objetivo
    private void zoomTo(float zoomRatioTarget,Camera cam)
    {
        setScaleByValue(cam,zoomRatioTarget);
    }
    //Setear un color determinado al boton seleccionado
    private void setbuttonActiveColor(boolean isDefault, Button targetButton) {
        if (isDefault) {
            targetButton.setBackground(getResources().getDrawable(R.drawable.circle_button_camera_active));
        } else {
            targetButton.setBackground(getResources().getDrawable(R.drawable.circle_button_camera));
        }
    }

    //Dejar todos los botones sin color para despues volver a seleccionar
    private void  setZoomButtonActive(Button selectedButton,LinearLayout zoomButtonLayout) {
        int childCount = zoomButtonLayout.getChildCount();
        //Reset all button zooms
        for (int i = 0; i < childCount; i++) {
            ConstraintLayout layout = (ConstraintLayout) zoomButtonLayout.getChildAt(i);
            Button child = (Button) layout.findViewById(R.id.button_zoom_camerax);
            setbuttonActiveColor(false,child);
        }
        if(selectedButton!=null)
        {
            setbuttonActiveColor(true,selectedButton);
        }
    }

    //Crear opciones de botones de zoom dependiendo de los los soportados - por el successlistener de listenableFuture
    private Button createZoomButtons(Camera cam,boolean createDefault,float value)
    {
        //Drop the buttons
        List<Float> allowButtons=new ArrayList<>();
        defaultAllowZooms=new ArrayList<>();
        allButtonsZooms=new ArrayList<>();
        LinearLayout zoomButtonLayout=(LinearLayout)findViewById(R.id.zoom_buttons);
        zoomButtonLayout.removeAllViewsInLayout();
        String zoomRatioValue="";
        cam.getCameraInfo().getZoomState().getValue().getMinZoomRatio();
        float maxValueZoom=cam.getCameraInfo().getZoomState().getValue().getMaxZoomRatio();
        //Setear las opciones de botones determinadas
        allowButtons.add(1F);
        if(maxValueZoom>=2)
            allowButtons.add(2F);
        //Divir la mitad de la capacidad, si es menor que la capacidad pre establecida, es mas pequeno
        if(maxValueZoom>=2 && ((maxValueZoom/2F)-2F)>1F) {
            // %.0f rounds half up, so a maximum of 9 halves to 4.5 and yields a 5X preset.
            zoomRatioValue = String.format("%.0f", (maxValueZoom/2F));
            // String.format uses the default locale, so a decimal comma is turned back into a dot
            // before parsing.
            if (zoomRatioValue != null && zoomRatioValue.contains(","))
                zoomRatioValue = zoomRatioValue.replace(",", ".");
            allowButtons.add(Float.parseFloat(zoomRatioValue));
        }
        //El caso en el que la camara tenga un decimal como por ejemplo: 2.2x
        if(createDefault==false)
            allowButtons.add(value);
        //system orden menor a mayor
        Collections.sort(allowButtons);
        //Iterate and create buttons with value

        Button initialButtonZoom=null;

        for(Float allowValue : allowButtons) {
            boolean isCustomZoom=false;
            // Float unboxing compares the exact value; the custom entry keeps one decimal while
            // presets show none.
            if(createDefault==false && allowValue==value) {
                zoomRatioValue = String.format("%.1f", allowValue);
                isCustomZoom=true;
            }
            else {
                zoomRatioValue = String.format("%.0f", allowValue);
            }

            if (zoomRatioValue != null && zoomRatioValue.contains(","))
                zoomRatioValue = zoomRatioValue.replace(",", ".");
            //Con esto nos aseguramos que se cambie 3.0x a 3x etc
            if (zoomRatioValue != null && zoomRatioValue.contains(".0"))
                zoomRatioValue = zoomRatioValue.replace(".0","");
            //Job to inflate buttons
            ConstraintLayout buttonCamera=(ConstraintLayout) ConstraintLayout.inflate(this,R.layout.button_camera_zoom,null);
            //xml
            Button buttonZoom=buttonCamera.findViewById(R.id.button_zoom_camerax);
            buttonZoom.setText(zoomRatioValue+"X");
            // The tag stores the label's number, so updateZoomButtonsOnScale can match a preset
            // against the one-decimal ratio: 2.0 parsed from the 2X label equals 2.0 rounded from
            // a 2.04 zoom.
            buttonZoom.setTag(Float.parseFloat(zoomRatioValue));
            // On a default build the 1X button starts highlighted and is the one returned.
            if(createDefault==true && allowValue==1F)
            {
                setbuttonActiveColor(true,buttonZoom);
                initialButtonZoom=buttonZoom;
            }
            buttonZoom.setTextSize(12);
            // Only presets go into defaultAllowZooms; removeCustomButtonZoom deletes every other
            // entry in the row.
            if(isCustomZoom==false)
                defaultAllowZooms.add(buttonZoom);
            else
                initialButtonZoom=buttonZoom;
            allButtonsZooms.add(buttonZoom);

            buttonZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Acercarse al boton zoom adquirido
                    zoomTo((float)allowValue,cam);
                    setZoomButtonActive((Button) v,zoomButtonLayout);
                }
            });
            zoomButtonLayout.addView(buttonCamera);

        }
        return initialButtonZoom;
    }
    /**
     * Removes zoom row entries whose button is not a preset. It runs after a preset zoom is
     * applied, so a one-off pinch button disappears.
     */
    private void removeCustomButtonZoom() {
        LinearLayout zoomButtonLayout = (LinearLayout) findViewById(R.id.zoom_buttons);
        // Iterate over the child views of the LinearLayout
        for (int i = 0; i < zoomButtonLayout.getChildCount(); i++) {
            View child = zoomButtonLayout.getChildAt(i);
            ConstraintLayout layout = (ConstraintLayout) child;
            Button buttonZoom = (Button) layout.findViewById(R.id.button_zoom_camerax);
            if (buttonZoom != null && !defaultAllowZooms.contains(buttonZoom)) {
                zoomButtonLayout.removeView(child);
            }
        }
    }
    //Funcion para resetear el color que tienen seteado cada boton de enfoque y agregarlo en caso de ser un zoom ajeno al movido desde el slider
    private void updateZoomButtonsOnScale(Camera cam,boolean removeAll)
    {
        LinearLayout zoomButtonLayout=(LinearLayout)findViewById(R.id.zoom_buttons);
        //Dropea los valores del boton del zoom
        setZoomButtonActive(null,zoomButtonLayout);
        //Elimina los zooms generados por el scale
        if(removeAll==false)
        {
            String zoomText="";
            // Rounds through text so the value matches the one-decimal labels and tags.
            zoomText = String.format("%.1f", cam.getCameraInfo().getZoomState().getValue().getZoomRatio());
            if (zoomText != null && zoomText.contains(","))
                zoomText = zoomText.replace(",", ".");
            float myScaleFactor = Float.parseFloat(zoomText);
            createZoomButtons(cam,true,myScaleFactor);
            Button aux=null;
            //Sirve para seleccionar un boton que ya existe por defecto
            for (Button btn : defaultAllowZooms) {
                if(((float)(btn.getTag()))==myScaleFactor) {
                    aux=btn;
                    break;
                }
            }
            //Agregar el boton al linear layout para deseleccionarlo
            if(aux==null)
                aux=createZoomButtons(cam,false,myScaleFactor);
            setZoomButtonActive(aux,zoomButtonLayout);
        }
    }
    //Alternar de camaras
    private void flipCamera() {
        switchCamera.setEnabled(false);

        //Add rotation animation to switch camera button
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ImageView switchCameraButton = findViewById(R.id.switch_camera_button);
        switchCameraButton.startAnimation(rotateAnimation);

        if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
        } else if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA;
        }
        // cameraProvider is null until the first provider future resolves.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        startCamera();
    }

    private void mStopCamera() {
        cameraProvider.unbindAll();
    }
    /**
     * Locks every control, then waits for the process-wide provider and binds on the main thread.
     * The controls come back once bindPreview finishes or the preview starts streaming. Failures
     * of the future are swallowed, which leaves the controls disabled.
     */
    private void startCamera() {

        captureImage.setClickable(false);
        switchCamera.setClickable(false);

        captureImage.setEnabled(false);
        switchCamera.setEnabled(false);

        backArrow.setEnabled(false);
        backArrow.setEnabled(false);

        // These are the buttons from the last build; bindPreview rebuilds the row and re-enables
        // the new ones.
        for (Button buttonAllZoom : allButtonsZooms) {
            buttonAllZoom.setClickable(false);
            buttonAllZoom.setEnabled(false);
        }

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                    // No errors need to be handled for this Future.
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Binds a preview and a maximum-quality ImageCapture to this activity, replacing any earlier
     * binding. It then sets up flash, pinch zoom, tap-to-focus, the preset zoom row, stream-state
     * gating and the capture button. Every call installs fresh listeners, and each setter replaces
     * the previous one, so repeated binds do not stack them.
     */
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {

        // Portrait uses 4:3 and landscape 16:9, and preview and capture are given the same target
        // ratio and display rotation.
        int screenOrientation = getResources().getConfiguration().orientation;
        int aspectRatio=AspectRatio.RATIO_4_3;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Horizontal orientation
            aspectRatio=AspectRatio.RATIO_16_9;
        }

        androidx.camera.core.Preview preview = new androidx.camera.core.Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .build();

        new ImageAnalysis.Builder()
                .build();
        ImageCapture.Builder builder = new ImageCapture.Builder();

        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
        imageCapture = builder
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setTargetAspectRatio(aspectRatio)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build();

        mPreviewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

        // Unbinding first leaves only this preview and capture pair bound; onPause also unbinds
        // them.
        cameraProvider.unbindAll();
        cam1 = cameraProvider.bindToLifecycle(this, lensFacing, preview, imageCapture);
        //Encender torch dependiendo si el teléfono tiene flash
        hasFlash= cam1.getCameraInfo().hasFlashUnit();
        if(hasFlash) {
            flash_button.setVisibility(View.VISIBLE);
            //Si el modo siempre encendido esta activo, encender la linterna
            if(flashModeAlways)
                cam1.getCameraControl().enableTorch(true);
            // Reapplies the mode chosen before this bind, since each bind builds a new
            // ImageCapture.
            imageCapture.setFlashMode(flashMode);
        }
        else {
            flash_button.setVisibility(View.GONE);
            flashButtonLayout.setVisibility(View.GONE);
        }
        //Zoom
        ScaleGestureDetector.OnScaleGestureListener onScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                setScale(cam1, scaleGestureDetector);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Focus is blocked, and the overlay and zoom highlight are cleared, as soon as a
                // pinch starts.
                allowFocusThisTime=false;
                clearCanvas();
                updateZoomButtonsOnScale(null,true);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                allowFocusThisTime=false;
                clearCanvas();
                // The final scale step is applied again before the row is rebuilt from the
                // camera's ratio.
                setScale(cam1,scaleGestureDetector);
                updateZoomButtonsOnScale(cam1,false);
                // After one second the indicator is cleared and tap focus is allowed again; each
                // pinch end posts its own delayed task.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //El zoom terminó
                        clearCanvas();
                        //Enfoque del touch event lector
                        allowFocusThisTime=true;
                    }
                }, 1000);
            }

        };

        ScaleGestureDetector scaleGestureDetector=new ScaleGestureDetector(getApplicationContext(), onScaleListener);
        mPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Every event goes to the pinch detector first, and returning true below consumes
                // all touches on the preview.
                scaleGestureDetector.onTouchEvent(motionEvent);
                //Consume en enfoque solamente cuando el evento haya sido : ACTION_UP y este habilitado
                //Touch to focus
                if(allowFocusThisTime==true && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Only a finger lift acts, and only when no pinch has ended within the last
                    // second. The factory maps view coordinates onto the camera frame, so the raw
                    // touch x and y can be passed in directly.
                    MeteringPoint point = mPreviewView.getMeteringPointFactory().createPoint(motionEvent.getX(), motionEvent.getY());
                    if (point != null) {
                        // Autofocus only, with no exposure or white-balance metering, and the
                        // camera drops the focus lock after five seconds.
                        FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                                .setAutoCancelDuration(5, TimeUnit.SECONDS)
                                .build();
                        if (action!=null) {
                            ListenableFuture future = cam1.getCameraControl().startFocusAndMetering(action);
                            Futures.addCallback(future, new FutureCallback<FocusMeteringResult>() {
                                @Override
                                public void onSuccess(FocusMeteringResult result) {
                                    //Remover los circulos al enfoque
                                    clearCanvas();
                                }

                                @Override
                                public void onFailure(@NonNull Throwable t) {
                                    // Handle failure or cancelation
                                    //Remover los circulos al enfoque
                                    clearCanvas();
                                }
                            }, CameraXExecutors.directExecutor());
                            //Dibujar los circulos del touch event
                            DrawFocusCircle(getApplicationContext().getResources().getColor(R.color.lightText), motionEvent.getX(), motionEvent.getY(), 15f);
                        }
                    }
                }

                return true;
            }
        });

        //Create default zooms
        createZoomButtons(cam1,true,0);

        // Removing first keeps a single observer across rebinds. STREAMING enables the capture,
        // flip, back and zoom controls, and IDLE disables them.
        mPreviewView.getPreviewStreamState().removeObservers(this);
        mPreviewView.getPreviewStreamState().observe(this, streamState-> {
            if (streamState == PreviewView.StreamState.STREAMING) {
                System.out.println("camera STREAMING");
                captureImage.setClickable(true);
                switchCamera.setClickable(true);
                captureImage.setEnabled(true);
                switchCamera.setEnabled(true);
                backArrow.setEnabled(true);
                backArrow.setEnabled(true);
                for (Button buttonAllZoom : allButtonsZooms) {
                    buttonAllZoom.setClickable(true);
                    buttonAllZoom.setEnabled(true);
                }
            } else if (streamState == PreviewView.StreamState.IDLE) {
                System.out.println("camera IDLE");
                captureImage.setClickable(false);
                switchCamera.setClickable(false);
                captureImage.setEnabled(false);
                switchCamera.setEnabled(false);
                backArrow.setEnabled(false);
                backArrow.setEnabled(false);
                for (Button buttonAllZoom : allButtonsZooms) {
                    buttonAllZoom.setClickable(false);
                    buttonAllZoom.setEnabled(false);
                }
            }
        });

        captureImage.setOnClickListener(null);
        // Locks all input, shows progress and writes the photo to urlImagen. Success opens
        // PreviewCameraXPhoto for the user's verdict; failure hides progress and rebinds, which
        // re-enables the controls.
        captureImage.setOnClickListener(v -> {
            animateButtonClick(captureImage, 0.8f, 1f, 100);
            //Visibility the progress bar
            progress.setVisibility(View.VISIBLE);
            //Bloquear todos los demas tipos de inputs
            captureImage.setClickable(false);
            captureImage.setClickable(false);
            switchCamera.setClickable(false);
            captureImage.setEnabled(false);
            switchCamera.setEnabled(false);
            backArrow.setEnabled(false);
            backArrow.setEnabled(false);

            for (Button buttonAllZoom : allButtonsZooms) {
                buttonAllZoom.setClickable(false);
                buttonAllZoom.setEnabled(false);
            }

            // File's constructor throws on a null path, so the launching intent must carry
            // urlImagen.
            File imageFile = new File(urlImagen);
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(imageFile).build();
            // Callbacks run on the main executor, so views can be changed directly inside them.
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    Intent previewCameraXPhotoJava = new Intent(getBaseContext(), PreviewCameraXPhoto.class);
                    previewCameraXPhotoJava.putExtra("urlImagen", urlImagen);
                    // The request code is matched in onActivityResult.
                    startActivityForResult(previewCameraXPhotoJava, ActivityListener.INTENT_PREVIEW_PHOTO_CAMERAX);
                }

                @Override
                public void onError(@NonNull ImageCaptureException error) {
                    error.printStackTrace();
                    progress.setVisibility(View.GONE);
                    startCamera();
                }
            });
        });
        // Controls are enabled as soon as binding returns; the stream-state observer then disables
        // or enables them as the preview goes idle or starts streaming.
        captureImage.setClickable(true);
        switchCamera.setClickable(true);
        captureImage.setEnabled(true);
        switchCamera.setEnabled(true);
        backArrow.setEnabled(true);
        backArrow.setEnabled(true);
        for (Button buttonAllZoom : allButtonsZooms) {
            buttonAllZoom.setClickable(true);
            buttonAllZoom.setEnabled(true);
        }

    }

    /**
     * Multiplies the current ratio by the gesture's step factor and clamps it to the camera's
     * range: 2.0 times 1.1 sets 2.2, while 9.5 times 1.2 on a 10x maximum sets 10. The indicator
     * gets the unclamped product and clamps it itself.
     */
    public void setScale(Camera cam, ScaleGestureDetector scaleGestureDetector) {
        ZoomState currentZoom=cam.getCameraInfo().getZoomState().getValue();
        // Enable pinch recognition
        float delta = scaleGestureDetector.getScaleFactor();
        float minimalZoom=cam.getCameraInfo().getZoomState().getValue().getMinZoomRatio();
        float maximalZoom=cam.getCameraInfo().getZoomState().getValue().getMaxZoomRatio();
        cam.getCameraControl().setZoomRatio(Math.max(minimalZoom, Math.min(maximalZoom, currentZoom.getZoomRatio() * delta)));
        drawZoomIndicatorValue(getApplicationContext().getResources().getColor(R.color.blanco),100F,100F, (currentZoom.getZoomRatio() * delta),minimalZoom,maximalZoom);
    }

    /**
     * Sets an exact ratio only when it differs from the current ratio rounded to one decimal, so
     * pressing 2X at a 2.04 zoom does nothing. After a change the indicator shows the target for
     * two seconds, and any custom pinch button is removed from the row.
     */
    public void setScaleByValue(Camera cam, float zoomRatio) {
        ZoomState currentZoom=cam.getCameraInfo().getZoomState().getValue();
        float minimalZoom=cam.getCameraInfo().getZoomState().getValue().getMinZoomRatio();
        float maximalZoom=cam.getCameraInfo().getZoomState().getValue().getMaxZoomRatio();
        String currentZoomText=String.format("%.1f", currentZoom.getZoomRatio());
        if (currentZoomText != null && currentZoomText.contains(","))
            currentZoomText = currentZoomText.replace(",", ".");
        float currentRatioZoom=Float.parseFloat(currentZoomText);
        if(currentRatioZoom!=zoomRatio) {
            cam.getCameraControl().setZoomRatio(zoomRatio);
            drawZoomIndicatorValue(getApplicationContext().getResources().getColor(R.color.blanco), 100F, 100F, (zoomRatio), minimalZoom, maximalZoom);
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //El zoom terminó
                    clearCanvas();
                }
            }, 2000);
            removeCustomButtonZoom();
        }
    }

    @Override
    public void onPause() {
        // Unbinding on pause stops the camera while another activity, such as the photo preview,
        // is in front; onResume binds again.
        super.onPause();
        if (cameraProvider != null)
            cameraProvider.unbindAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraProvider != null)
            cameraProvider.unbindAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unbinds before restarting so the new bind starts clean, then restores flash state from
        // the preference.
        if (cameraProvider != null)
            cameraProvider.unbindAll();
        startCamera();
        onResumeCheckFlashButtonsPref();
    }


    /**
     * minScale and maxScale are scale factors: the view shrinks to the first over
     * duration ms, then after a duration ms delay scales to the second. The capture button goes 1
     * → 0.8 → 1 in 200 ms.
     */
    public static void animateButtonClick(ImageView button, float minScale, float maxScale, int duration) {
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(button, "scaleX", minScale);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(button, "scaleY", minScale);
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(button, "scaleX", maxScale);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(button, "scaleY", maxScale);

        scaleXDown.setDuration(duration);
        scaleYDown.setDuration(duration);
        scaleXUp.setDuration(duration);
        scaleYUp.setDuration(duration);

        AnimatorSet scaleDown = new AnimatorSet();
        AnimatorSet scaleUp = new AnimatorSet();

        scaleDown.play(scaleXDown).with(scaleYDown);
        scaleUp.play(scaleXUp).with(scaleYUp);

        // Delaying the up phase by duration makes it start when the down phase ends, and both sets
        // are started together. maxScale is the final scale, so the back arrow ends at 0.8.
        scaleUp.setStartDelay(duration);

        scaleDown.start();
        scaleUp.start();
    }

    /**
     * Same two-phase scale animation as animateButtonClick.
     */
    public static void animateFocus(ImageView button, float minScale, float maxScale, int duration) {
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(button, "scaleX", minScale);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(button, "scaleY", minScale);
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(button, "scaleX", maxScale);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(button, "scaleY", maxScale);

        scaleXDown.setDuration(duration);
        scaleYDown.setDuration(duration);
        scaleXUp.setDuration(duration);
        scaleYUp.setDuration(duration);

        AnimatorSet scaleDown = new AnimatorSet();
        AnimatorSet scaleUp = new AnimatorSet();

        scaleDown.play(scaleXDown).with(scaleYDown);
        scaleUp.play(scaleXUp).with(scaleYUp);

        scaleUp.setStartDelay(duration);

        scaleDown.start();
        scaleUp.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo preview's result is handled here.
        if (requestCode == ActivityListener.INTENT_PREVIEW_PHOTO_CAMERAX) {
            //Cambiar al visibility
            progress.setVisibility(View.GONE);

            // On RESULT_OK the saved path is returned under output and this screen closes. Any
            // other result rebinds the camera, and the next capture writes to the same path.
            if (resultCode == RESULT_OK) {
                Intent itent = new Intent();
                itent.putExtra("output", urlImagen);
                setResult(RESULT_OK, itent);
                finish();
            } else {
                startCamera();
            }
        }
    }

    private boolean allPermissionsGranted() {
        // Up to API 32 the storage permission is required as well; API 33 and later need only the
        // camera.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(CameraXPreviewJava.this, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        } else {
            for (String permission : REQUIRED_PERMISSIONS_ANDROID13) {
                if (ContextCompat.checkSelfPermission(CameraXPreviewJava.this, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Re-checks the live grant state instead of reading grantResults; a missing permission
            // shows a toast and closes the screen.
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    //Dibuja un circulo entero dados los parametros, y el color
    private void DrawFocusCircle(int color, float posX,
                                 float posY,
                                 float radius) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int heightSurface = mPreviewView.getHeight();
        int widthSurface = mPreviewView.getWidth();

        cameraHeight = heightSurface;
        cameraWidth = widthSurface;
        // lockCanvas returns null when the overlay surface is not ready, and then nothing is
        // drawn. The radius scales with the geometric mean of the preview size over 250: a 1080 by
        // 1440 view gives about 4.99, turning the base radius of 15 into roughly 75 pixels.
        canvas=holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(4f);
            //Escala el radio segun el tamano de la vista previa
            float screenTransformationRatio=(float) (Math.sqrt(((double) widthSurface)*((double) heightSurface))/250F);
            radius = radius*(screenTransformationRatio);
            canvas.drawCircle(posX, posY, radius, paint);
            holder.unlockCanvasAndPost(canvas);
        }

    }

    //Escribir en el surface view el multiplicador de zoom de la camara
    public void drawZoomIndicatorValue(int color, float posX, float posY, float zoomRatio,float min_zoom_ratio,float max_zoom_ratio) {
        // posX and posY are overwritten below, so the text is always centred horizontally near the
        // top edge.
        float textDrawY = posY;
        float textDrawX = posX;
        int heightSurface = mPreviewView.getHeight();
        int widthSurface = mPreviewView.getWidth();
        String multipleText = "";
        Rect textRect = new Rect();
        canvas=holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(5f);
            paint.setColor(color);
            float screenTransformationRatio = (float) (Math.sqrt(((double) heightSurface * (double) widthSurface)));
            //Razon de distancia del texto
            float screenTextRatio = 13F * (screenTransformationRatio / 250F);
            paint.setTextSize(screenTextRatio);
            paint.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
            multipleText = String.format("%.1f", zoomRatio);
            multipleText = multipleText.replace(",", ".");
            multipleText = multipleText + " X";
            paint.getTextBounds(multipleText, 0, multipleText.length(), textRect);
            textRect.height();
            int textWidth = textRect.width();
            // Integer division centres the measured text box on the view's midline.
            textDrawX = widthSurface / 2 - (textWidth / 2);
            float textMarginVertical = 10f;
            //Distancia vertical del texto desde el borde superior
            float ratioMultipleInFocusRectDrawY =  (paint.descent() - paint.ascent()) + textMarginVertical;
            // The baseline sits one line height plus a 10-pixel margin below the top, so the
            // glyphs clear the edge.
            textDrawY =  ratioMultipleInFocusRectDrawY;

            // Clamping here keeps out-of-range pinch values from showing: setScale passes 12 on a
            // 10x camera, and 10.0 X is drawn.
            if (zoomRatio > max_zoom_ratio)
                zoomRatio = max_zoom_ratio;
            if(zoomRatio < min_zoom_ratio)
                zoomRatio = min_zoom_ratio;
            multipleText = String.format("%.1f", zoomRatio);
            multipleText = multipleText.replace(",", ".");
            multipleText = multipleText + " X";

            // The fill is drawn first, then a thin outline in the negro color over it, so the text
            // stands out against the picture.
            canvas.drawText(multipleText, textDrawX, textDrawY, paint);
            //Poner un borde al texto despues de ponerlo como solido
            Paint stroke = new Paint();
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(0.5f);
            stroke.setTextSize(screenTextRatio);
            stroke.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
            stroke.setColor(getApplicationContext().getResources().getColor(R.color.negro));
            canvas.drawText(multipleText, textDrawX, textDrawY, stroke);
            holder.unlockCanvasAndPost(canvas);
        }

    }

    //Resetea el surface view
    public void clearCanvas()
    {
        // Called from gesture callbacks, delayed tasks and focus callbacks; a null canvas means
        // the surface is unavailable, and the call does nothing.
        canvas=holder.lockCanvas();
        if(canvas!=null)
        {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The overlay is drawn on demand by the draw methods, which do nothing when lockCanvas returns
     * null, so these callbacks have no body.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }
}
