package app.velvelio.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.Formulario;
import app.velvelio.ImageViewActivityWithZoom;
import app.velvelio.R;
import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.SincronizacionConexion;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    BaseActivity activity;
    Formulario formPrincipal;
    Spinner spinner;
    List<CheckBox> listaCheckboxChecked = new ArrayList<>();
    List<RadioButton> listaRadioChecked = new ArrayList<>();
    List<NtFormListResponse> listaListResponse = new ArrayList<>();
    List<TextView> listaDropDown = new ArrayList<>();
    LoadBitmapInterface bitmapLoader;

    public void mostrarDependenciasPreDefinidas() {
        OnCheckboxClick checkboxDependencias = new OnCheckboxClick(this);
        OnRadioButtonSelect radioDependencias = new OnRadioButtonSelect(this);

        // Volver a aplicar las dependencias de los radio buttons y checkboxes ya marcados
        for (RadioButton radioButton : listaRadioChecked) {
            // Re-running the click handlers on items that are already checked re-applies their
            // show/hide dependencies after the form is rebuilt.
            radioDependencias.onClick(radioButton);
        }

        for (CheckBox checkBox : listaCheckboxChecked) {
            checkboxDependencias.onClick(checkBox);
        }

        // listaListResponse and listaDropDown are paired by index, so both lists must have the
        // same length and order.
        for (int i = 0; i < listaListResponse.size(); ++i) {
            Item itemSeleccionado = null;
            mostrarDatosLista(listaListResponse.get(i), listaDropDown.get(i));
            NtFormListSonsResponse hijoRespuesta = listaListResponse.get(i).getHijoMayor();

            if (hijoRespuesta != null) {
                if (listaListResponse.get(i).getListValue() != null) {
                    listaListResponse.get(i).setValue(listaListResponse.get(i).getListValue());
                }
                final boolean tipoDependenciasFormulario = formPrincipal.tipoDependenciaFormulario();
                for (Item item : listaListResponse.get(i).getItem()) {
                    try {
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // list value; that item is skipped. If several items match, the last one
                        // wins.
                        if (item.getItem_id() == Integer.valueOf(listaListResponse.get(i).getListValue())) {
                            itemSeleccionado = item;
                        }
                    } catch (NumberFormatException ignored) {

                    }
                }

                int hijo_list_id = hijoRespuesta.getHijo_list_id();

                // The child list is loaded only when a selected item with a positive id exists.
                // Otherwise the child keeps whatever it already holds.
                if (itemSeleccionado != null && itemSeleccionado.getItem_id() > 0) {
                    // The form's dependency type picks the loader: loadItemsByFather when it is
                    // true, and loadItemsByFather2 with false when it is not.
                    if (!tipoDependenciasFormulario) {
                        formPrincipal.getFormConstructor().loadItemsByFather2(hijo_list_id, itemSeleccionado.getItem_id(), false);
                    } else {
                        formPrincipal.getFormConstructor().loadItemsByFather(hijo_list_id, itemSeleccionado.getItem_id());
                    }

                }

            } else {
                if (listaListResponse.get(i).getListValue() != null) {
                    listaListResponse.get(i).setValue(listaListResponse.get(i).getListValue());
                }
            }
        }

    }

    private void buildDocumentLayoutForFileInput(LinearLayout ll, final String entityType, final Integer entityId, String formato) {
        ImageView imageView = ll.findViewById(R.id.image);
        ImageView drawable_document = ll.findViewById(R.id.drawable_document);
        drawable_document.setImageResource(Utiles.getDrawableByExtension(formato));
        final Button btnShowDocument = ll.findViewById(R.id.btn_show_document);
        imageView.setVisibility(View.GONE);
        final String pathGetSignedUrl = "/velvelio/archives/signed-url/" + entityType + "/" + entityId;
        final String extension = formato;
        btnShowDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        String path = new SincronizacionConexion(getActivity()).requestSignedUrlForPdf(pathGetSignedUrl);
                        return path;
                    }

                    @Override
                    protected void onPostExecute(String signedUrlGetFile) {
                        if (signedUrlGetFile != null) {
                            new LoadDocumentAsyncTaskGenericExtension(view, extension, signedUrlGetFile).execute();
                        } else {
                            activity.createSimpleAlert(activity.getString(R.string.error_file_cant_be_downloaded), null, false).create().show();
                        }
                    }
                }.execute();
            }
        });
    }

    private void buildImageLayoutForFileInput(LinearLayout ll, String entityType, final Integer entityId) {
        ImageView imageView = ll.findViewById(R.id.image);
        final ImageView drawable_document = ll.findViewById(R.id.drawable_document);
        final LottieAnimationView loading_animation = ll.findViewById(R.id.loading_animation);
        loading_animation.setVisibility(View.VISIBLE);
        final Button btnShowDocument = ll.findViewById(R.id.btn_show_document);
        btnShowDocument.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        final String pathGetSignedUrl = "/velvelio/archives/signed-url/" + entityType + "/" + entityId;

        final File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoF = null;
        String photoName = BaseActivity.random(15);
        // Above API 29 the temp file goes in the app-specific pictures directory. Older versions
        // use the Utiles.getUrlFoto directory, created first with mkdirs. photoF stays null if
        // creation throws.
        if (Build.VERSION.SDK_INT > 29) {
            try {
                photoF = File.createTempFile(photoName, ".jpg", filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File f = new File(Utiles.getUrlFoto());
            f.mkdirs();
            try {
                photoF = File.createTempFile(photoName, ".jpg", f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final File finalPhotoF = photoF;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                drawable_document.setVisibility(View.GONE);
                btnShowDocument.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lupa_zoom, 0, 0, 0);
                btnShowDocument.setCompoundDrawablePadding(-25);
                btnShowDocument.setText(R.string.view_zoom_image_title);
                btnShowDocument.setGravity(Gravity.CENTER);
            }

            @Override
            protected String doInBackground(Void... voids) {
                String path = new SincronizacionConexion(getActivity()).requestSignedUrlForPdf(pathGetSignedUrl);
                return path;
            }

            @Override
            protected void onPostExecute(String signedUrlGetFile) {
                if (signedUrlGetFile != null) {
                    btnShowDocument.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            Intent intent = new Intent(activity, ImageViewActivityWithZoom.class);
                            intent.putExtra("path", finalPhotoF.getPath());
                            // The zoom viewer receives the path of the same file the bitmap loader
                            // writes into.
                            activity.startActivityForResult(intent, 2002);
                        }
                    });

                    List<View> viewsToHide = new ArrayList<>();
                    viewsToHide.add(loading_animation);

                    List<View> viewsToShow = new ArrayList<>();
                    viewsToShow.add(btnShowDocument);
                    viewsToShow.add(imageView);
                    // The loader gets both view lists so the loading animation is hidden, and the
                    // button and image are shown, only when loading ends.
                    bitmapLoader.loadBitmapFromUrlHideAndShowAtEnd(signedUrlGetFile, imageView, finalPhotoF, viewsToHide, viewsToShow);
                } else {
                    // Without a signed URL the button stays hidden, so zoom is not offered. Only
                    // the empty image view is revealed.
                    loading_animation.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public View addMoney() {
        return null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Item selection for a list spinner. It stores the chosen id in the list's tagged
     * NtFormListResponse, refreshes dependent elements and reloads the child list.
     */
    private class ItemSelectionAsyncTask extends AsyncTask<Void, LinearLayout, NtFormListSonsResponse> {
        Item item;
        Spinner spinner;
        NtFormListResponse list;

        public ItemSelectionAsyncTask(Item item, Spinner spinner) {
            this.item = item;
            this.spinner = spinner;
        }

        @Override
        protected NtFormListSonsResponse doInBackground(Void... voids) {
            if (spinner == null) return null;
            // Expects the spinner inside a RelativeLayout whose parent LinearLayout carries the
            // NtFormListResponse as its tag. Any other layout makes these casts fail.
            LinearLayout llParent = (LinearLayout) ((RelativeLayout) spinner.getParent()).getParent();
            // Error removal touches views, so it is sent through onProgressUpdate to run on the UI
            // thread.
            this.publishProgress(llParent);
            // setting the value for the requestlist
            list = (NtFormListResponse) llParent.getTag();
            // The selected id is stored as a string, for example item id 7 becomes "7".
            list.setValue("" + item.getItem_id());
            return list.getHijoMayor();
        }

        @Override
        protected void onProgressUpdate(LinearLayout... values) {
            ValidatorClass.removeErrorStatic(values[0]);
        }

        @Override
        protected void onPostExecute(NtFormListSonsResponse hijoRespuesta) {
            // Dependencies of every item are hidden first and then only the selected item's are
            // shown. Reversing this order would hide what was just shown.
            if (spinner != null && spinner.getAdapter() != null) {
                int itemCount = spinner.getAdapter().getCount();
                for (int i = 0; i < itemCount; ++i) {
                    Item item = (Item) spinner.getAdapter().getItem(i);
                    if (item.getDependencias() == null) continue;
                    for (NtDependencia ntDependencia : item.getDependencias()) {
                        hideDependentElement(ntDependencia);
                    }
                }
            }

            if (item.getDependencias() != null) {
                for (final NtDependencia ntDependencia : item.getDependencias()) {
                    showDependentElement(ntDependencia);
                }
            }

            if (hijoRespuesta == null) return;
            int hijo_list_id = hijoRespuesta.getHijo_list_id();
            final boolean tipoDependenciasFormulario = formPrincipal.tipoDependenciaFormulario();
            // In this mode the child list is emptied even when the new item id is not positive, so
            // it stays empty.
            if (tipoDependenciasFormulario) {
                clearSonList(hijo_list_id);
            }

            if (item.getItem_id() > 0) {
                if (tipoDependenciasFormulario) {
                    loadItemsByFather(hijo_list_id, item.getItem_id());
                } else {
                    loadItemsByFather2(hijo_list_id, item.getItem_id(), false);
                }
            }
        }
    }

    /**
     * Downloads a document from a signed URL into a random 15-character file name with the given
     * extension. It records the file in CacheDocuments and opens it in an external viewer.
     */
    public class LoadDocumentAsyncTaskGenericExtension extends AsyncTask<Void, Integer, File> {
        private String contentType;
        View view;
        String type;
        String mimetype = "txt";
        String urlFile;
        ProgressBar progressBar;
        LinearLayout imageRow;
        CacheDocumentsDAC cacheDocumentsDAO;

        public LoadDocumentAsyncTaskGenericExtension(View view, String type, String urlFile) {
            this.view = view;
            this.type = type;
            this.urlFile = urlFile;
        }

        @Override
        protected void onPreExecute() {
            // The clicked view's grandparent must be a LinearLayout that holds a child tagged
            // "progressBar".
            imageRow = (LinearLayout) view.getParent().getParent();
            progressBar = imageRow.findViewWithTag("progressBar");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            cacheDocumentsDAO = new CacheDocumentsDAC(view.getContext());
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                File filesDir = null;
                // filesDir is used only above API 29. Older versions write under
                // Utiles.getUrlDocumento.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                else
                    filesDir = activity.getFilesDir();
                File f = new File(Utiles.getUrlDocumento());
                f.mkdirs();
                String filePath = Utiles.getUrlDocumento() + "/" + Formulario.random(15) + "." + type;
                File file = new File(filePath);

                if (Build.VERSION.SDK_INT > 29) {
                    String fileName = Formulario.random(15) + "." + type;
                    file = new File(filesDir, fileName);
                }

                URL url = new URL(urlFile);
                URLConnection connection = url.openConnection();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // The first update carries 0 and the total length so the bar can leave
                // indeterminate mode and set its max. The length is -1 when the server sends none.
                publishProgress(0, fileLength); // Setear progressBar.setMax(publishProgress[1]
                contentType = connection.getContentType();

                // input stream to read file
                InputStream input = connection.getInputStream();
                // Output stream to write file

                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Later updates carry the running byte count. After the first read it is never
                    // 0, so it is never mistaken for the setup update.
                    total += count;
                    // publishing the progress....
                    publishProgress((int) total);
                    // writing data to file y guardar en BD con uri interna
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

                CacheDocuments cacheDocuments = new CacheDocuments();
                cacheDocuments.setKey(urlFile);
                // The cache row is keyed by the download URL and stores
                // "absolutePath::contentType". The content type becomes "null" when the server
                // sends none.
                cacheDocuments.setInternal_uri(file.getAbsolutePath() + "::" + contentType);
                cacheDocumentsDAO.create(cacheDocuments);
                return file;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any URL or I/O failure returns null, which onPostExecute turns into an alert and a
            // re-enabled button.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // setting progress percentage
            int actual = values[0];
            if (actual == 0) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(values[1]);
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(actual);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            progressBar.setVisibility(View.GONE);
            Intent intent;
            if (file == null) {
                activity.createSimpleAlert(activity.getString(R.string.error_file_cant_be_downloaded), null, false).create().show();
                view.setEnabled(true);
            } else {
                Log.i("Velvelio", "File returned: " + file);
                // Form data is persisted before control passes to the external viewer.
                formPrincipal.getActivityListener().persistDataForResult(view);
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uriFile = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uriFile = Uri.fromFile(file);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uriFile = FileProvider.getUriForFile(view.getContext(), view.getContext().getApplicationContext().getPackageName() + ".provider", file);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("Formulario", "Error en tomar foto");
                    }
                }

                // An unknown extension gives a null MIME type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());

                intent.setDataAndType(uriFile, mimeType); // Debe coincidir con el tipo devuelto
                try {
                    // Request code 2005. When no app can open the type, the exception is caught
                    // and a "reader not found" alert is shown.
                    activity.startActivityForResult(intent, 2005);
                } catch (Exception e) {
                    formPrincipal.createSimpleAlert(activity.getString(R.string.error_document_reader_not_found), null, false).create().show();
                }
            }
        }
    }


}
