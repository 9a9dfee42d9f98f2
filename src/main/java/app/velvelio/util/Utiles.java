package app.velvelio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.BuildConfig;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.BackupDAO;
import app.velvelio.entities.GenericItemRecycleView;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.DependenciaFormulario;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtSearchEngineChoiceObject;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.AdapterChoiceSearchList;
import app.velvelio.helpers.AdapterRecycleListGeneric;
import app.velvelio.helpers.DatabaseHelper;
import app.velvelio.helpers.OnFormularioActivityResult;
import app.velvelio.services.TrackingService;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Shared helpers: where the app keeps its files, the structure files that stand in for large JSON
 * columns, image decoding and download, tracking start-up, form dependencies and list searches.
 */
public class Utiles {

    private static final String TAG = "Utiles";

    /**
     * Bounds, in pixels, of the drawings shown in the form and of the reduced downloads.
     */
    public static final int ANCHO = 640;
    public static final int ALTO = 640;

    /**
     * Structure files are named with this prefix, so a column value starting with it is a file
     * name and anything else is the content itself.
     */
    private static final String STRUCT_PREFIX = "nwstruct_";
    private static final String STRUCT_DIR = "structures";

    /**
     * Tables and columns that may hold a structure file name.
     */
    private static final String[][] STRUCT_COLUMNS = {
            {"menu", "XML"}, {"profile", "XML"}, {"formulario", "XML"}, {"mensajes", "XML"},
            {"campaign", "XML"}, {"formulario_respuesta", "XML"}, {"nt_campaign_form_group", "xml"}
    };

    /*************************** Carpetas y archivos ***************************/

    /**
     * The app's folder on shared storage, created when missing.
     */
    private static File carpetaApp() {
        File carpeta = new File(Environment.getExternalStorageDirectory(), BuildConfig.APPLICATION_ID);
        carpeta.mkdirs();
        return carpeta;
    }

    /**
     * Photo folder on shared storage, ending in "/" so file names can be appended.
     */
    public static String getUrlFoto() {
        return carpetaApp().getPath() + "/Imagenes/";
    }

    /**
     * Name of the scratch file the camera writes to, to append to a folder path.
     */
    public static String getFotoAux() {
        return "/nw-current-picture.jpg";
    }

    public static String getUrlDocumento() {
        return carpetaApp().getPath() + "/Documentos";
    }

    public static String getUrlXML() {
        return carpetaApp().getPath() + "/XML";
    }

    /**
     * Where SynchronizedResponses downloads a response's PDF: the PDF folder under the photos.
     */
    public static String getUrlPdfAuxiliar() {
        return getUrlFoto() + "PDF/pdfnearway.pdf";
    }

    public static String getUrlMarket() {
        return "market://details?id=" + BuildConfig.APPLICATION_ID;
    }

    public static File createImageFile() throws IOException {
        File carpeta = new File(getUrlFoto());
        carpeta.mkdirs();
        return createImageFile(carpeta);
    }

    /**
     * A new, uniquely named jpg in the folder, for the camera to write to.
     */
    public static File createImageFile(File carpeta) throws IOException {
        return File.createTempFile("nw-current-picture", ".jpg", carpeta);
    }

    public static String getStringFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(leerTodo(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] leerTodo(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int leidos;
        while ((leidos = in.read(buffer)) != -1) {
            out.write(buffer, 0, leidos);
        }
        return out.toByteArray();
    }

    public static boolean isImageFile(String extension) {
        if (extension == null) {
            return false;
        }
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return true;
            default:
                return false;
        }
    }

    /**
     * Icon of a document by its extension.
     */
    public static int getDrawableByExtension(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        switch (ext) {
            case "pdf":
                return R.drawable.doc_pdf;
            case "doc":
            case "docx":
                return R.drawable.doc_word;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.doc_excel;
            default:
                return R.drawable.doc_generic;
        }
    }

    /**
     * Local path of an answer written as "withUploaderInfo-bucket-:-bucketPath-:-localPath", or
     * null when the answer has another form.
     */
    public static String getPathFileFromUploaderInfo(String value) {
        if (value == null || !value.startsWith("withUploaderInfo")) {
            return null;
        }
        String[] partes = value.split("-:-");
        return partes.length > 2 ? partes[2] : null;
    }

    /**
     * For an object-detection answer ({'images':[{s3Key:…}]}), the first of its images that is a
     * file on the device, else its first image. Null when the answer has another form.
     */
    public static String getPathFileFromInputObjectDetection(String value) {
        if (value == null || !value.contains("'images':")) {
            return null;
        }
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(value, JsonObject.class);
            List<ImageObjectKey> images = gson.fromJson(json.getAsJsonArray("images"),
                    new TypeToken<List<ImageObjectKey>>() {}.getType());
            if (images == null || images.isEmpty()) {
                return null;
            }
            for (ImageObjectKey image : images) {
                if (image.getS3Key() != null && new File(image.getS3Key()).exists()) {
                    return image.getS3Key();
                }
            }
            return images.get(0).getS3Key();
        } catch (Exception e) {
            Log.e(TAG, "Respuesta de imágenes no legible", e);
            return null;
        }
    }

    /**
     * Value of a "#Name:value" setting in an element's configuration text, or null if absent.
     * For example ("#ImageQuality:720p#Otro", "ImageQuality:") gives "720p".
     */
    public static String getValueOfHashTagString(String texto, String clave) {
        if (texto == null || clave == null) {
            return null;
        }
        for (String parte : texto.split("#")) {
            if (parte.startsWith(clave)) {
                return parte.substring(clave.length()).trim();
            }
        }
        return null;
    }

    public static Document getDomElement(String xml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The PDF417 summary of a scanned document, as the form shows it when scanning.
     */
    public static String validatePDF417(String cadenaPDF417, ArrayList<String[]> listaDeTags) {
        return new OnFormularioActivityResult(null, null, null, null).validatePDF417(cadenaPDF417, listaDeTags);
    }

    /*************************** Estructuras en archivos ***************************/

    private static File carpetaEstructuras(Context context) {
        File carpeta = new File(context.getFilesDir(), STRUCT_DIR);
        carpeta.mkdirs();
        return carpeta;
    }

    /**
     * Writes a structure to the app's internal storage and returns the file name to keep in its
     * column, or null if it could not be written (the caller then keeps the content inline).
     * The same type and name overwrite the same file. A value that already is a structure file
     * name (read without resolving it) is returned as it is.
     */
    public static String writeStructureFileInternalStorage(Context context, String contenido, String tipo, String nombre, String extension) {
        if (contenido == null) {
            return null;
        }
        if (contenido.startsWith(STRUCT_PREFIX)) {
            return contenido;
        }
        String archivo = (STRUCT_PREFIX + tipo + "_" + nombre).replaceAll("[^A-Za-z0-9_\\-]", "_") + "." + extension;
        try {
            OutputStream out = new FileOutputStream(new File(carpetaEstructuras(context), archivo));
            try {
                out.write(contenido.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return archivo;
        } catch (IOException e) {
            Log.e(TAG, "No se pudo escribir la estructura " + archivo, e);
            return null;
        }
    }

    /**
     * The structure a column value stands for: the content of the named structure file, or the
     * value itself when it is not a file name. Null when the named file is gone.
     */
    public static String readStructureFileFromInternalStorage(Context context, String valor) {
        if (valor == null || !valor.startsWith(STRUCT_PREFIX)) {
            return valor;
        }
        File archivo = new File(carpetaEstructuras(context), valor);
        try {
            return getStringFromFile(archivo.getPath());
        } catch (IOException e) {
            Log.e(TAG, "No se pudo leer la estructura " + valor, e);
            return null;
        }
    }

    /**
     * Deletes the structure files that no row refers to any more (temporary names replaced on
     * update, deleted rows).
     */
    public static void removeStructureFilesNotUse(Context context) {
        Set<String> enUso = new HashSet<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        try {
            for (String[] tablaColumna : STRUCT_COLUMNS) {
                Cursor cursor = null;
                try {
                    cursor = db.query(tablaColumna[0], new String[]{tablaColumna[1]}, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        String valor = cursor.getString(0);
                        if (valor != null && valor.startsWith(STRUCT_PREFIX)) {
                            enUso.add(valor);
                        }
                    }
                } catch (Exception e) {
                    // A table that cannot be read keeps every file, so nothing in use is lost.
                    Log.e(TAG, "No se pudo leer " + tablaColumna[0], e);
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } finally {
            db.close();
        }
        File[] archivos = carpetaEstructuras(context).listFiles();
        if (archivos == null) {
            return;
        }
        for (File archivo : archivos) {
            if (!enUso.contains(archivo.getName())) {
                archivo.delete();
            }
        }
    }

    /*************************** Imágenes ***************************/

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes the image file scaled down to fit within ancho x alto, keeping its proportions.
     * Null when the file cannot be decoded.
     */
    public static Bitmap resize(String path, int ancho, int alto) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = OnFormularioActivityResult.calculateInSampleSize(options, ancho, alto);
        options.inJustDecodeBounds = false;
        return ajustar(BitmapFactory.decodeFile(path, options), ancho, alto);
    }

    private static Bitmap ajustar(Bitmap bitmap, int ancho, int alto) {
        if (bitmap == null || (bitmap.getWidth() <= ancho && bitmap.getHeight() <= alto)) {
            return bitmap;
        }
        float escala = Math.min(ancho / (float) bitmap.getWidth(), alto / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
                Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
    }

    public static int exifToDegrees(int orientacion) {
        switch (orientacion) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static byte[] descargar(String url) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(30000);
        conexion.setReadTimeout(60000);
        try {
            InputStream in = conexion.getInputStream();
            try {
                return leerTodo(in);
            } finally {
                in.close();
            }
        } finally {
            conexion.disconnect();
        }
    }

    /**
     * Downloads an image at full size. Null on any failure.
     */
    public static Bitmap descargarImagen(String url) {
        try {
            return byteArrayToBitmap(descargar(url));
        } catch (Exception e) {
            Log.e(TAG, "No se pudo descargar " + url, e);
            return null;
        }
    }

    /**
     * Downloads an image reduced to fit within ANCHO x ALTO. Null on any failure.
     */
    public static Bitmap descargarImagenNoFull(String url) {
        try {
            byte[] bytes = descargar(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = OnFormularioActivityResult.calculateInSampleSize(options, ANCHO, ALTO);
            options.inJustDecodeBounds = false;
            return ajustar(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options), ANCHO, ALTO);
        } catch (Exception e) {
            Log.e(TAG, "No se pudo descargar " + url, e);
            return null;
        }
    }

    /*************************** Tracking ***************************/

    /**
     * True when the profile sets a tracking window (start and end) and a positive interval.
     */
    public static boolean trackingConfigurado(User usuario) {
        if (usuario == null || vacio(usuario.getInicioTrack()) || vacio(usuario.getFinTrack()) || vacio(usuario.getTrackInterval())) {
            return false;
        }
        try {
            return Double.parseDouble(usuario.getTrackInterval().trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean vacio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    /**
     * Starts the tracking service when the user has tracking configured, and stops it otherwise.
     */
    public static void startTrackingService(Context context, User usuario) {
        Intent intent = new Intent(context, TrackingService.class);
        try {
            if (!trackingConfigurado(usuario)) {
                context.stopService(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // The system may refuse a start from the background; ServiceLauncher tries again at the next boot.
            Log.e(TAG, "No se pudo iniciar el tracking", e);
        }
    }

    /*************************** Dependencias ***************************/

    /**
     * Fetches the form's dependencies (its formContentURLJSONDependencias) and replaces the stored
     * ones with them. Returns "" when done, or the error to report.
     */
    public static String obtenerDependencia(SincronizacionConexion conexion, app.velvelio.entities.database.Formulario formulario, DependenciasDAC dependenciasDAC, int indice) {
        String error = "Error al obtener las dependencias del formulario " + formulario.getFormularioName();
        try {
            NtFormDependencia dependencias = conexion.requestFormDetailDependenciaJson(formulario.getURLJSONDependencias());
            if (dependencias == null) {
                Log.e(TAG, error + " (" + indice + "): sin respuesta");
                return error;
            }
            dependenciasDAC.deleteDependenciaForm(formulario.getTokenForm());
            // Tipo padre 1: the parent is a list (hli); 2: a choice (hco).
            guardarDependencias(dependencias.getHli(), 1, formulario, dependenciasDAC);
            guardarDependencias(dependencias.getHco(), 2, formulario, dependenciasDAC);
            return "";
        } catch (Exception e) {
            Log.e(TAG, error + " (" + indice + ")", e);
            return error;
        }
    }

    private static void guardarDependencias(List<DependenciaFormulario> lista, int tipoPadre, app.velvelio.entities.database.Formulario formulario, DependenciasDAC dependenciasDAC) throws IllegalAccessException {
        if (lista == null) {
            return;
        }
        for (DependenciaFormulario dependenciaFormulario : lista) {
            Dependencia nueva = new Dependencia();
            // The first download stores a form's dependencies before the form row, which has no id
            // yet; the readers match on token_form.
            nueva.setId_interno_form(formulario.getId() != null ? formulario.getId() : 0);
            nueva.setNt_input_text(dependenciaFormulario.getH1());
            nueva.setNt_choice(dependenciaFormulario.getH2());
            nueva.setNt_image(dependenciaFormulario.getH3());
            nueva.setNt_lista(dependenciaFormulario.getH4());
            nueva.setNt_string(dependenciaFormulario.getH5());
            nueva.setNt_choice_option(dependenciaFormulario.getH6());
            nueva.setPadre(Integer.valueOf(dependenciaFormulario.getP()));
            nueva.setTipo_padre(tipoPadre);
            nueva.setToken_form(formulario.getTokenForm());
            dependenciasDAC.create(nueva);
        }
    }

    /**
     * Shows the children of a selected option whose dependencies are not in the form's JSON, by
     * building them from the option's child ids as a click on it does.
     */
    public static void mostrarDependenciaChoiceOption(NtFormChoiceOptionResponse opcion, Formulario formulario) {
        LinearLayout layout = formulario.getFormConstructor().findLayoutForObjectId(opcion.getChoice_id(), NtFormObject.FORM_OBJECT_CHOICE);
        if (layout == null) {
            return;
        }
        View vistaOpcion = layout.findViewWithTag(opcion);
        formulario.crearDependenciaChoiceOption((NtFormChoiceResponse) layout.getTag(), opcion,
                new LinkedList<>(), new LinkedList<>(), new LinkedList<>(),
                vistaOpcion instanceof CheckBox ? (CheckBox) vistaOpcion : null);
    }

    /*************************** Listas y búsquedas ***************************/

    private static String normalizar(String texto) {
        String sinAcentos = Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return sinAcentos.toLowerCase(Locale.ROOT).trim();
    }

    private static ArrayList<GenericItemRecycleView> filtrar(ArrayList<GenericItemRecycleView> items, String texto) {
        String buscado = normalizar(texto);
        ArrayList<GenericItemRecycleView> resultado = new ArrayList<>();
        for (GenericItemRecycleView item : items) {
            String etiqueta = item.getLabel() == null ? "" : Html.fromHtml(item.getLabel()).toString();
            if (normalizar(etiqueta).contains(buscado)) {
                resultado.add(item);
            }
        }
        return resultado;
    }

    /**
     * Shows the items in the recycler as a list, and filters them by label as the search text
     * changes.
     */
    public static void loadRecyclerView(RecyclerView recycler, final ArrayList<GenericItemRecycleView> items, Context context, SearchView searchView, final AdapterRecycleListGeneric adapter) {
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recycler.setAdapter(adapter);
        configureSearchViewForGenericListMultiple(items, adapter, null, null, searchView);
    }

    /**
     * One search over two lists (today's and earlier items); a null adapter is skipped.
     */
    public static void configureSearchViewForGenericListMultiple(final ArrayList<GenericItemRecycleView> items1, final AdapterRecycleListGeneric adapter1,
                                                                 final ArrayList<GenericItemRecycleView> items2, final AdapterRecycleListGeneric adapter2,
                                                                 SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter1 != null && items1 != null) {
                    adapter1.setFilteredList(filtrar(items1, newText));
                }
                if (adapter2 != null && items2 != null) {
                    adapter2.setFilteredList(filtrar(items2, newText));
                }
                return true;
            }
        });
    }

    /**
     * Filters a choice's options by name as the search text changes.
     */
    public static void configureSearchViewForChoiceSearch(final ArrayList<NtSearchEngineChoiceObject> opciones, final AdapterChoiceSearchList adapter, SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String buscado = normalizar(newText);
                ArrayList<NtSearchEngineChoiceObject> resultado = new ArrayList<>();
                for (NtSearchEngineChoiceObject opcion : opciones) {
                    if (normalizar(opcion.getName()).contains(buscado)) {
                        resultado.add(opcion);
                    }
                }
                adapter.setFilteredList(resultado);
                return true;
            }
        });
    }

    /*************************** Respaldo ***************************/

    /**
     * Writes every local table that DataBackupManager.restore reads into one JSON file, and
     * returns its Uri.
     */
    public static Uri backupDatabase(Context context, User usuario, ProgressDialog pdgHilo) throws IOException, ParseException {
        SettingsDAC settings = new SettingsDAC(context);
        BackupDAO respaldo = new BackupDAO();
        respaldo.setToken(settings.getToken());
        respaldo.setProfile(new ProfileDAC(context).getLast());
        respaldo.setMenu(new MenuDAC(context).getLastMenu());
        respaldo.setCampaignCollection(new CampaignDAC(context).findAll(true));
        respaldo.setFormularioCollection(new FormularioDAC(context).findAll(true));
        respaldo.setFormularioRespuestaCollection(new FormularioRespuestaDAC(context).findAll(true));
        respaldo.setMensajesCollection(new MensajesDAC(context).findAll());
        respaldo.setNotificacionesCollection(new NotificacionesDAC(context).findAll());
        respaldo.setCacheDocumentsCollection(new CacheDocumentsDAC(context).findAll());
        respaldo.setNtCampaignFormGroup(new CampaignFormGroupDAC(context).findAll(true));
        respaldo.setNtFormGroupResponse(new FormGroupResponseDAC(context).findAll());
        respaldo.setNtFormGroupResponseFormResponse(new FormGroupResponseFormResponseDAC(context).findAll());
        respaldo.setLastFormSyncTime(settings.getLastFormSyncTime());
        respaldo.setLastMessagesSyncTime(settings.getLastMessagesSyncTime());
        respaldo.setLastResponsesSyncTime(settings.getLastResponsesSyncTime());

        File carpeta = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (carpeta == null) {
            carpeta = context.getFilesDir();
        }
        carpeta.mkdirs();
        String usuarioNombre = usuario != null && usuario.getUsername() != null ? usuario.getUsername().replaceAll("[^A-Za-z0-9_\\-]", "_") + "_" : "";
        File archivo = new File(carpeta, "respaldo_" + usuarioNombre + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json");
        Conexion.writeInFile(archivo, respaldo);
        return Uri.fromFile(archivo);
    }
}
