package app.velvelio;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.core.content.FileProvider;

import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.DTO.IdGeoOrdenDTO;
import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    public String tokenForm;
    protected String tokenPlatform;
    protected String tokenCategory;
    protected String tokenService;
    protected String formularioName;
    Context contexto;
    protected ProgressDialog loading;

    private class LoadDocumentAsyncTask extends AsyncTask<Void, Integer, File> {

        View view;
        ProgressBar progressBar;
        LinearLayout imageRow;
        String type;
        CacheDocumentsDAC cacheDocumentsDAO;
        private String contentType;
        NtFormImageResponse imageResp;

        public LoadDocumentAsyncTask(View view, String type, NtFormImageResponse imageResp) {
            this.view = view;
            this.type = type;
            this.imageResp = imageResp;
        }

        @Override
        protected void onPreExecute() {
            // Get the row layout that holds this document
            this.imageRow = (LinearLayout) view.getParent().getParent();
            // Get and show the progress bar
            this.progressBar = (ProgressBar) imageRow.findViewWithTag(
                    "progressBar");
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(true);
            this.cacheDocumentsDAO = new CacheDocumentsDAC(
                    Formulario.this
            );
        }

        @Override
        protected File doInBackground(Void... voids) {
            File internalFile = null;
            try {
                String originalImageUri = this.imageResp.getImageUrl();
                // A path starting with "/" is treated as a local file stored as
                // "path::contentType". It is only used if both parts are present and the file
                // still exists; otherwise the code falls through to the cache and then to a
                // download.
                if (this.imageResp.getImageUrl().startsWith("/")) {
                    // La imagen es una ruta local
                    String[] data = this.imageResp.getImageUrl()
                            .split("::");
                    if (data.length == 2) {
                        internalFile = new File(data[0]);
                        this.contentType = data[1];
                        if (internalFile.exists()) {
                            return internalFile;
                        }
                    }
                }
                // The cache is keyed by the full URL. A hit rewrites imageUrl to the cached
                // "path::contentType" value, which is split the same way as a local path.
                CacheDocuments cacheDocument = this.cacheDocumentsDAO.findByKey(
                        this.imageResp.getFullImageUrl()
                );
                // Si ya esta el documento en cache, retorna el file
                if (cacheDocument instanceof CacheDocuments) {
                    // Si si tiene url interna, verifica que aun exista el archivo
                    this.imageResp.setImageUrl(cacheDocument
                            .getInternal_uri());
                    String[] data = this.imageResp.getImageUrl().split(
                            "::"
                    );
                    if (data.length == 2) {
                        internalFile = new File(data[0]);
                        this.contentType = data[1];
                        if (internalFile.exists()) {
                            // Devuelve el file
                            return internalFile;
                        } else {
                            // The cache entry points to a file that no longer exists, so it is
                            // removed before the document is downloaded again.
                            this.cacheDocumentsDAO.delete(
                                    cacheDocument
                            );
                        }
                    }
                }
                // This restores the URL that the cache hit may have overwritten, so a stale or
                // malformed cache value does not stay on the response.
                this.imageResp.setImageUrl(originalImageUri);
                // No existe el archivo local, se hace la descarga
                File workDir;
                // External app storage is used when mounted, otherwise internal storage. This
                // directory only matters on the branch for releases above Q.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    workDir = getExternalFilesDir(
                                    Environment.DIRECTORY_DOCUMENTS);
                } else {
                    workDir = getFilesDir();
                }

                // Valida que este creado el directorio de trabajo
                File directory = new File(Utiles.getUrlDocumento());
                directory.mkdirs();
                // The name is 15 random characters plus an extension taken from the MIME type.
                // Types not listed get no extension.
                String filePath = Utiles.getUrlDocumento() + "/" +
                        BaseActivity.random(15);
                // Valida la extencion que se debe agregar dependiendo del tipo de
                // archivo qu se abrira
                filePath += type.equals("application/msword") ? ".doc" :
                        type.equals("application/vnd.ms-excel") ? ".xls" :
                                type.equals("application/pdf") ? ".pdf" :
                                        type.equals("application/vnd.google-earth.kml+xml") ? ".kml" : "";
                File createdFile = new File(filePath);
                // Above Q the file goes into the app-specific work directory instead of the Utiles
                // document path.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                    File path = workDir;
                    String filename = random(15) + (type.equals("application/msword") ? ".doc" :
                            type.equals("application/vnd.ms-excel") ? ".xls" :
                                    type.equals("application/pdf") ? ".pdf" :
                                            type.equals("application/vnd.google-earth.kml+xml") ? ".kml" : "");
                    createdFile = new File(path, filename);
                }
                URL url = new URL(this.imageResp.getFullImageUrl());
                URLConnection connection = url.openConnection();
                int fileLength = connection.getContentLength();
                // This first message carries 0 and the total length. onProgressUpdate uses the
                // leading 0 to switch the bar to determinate mode before running totals arrive.
                publishProgress(new Integer[]{0, fileLength});
                this.contentType = connection.getContentType();
                // download the file
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(createdFile);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new Integer[]{(int) total});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                CacheDocuments newCacheDocument = new CacheDocuments();
                newCacheDocument.setKey(this.imageResp.getFullImageUrl());
                // This is stored in the same "path::contentType" form that the cache lookup splits
                // on "::", so later opens can skip the download.
                newCacheDocument.setInternal_uri(createdFile.getAbsolutePath() + "::" + this.contentType);
                this.cacheDocumentsDAO.create(newCacheDocument);
                this.imageResp.setImageUrl(createdFile.getAbsolutePath() + "::" + this.contentType);
                return createdFile;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception. A null result makes onPostExecute show the download
            // error and re-enable the view.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A leading 0 marks the length message, with the maximum in values[1]. Every later
            // message holds only the bytes read so far.
            if (values[0] == 0) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setMax(values[1]);
                this.progressBar.setProgress(0);
            } else {
                this.progressBar.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File createdFile) {
            this.progressBar.setVisibility(View.GONE);
            if (createdFile == null) {
                createSimpleAlert(getString(R.string.error_file_cant_be_downloaded),
                        null, false).create().show();
                this.view.setEnabled(true);
            } else {
                Uri photoUri = null;
                Log.i("Velvelio", "File returned: " + createdFile);
                // Form state is persisted before the external viewer takes the activity to the
                // background.
                getActivityListener().persistDataForResult(this.view);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Before N a plain file URI is used. From N on, the file is shared through the
                // FileProvider with authority packageName + ".provider", and read permission is
                // granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    photoUri = Uri.fromFile(createdFile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        photoUri = FileProvider.getUriForFile(contexto, contexto.getApplicationContext().getPackageName() + ".provider", createdFile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }catch (Exception e){
                        Log.e("Formulario", "Error en tomar foto");
                    }
                }

                intent.setDataAndType(photoUri, this.type);
                try {
                    // If no installed app can handle the MIME type, the reader-not-found alert is
                    // shown instead.
                    startActivityForResult(intent, 2005);
                } catch (Exception e) {
                    createSimpleAlert(getString(
                            R.string.error_document_reader_not_found), null, false)
                            .create().show();
                }
            }
        }
    }

    private class DraftSaverThread extends Thread {

        /**
         * The dialog is stored on the activity so the UI-thread callback can dismiss it after the
         * save.
         */
        public DraftSaverThread(ProgressDialog loading) {
            Formulario.this.loading = loading;
        }

        /**
         * This runs off the UI thread, so every dialog and alert is posted through runOnUiThread.
         */
        public void run() {
            try {

                CampaignDAC campaignDAC = new CampaignDAC(
                        Formulario.this
                );

                NtFormUserResponse response =
                        createFormUserResonse();
                // Se debe hacer un update si es un borrador
                if (getIntent().hasExtra("borrador_id")) {
                    if (response != null) {
                        campaignDAC.updateXMLById(getIntent().getIntExtra(
                                "borrador_id", 0), Conexion.writeJson(response));
                    }
                // Se debe insertar un registro de campaña desde 0
                } else {
                    Campaign c = new Campaign();
                    c.setCampaignName(
                            Formulario.this.
                                    formularioName
                    );
                    c.setTokenPlatform(
                            Formulario.this.
                                    tokenPlatform
                    );
                    c.setTokenCategory(
                            Formulario.this.
                                    tokenCategory
                    );
                    c.setTokenService(
                            Formulario.this.
                                    tokenService
                    );
                    c.setTokenForm(
                            Formulario.this.
                                    tokenForm
                    );
                    c.setTokenUser(
                            Formulario.this.getSettings().
                                    getToken()
                    );
                    c.setXML(Conexion.writeJson(response));
                    c.setCreatedAt(getTrueTime());
                    // create must assign the id before updateTask reads it from c.getId().
                    campaignDAC.create(c);
                    TaskDAC taskDAC = new TaskDAC(
                            getBaseContext()
                    );
                    taskDAC.updateTask(tokenForm,
                            c.getId(), (short) 1,
                            c.getCreatedAt());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eliminarContador();
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        createSimpleAlert(getString(
                                R.string.txt_draft_save_success), null, true).show();
                    }
                });
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createSimpleAlert(ex.getMessage(), null,
                                true)
                                .show();
                    }
                });
                ex.printStackTrace();
            }
        }
    }

    /**
     * Orders items ascending by getListOrden.
     */
    class ListaOrdenComparar implements Comparator<IdGeoOrdenDTO> {
        @Override
        public int compare(IdGeoOrdenDTO p1, IdGeoOrdenDTO p2) {
            if(p1.getListOrden() > p2.getListOrden()){
                return 1;
            }else{
                return -1;
            }
        }

    }


}
