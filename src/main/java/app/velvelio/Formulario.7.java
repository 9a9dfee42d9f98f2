package app.velvelio;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtWaterMarkImageConfig;
import app.velvelio.entities.responses.PreviousMessageValidation;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.helpers.VelvelioLocation;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;
import app.velvelio.wsclient.SincronizacionConexion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.osmdroid.util.GeoPoint;

/**
 * Form screen logic for watermarking captured images, showing pre-form messages, checking
 * geo-restricted locations and collapsing answered workflow steps.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {
    /**
     * Contexto
     */
    Context contexto;
    /**
     * Linear Layout base(donde se agregaran los items del formulario)
     */
    public LinearLayout formItemList;

    // used to track if location capture is triggered by a location background process
    private boolean LOCATION_BACKGROUND_ACTIVE;
    // Used by location background triggered event
    private VelvelioLocationPoint backgroundLocationPoint;
    /**
     * Centre (lat, lon) and radius that isFormGeoRestrictedLocationAction checks the captured
     * point against.
     */
    private NtFormGeoRestriction ntFormGeoRestriction;
    // Used to notify result through this class
    private Object[] resultsFormGeoRestrictedValidation;

    /**
     * Form settings that drive watermark text, size, colour and whether dates are stamped at all.
     */
    public NtFormDetail form;

    /**
     * Se dibuja la marca de agua de texto sobre la imagen
     *
     * @param imageURI
     * @param date
     * @param user
     * @param locationData
     */
    public void addMarcaAguaByLocalPath(String imageURI, String date, String user, LinkedHashMap<String, String> locationData) {
        try {
            if (imageURI.startsWith("http") || imageURI.contains("velvelio/user_upload")) {
                // Imagenes descargadas no debe ser procesado a estas alturas
                return;
            }
            File file = new File(imageURI);
            if (file.exists()) {
                ExifInterface ei = new ExifInterface(imageURI);
                try {
                    // A file already tagged by this method is left alone, so repeated calls never
                    // stamp the same image twice.
                    String software = ei.getAttribute(ExifInterface.TAG_SOFTWARE);
                    if (ei.getAttribute(ExifInterface.TAG_SOFTWARE) != null) {
                        if (software.equals("velvelioWaterMark")) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Si disableDateTimeOnImages está activo no se agrega la marca de agua
                if (form != null && form.getDisableDateTimeOnImages() != null && form.getDisableDateTimeOnImages()) {
                    return;
                }
                Bitmap workingBitmap = BitmapFactory.decodeFile(imageURI,
                        new BitmapFactory.Options());
                // The bitmap is decoded before this stream is opened because opening a
                // FileOutputStream on the same path truncates the file to zero bytes.
                FileOutputStream fos = new FileOutputStream(file);
                NtWaterMarkImageConfig ntWaterMarkImageConfig = form.getNtWaterMarkImageConfig();
                float scale;
                // The size falls back to "medium" when the config or its size is null. Any unknown
                // size value also gets the medium factor.
                switch (ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.getSize() != null ? ntWaterMarkImageConfig.getSize() : "medium") {
                    case "small":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.20f;
                        break;
                    case "medium":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.25f;
                        break;
                    case "large":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.35f;
                        break;
                    default:
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.25f;
                }
                // Se crea una copia tipo mutable
                Bitmap bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                // String to watermark the image
                String text;
                if(form != null && form.getMessageOnImages() != null){
                    // "no message" turns the first line off, so the date moves up to the first
                    // line in the else branch below.
                    if(form.getMessageOnImages().equals("no message"))
                        text = "";
                    else
                        text = form.getMessageOnImages();
                } else {
                    text = "brand.example";
                }
                Typeface type = Typeface.createFromAsset(
                        getAssets(), "fonts/Roboto-Bold.ttf");
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.YELLOW);
                paint.setTypeface(type);
                paint.setTextAlign(Paint.Align.LEFT);
                Rect rectText = new Rect();
                paint.getTextBounds(text, 0, text.length(), rectText);
                // Text size scales with the image width. A 4000 px wide image at "medium" (0.25)
                // gives ratio 10, so the text is 80 px and the left margin is 5 * 10 = 50 px. At
                // "large" the text is 112 px.
                double ratio = ((double) canvas.getWidth() * scale) / (double) 100;
                int ajusteMargenLateral=5;
                paint.setTextSize((float) (8 * ratio));
                String colorHex = null;
                // A custom colour is used only when it contains '#'. Otherwise the yellow set
                // above stays.
                if(ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.getColorHex() != null && ntWaterMarkImageConfig.getColorHex().contains("#")){
                    colorHex = ntWaterMarkImageConfig.getColorHex();
                }
                // Color de la letra por defecto amarillo
                if(colorHex != null){
                    paint.setColor(Color.parseColor(colorHex));
                }
                // Altura de la primera entrada
                int yPos = (int) (8 + ( (paint.descent() - paint.ascent())));
                float yPad=4;
                if (text != null && ! text.equals("")) {
                    // Mensaje en la primera linea y la fecha debajo
                    canvas.drawText(text, ajusteMargenLateral * (float) ratio, yPos, paint);
                    yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, date, paint, canvas, yPos, ratio);
                } else {

                    canvas.drawText(date, ajusteMargenLateral * (float) ratio, yPos, paint);
                }
                // Adicionando la parte de imegen agregar (add) usuario
                if (ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.isAddUser()) {
                    if (user != null) {
                        yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, user, paint, canvas, yPos, ratio);
                    }
                }
                // Si existe informacion de ubicación capturada se imprime en la imagen
                for (Map.Entry<String, String> entry : locationData.entrySet())
                {
                    // Se omiten las entradas con clave o valor vacios
                    if(entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null && !entry.getValue().isEmpty()) {
                        yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, entry.getKey() + " : " + entry.getValue(), paint, canvas, yPos, ratio);
                    }
                }
                // Quality 100 keeps recompression loss as low as JPEG allows, since the original
                // file is replaced.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The marker is written after the JPEG is rewritten, because compress produces a
                // new file without it. saveAttributes writes the attributes read earlier, plus
                // this tag, into that new file, so a later call returns at the TAG_SOFTWARE check.
                try {
                    // Attribute to identified when an image already been watermarked
                    ei.setAttribute(ExifInterface.TAG_SOFTWARE, "velvelioWaterMark");
                    ei.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the baseline down by yPad plus one line height and then draws, so the text sits below
     * the previous line. It returns the new baseline for the next call. For example, yPos 90 with
     * a line height of 94 and yPad 4 gives 188.
     */
    public int addNextTextToCanvasFitHeight(float yPad, float xPosA, String text, Paint paint, Canvas canvas, int yPos, double ratio){
        Rect rectText = new Rect();
        paint.getTextBounds(text, 0, text.length(), rectText);
        yPos = yPos + (int) (yPad + (paint.descent() - paint.ascent()));
        canvas.drawText(text, xPosA * (float) ratio, yPos, paint);

        return yPos;
    }

    /**
     * Dispara un proceso asincrono para llamar un webservice para obtener respuesta booleana de si el mensaje de advertencia debe ser mostrado o no
     *
     * @param token
     * @param previousMessageValidation
     */
    public void validatePreviousMessage(final String token, PreviousMessageValidation previousMessageValidation) {
        final String message = previousMessageValidation.getMessage() != null ? previousMessageValidation.getMessage() : "Sin mensaje configurado";
        final String url = previousMessageValidation.getUrl() != null ? previousMessageValidation.getUrl() : null;
        // Server validation runs only when both a URL and the validationByUrl flag are present.
        // onFalsePreventResponse is ignored otherwise.
        boolean executeValidationAsync = url != null && previousMessageValidation.isValidationByUrl() ? true : false;
        final boolean onFalsePreventResponse = executeValidationAsync && previousMessageValidation.isOnFalsePreventResponse();
        final String noInternetConnectionMessage = previousMessageValidation.getNoInternetConnectionMessage() != null ? previousMessageValidation.getNoInternetConnectionMessage() : "No se pudo establecer conexión";

        if (executeValidationAsync) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                ProgressDialog pDialog = null;

                @Override
                protected void onPreExecute() {
                    // The dialog is created in onPreExecute on the UI thread, so onPostExecute can
                    // always dismiss it.
                    pDialog = new ProgressDialog(contexto);
                    pDialog.setMessage(getString(R.string.information_request));
                    pDialog.show();
                }

                @Override
                protected String doInBackground(Void... arg0) {
                    SincronizacionConexion sincronizacionConexion = new SincronizacionConexion(contexto);
                    return sincronizacionConexion.requestValidationForPreviousMessage(token, url);
                }

                @Override
                protected void onPostExecute(String valid) {
                    pDialog.dismiss();
                    // Only the exact text "false" shows the configured message. "true" shows
                    // nothing. Anything else, including null, is treated as a connection failure
                    // and shows the no-connection message.
                    if (valid != null && valid.equals("false")) {
                        if (onFalsePreventResponse) {
                            // Alert no accept operation
                            AlertDialog.Builder builder = createFormPreviousMessageAlert(message, false, contexto);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Alert accept operation
                            AlertDialog.Builder builderAccept = createFormPreviousMessageAlert(message, true, contexto);
                            AlertDialog alertAccept = builderAccept.create();
                            alertAccept.show();
                        }
                    } else if (valid != null && valid.equals("true")) {
                        // Do nothing no problem for continue with the form
                    } else {
                        if (onFalsePreventResponse) {
                            // Si no se puede establecer conexion y onFalsePreventResponse esta activado no se puede continuar con el formulario
                            AlertDialog.Builder builder = createFormPreviousMessageAlert(noInternetConnectionMessage, false, contexto);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Alert accept operation
                            AlertDialog.Builder builderAccept = createFormPreviousMessageAlert(noInternetConnectionMessage, true, contexto);
                            AlertDialog alertAccept = builderAccept.create();
                            alertAccept.show();
                        }
                    }
                }
            };
            task.execute();
        }
        // No need to validate by URL
        else {
            AlertDialog.Builder builder = createFormPreviousMessageAlert(message, true, contexto);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void validatePreviousMessageGeoRestriction(NtFormGeoRestriction ntFormGeoRestriction) {
        final String message = ntFormGeoRestriction.getPreviousMessage() != null ? ntFormGeoRestriction.getPreviousMessage() : "Sin mensaje configurado";
        boolean allowContinue = true;
        AlertDialog.Builder builder = createFormPreviousMessageAlert(message, allowContinue, contexto);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public AlertDialog.Builder createFormPreviousMessageAlert(String message, boolean allowContinue, Context context) {
        AlertDialog.Builder builder = standardAlertBuilder();
        builder.setMessage(message);
        // The dialog cannot be dismissed with back, so the user must press its button. When
        // allowContinue is false, that button closes the activity.
        builder.setCancelable(false);
        if (allowContinue) {
            // Alert accept operation
            builder.setNeutralButton(R.string.btn_aceptar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
        } else {
            // Alert no accept operation: se cierra el formulario
            builder.setNegativeButton(R.string.btn_aceptar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
        }
        return builder;
    }

    public void saveEntryDateForm(String token) {
        Date date = new Date();
        try {
            // Falls back to the device clock if true time cannot be obtained.
            date = BaseActivity.getTrueTime();
        } catch (Exception e) {
            date = new Date();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token_entry_form", token);
        editor.putLong("date_entry_form", date.getTime());
        // commit writes synchronously, so the entry token and date are stored before this returns.
        editor.commit();
    }

    public boolean isBackgroundLocationCaptureAction(int requestCode, int resultCode) {
        // Result codes 2 and 100 skip capture and let the result go on to the items.
        if (resultCode == 2) {
            // no location accesible action. assume location is populated
            return true;
        }
        if (resultCode == 100) {
            // no location accesible action. assume location is populated
            return true;
        }
        // The flag is set before the GPS check, so it stays true even when the method returns
        // false because GPS is off.
        if (requestCode == 3 || requestCode == 4) {
            // force capture location for these request codes
            LOCATION_BACKGROUND_ACTIVE = true;

            if (!checkGps()) {
                return false;
            }
            // This replaces backgroundLocationPoint before isFormGeoRestrictedLocationAction reads
            // it.
            captureLocationBackground();

        }
        // Valid action. Forward calling onActivityResult to items
        return true;
    }

    public boolean hasValidRadio() {
        return ntFormGeoRestriction != null && ntFormGeoRestriction.getRadio() != null;
    }

    public boolean hasValidLocationForThePoint() {
        // Location Point
        return ntFormGeoRestriction != null && ntFormGeoRestriction.getLat() != null && ntFormGeoRestriction.getLon() != null;
    }

    public boolean isFormGeoRestrictedLocationAction(int requestCode, int resultCode) {
        // Result codes
        final int LOCATION_NOT_AVAILABLE = 0;
        final int ZONE_ALLOWED = 2;
        final int ZONE_NOT_ALLOWED = 1;
        final int NO_LOCATION_POINT_FOR_ANALYZE = 3;
        final int NO_RADIO_FOR_ANALYZE = 4;
        final int NO_FORM_GEO_RESTRICTION = 5;


        // Indexes of resultsFormGeoRestrictedValidation
        final int RESULT = 0;
        final int FIRST_GEOPOINT = 1;
        final int DISTANCE = 2;
        final int SECOND_GEOPOINT = 3;
        final int RADIO = 4;

        // Results are reset on every call. RADIO stays null unless a distance is actually
        // computed.
        resultsFormGeoRestrictedValidation = new Object[5];
        resultsFormGeoRestrictedValidation[RESULT] = LOCATION_NOT_AVAILABLE;
        resultsFormGeoRestrictedValidation[FIRST_GEOPOINT] = new GeoPoint(0, 0);
        resultsFormGeoRestrictedValidation[DISTANCE] = 0;
        resultsFormGeoRestrictedValidation[SECOND_GEOPOINT] = new GeoPoint(0, 0);

        // Result codes 2 and 100, and request codes other than 4, are not geo checks, so they pass
        // without evaluation.
        if (resultCode == 2) {
            return true;
        }
        if (resultCode == 100) {
            return true;
        }
        if (requestCode != 4) {
            return true;
        }

        validateGeoListForGeoRestrictedForm();

        // Reached only for requestCode 4. A missing restriction lets the form continue. A
        // restriction without a radius or centre blocks it and records why.
        if (ntFormGeoRestriction == null || !(ntFormGeoRestriction.getLat() != null && ntFormGeoRestriction.getLon() != null && ntFormGeoRestriction.getRadio() != null)) {
            if (ntFormGeoRestriction == null) {
                // NtFormGeoRestriction is missing
                return true;
            }
            if (!hasValidRadio()) {
                // 4: no radio available for use on circle calculation
                resultsFormGeoRestrictedValidation[RESULT] = NO_RADIO_FOR_ANALYZE;
            } else if (!hasValidLocationForThePoint()) {
                // 3: no center provided
                resultsFormGeoRestrictedValidation[RESULT] = NO_LOCATION_POINT_FOR_ANALYZE;
            } else {
                // 5: restriction could not be evaluated
                resultsFormGeoRestrictedValidation[RESULT] = NO_FORM_GEO_RESTRICTION;
            }
            return false;
        }

        try {
            VelvelioLocationPoint pointForAnalyze = null;
            // The background point is used only when the location capture flag was set by
            // isBackgroundLocationCaptureAction.
            if (LOCATION_BACKGROUND_ACTIVE) {
                pointForAnalyze = backgroundLocationPoint;
            }

            // validar backgroundLocationPoint no viene con valores
            if (pointForAnalyze == null
                    || pointForAnalyze != null && pointForAnalyze.getLatitude() == 0 && pointForAnalyze.getLongitude() == 0) {
                // traer el ultimo punto capturado previamente si la diferencia de tiempo desde la ultima captura es una ventana menor a 30 seg
                if (getSettings() != null && getSettings().getLastLocationTime() != 0
                        && getTrueTime().getTime() - getSettings().getLastLocationTime() <= 30 * 1000) {
                    // Falls back to the last stored fix only if it is at most 30 000 ms old by
                    // true time.
                    pointForAnalyze =
                            new VelvelioLocationPoint(getSettings().getLastLocationLatitude(), getSettings().getLastLocationLongitude(), 0,
                                    getSettings().getLastLocationAccuracy());
                }
            }
            if (pointForAnalyze == null) {
                return false;
            }
            double geoLat = 0;
            double geoLon = 0;
            float distance = 0;
            float radio = 0;

            // A lat or lon that cannot be parsed throws, and the catch below reports
            // LOCATION_NOT_AVAILABLE.
            geoLat = Double.parseDouble(ntFormGeoRestriction.getLat());
            geoLon = Double.parseDouble(ntFormGeoRestriction.getLon());
            // intValue drops any fraction, so a radius of 150.9 is compared as 150.
            radio = ntFormGeoRestriction.getRadio().intValue();
            resultsFormGeoRestrictedValidation[FIRST_GEOPOINT] = new GeoPoint(pointForAnalyze.getLatitude(), pointForAnalyze.getLongitude());
            resultsFormGeoRestrictedValidation[SECOND_GEOPOINT] = new GeoPoint(geoLat, geoLon);


            float distancia[] = new float[2];
            // The distance is in metres. A point exactly on the circle (distance == radio) counts
            // as inside.
            Location.distanceBetween(geoLat, geoLon, pointForAnalyze.getLatitude(), pointForAnalyze.getLongitude(),
                    distancia);
            distance = distancia[0];
            resultsFormGeoRestrictedValidation[DISTANCE] = distance;
            resultsFormGeoRestrictedValidation[RADIO] = radio;
            if (distance <= radio) {
                // point is inside allowed range
                resultsFormGeoRestrictedValidation[RESULT] = ZONE_ALLOWED;
                return true;
            } else {
                // point is outside allowed range
                resultsFormGeoRestrictedValidation[RESULT] = ZONE_NOT_ALLOWED;
                return false;
            }

        } catch (Exception e) {
            // 0: location not available
            resultsFormGeoRestrictedValidation[RESULT] = LOCATION_NOT_AVAILABLE;
            return false;
        }
    }

    public void captureLocationBackground() {
        VelvelioLocation velvelioLocation = new VelvelioLocation(this, this.settings);
        try {
            // Listening is stopped as soon as one point has been taken.
            velvelioLocation.startListeningLocation();
            backgroundLocationPoint = velvelioLocation.nextPointOptimized();
            velvelioLocation.stopListening();
        } catch (ListeningLocationDisabledException e1) {
            // The checked exception is rethrown unchecked, so callers get a RuntimeException when
            // location listening is disabled.
            throw new RuntimeException(e1);
        }
        if (backgroundLocationPoint == null) {
            // punto vacio para indicar que no se obtuvo ubicacion
            backgroundLocationPoint = new VelvelioLocationPoint(0, 0, 0, 0);
        }

    }

    /**
     * Verifica si el GPS está encendido
     */
    public boolean checkGps() {

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only the GPS provider is checked. Network location being on does not count.
        if ((manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            // GPS OK...
            return true;
        } else {
            // GPS NO ENCENDIDO, se informa y se presenta para encenderlo
            AlertDialog.Builder builder = standardAlertBuilder();
            builder.setMessage(R.string.txt_listening_location_disabled);
            builder.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Se activa la ubicación en la configuración y se abren los ajustes de ubicación del sistema
                    getSettings().enableLocation();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            // Returns false right away while the dialog is still showing. The caller does not wait
            // for the user's choice.
            return false;
        }
    }

    public boolean isWorkflowInfo(LinearLayout item) {
        try {
            TextView workFlowTitle = (TextView) item.findViewById(R.id.workflow_title);
            if (workFlowTitle != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSendButton(LinearLayout item) {
        try {
            Button btnSend = (Button) item.findViewById(R.id.sendingButton);
            if (btnSend != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean initWorkflowMinimize() {
        try {
            List<LinearLayout> list = new ArrayList<LinearLayout>();
            List<LinearLayout> listInfos = new ArrayList<LinearLayout>();
            boolean finish = false;
            // Children are scanned in layout order. After the first unanswered item, nothing more
            // is collected, including later workflow infos.
            for (int i = 0; i < this.formItemList.getChildCount(); i++) {
                if (!finish) {
                    View childView = this.formItemList.getChildAt(i);
                    if ((childView instanceof LinearLayout)) {
                        LinearLayout child = (LinearLayout) childView;
                        if (child.getTag() == null && isWorkflowInfo(child)) {
                            listInfos.add(child);
                        } else {
                            // Children without a label_responded view count as answered and are
                            // hidden.
                            TextView labelResponded = (TextView) child.findViewById(R.id.label_responded);
                            if (labelResponded != null && !labelResponded.getText().equals(getString(R.string.compareTextWorkflowResponded))) {
                                // Se interrumpe la busqueda de componentes por que se llego a un dato sin respuesta
                                finish = true;
                            } else {
                                list.add(child);
                            }
                        }
                    }
                }
            }
            // Se ocultan los componentes ya respondidos
            for (LinearLayout component : list) {
                component.setVisibility(View.GONE);
            }

            /*Mantenemos siempre el ultimo informativo visible*/
            for (int cont = 0; cont < listInfos.size() - 1; cont++) {
                LinearLayout item = listInfos.get(cont);
                item.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean initWorkflowMinimizeValidateLastWorkflow() {
        try {
            List<LinearLayout> list = new ArrayList<LinearLayout>();
            List<LinearLayout> listLastWorkflow = new ArrayList<LinearLayout>();

            int childCount = this.formItemList.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = this.formItemList.getChildAt(i);
                if ((childView instanceof LinearLayout)) {
                    LinearLayout child = (LinearLayout) childView;
                    // An untagged workflow info starts a new group. The previous group is queued
                    // for hiding whether or not it was answered.
                    if (child.getTag() == null && isWorkflowInfo(child)) {
                        // Hay un nuevo informativo de flujo
                        list.addAll(listLastWorkflow);
                        listLastWorkflow.clear();
                    }
                    // The send button is never put in a group, so it is never hidden.
                    if (!isSendButton(child)) {
                        listLastWorkflow.add(child);
                    }
                }
            }
            // The last group is hidden only when every item in it has been answered.
            if (!processHasNotResponded(listLastWorkflow)) {
                list.addAll(listLastWorkflow);
            }
            if (list.size() > 0) {
                // The button's tag holds the hidden list, which showHideMinimizeWk reads back.
                LinearLayout newMinimizeView = (LinearLayout) LinearLayout.inflate(this, R.layout.f_minimize_workflow, null);
                Button minimizeButton = (Button) newMinimizeView.findViewById(R.id.minimizeButton);
                minimizeButton.setTag(list);
                // The insert index equals the number of hidden items. This places the toggle right
                // after them when they are the leading children.
                this.formItemList.addView(newMinimizeView, list.size());
            }
            for (LinearLayout component : list) {
                component.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showHideMinimizeWk(View btn) {
        if (btn.getId() == R.id.minimizeButton) {
            Button showHideBtn = (Button) btn;
            // The button text is the toggle state. Expanding and collapsing depend on it matching
            // these string resources exactly.
            if (showHideBtn.getText().equals(getString(R.string.btn_minimize_wk))) {
                // mostrar el flujo expandido
                @SuppressWarnings("unchecked")
                List<LinearLayout> list = (List<LinearLayout>) showHideBtn.getTag();
                for (LinearLayout component : list) {
                    component.setVisibility(View.VISIBLE);
                }
                showHideBtn.setText(R.string.btn_minimize_wk_hide);
            } else {
                // Ocultar el flujo expandido
                @SuppressWarnings("unchecked")
                List<LinearLayout> list = (List<LinearLayout>) showHideBtn.getTag();
                for (LinearLayout component : list) {
                    component.setVisibility(View.GONE);
                }
                showHideBtn.setText(R.string.btn_minimize_wk);
            }
        }
    }

    /**
     * Verifica que el flujo asociado haya sido respondico o no
     *
     * @param list
     * @return
     */
    boolean processHasNotResponded(List<LinearLayout> list) {
        // An empty list counts as answered. Workflow info items and items without label_responded
        // are skipped.
        if (list.size() > 0) {
            for (LinearLayout component : list) {
                if (!isWorkflowInfo(component)) {
                    TextView labelResponded = (TextView) component.findViewById(R.id.label_responded);
                    if (labelResponded != null && !labelResponded.getText().equals(getString(R.string.compareTextWorkflowResponded))) {
                        // Se llego a un dato sin respuesta
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
