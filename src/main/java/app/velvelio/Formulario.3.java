package app.velvelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DTO.IdGeoOrdenDTO;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUploaderInfo;
import app.velvelio.entities.responses.NtListResume;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Form activity that launches helper screens for results. It routes each request code back to the
 * activity listener together with the view that started it.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {

    public LinearLayout formItemList;

    protected int formType;


    Context contexto;


    private FormularioRespuestaDAC respuestaDAO;
    public NtFormDetail form;

    public boolean entrarLista;

    protected ProgressDialog loading;

    /**
     * Sent to the location screen as "timeserver" only when it isn't null.
     */
    private String serverTime = null;

    /**
     * Destination file for the image copied under request code 2012.
     */
    private String PATH_CURRENT_PICTURE;

    public int idElementoLista;
    /**
     * Filled by buscarListaIdGeo and never cleared here, so repeated searches append to it.
     */
    List<IdGeoOrdenDTO> listaGeoOrden;
    public int listaSeleccion;

    public List<Timer> listaTimer;

    private boolean activacionAutomatica;

    @Override
    public void confirmLocationButton(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        // The view is disabled while the check runs so a repeated tap can't start a second
        // location screen.
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String horarioControl = null;
        Intent locationMap = new Intent(this, LocationMap.class);
        if (formType == 100) {
            // For form type 100, a null result from the validator means no location screen opens.
            // The loading dialog is cancelled instead.
            horarioControl = getValidator().validateControlHorario(formItemList);
            if (horarioControl != null) {
                locationMap.putExtra("controlHorario", 1);
                if (serverTime != null) {
                    locationMap.putExtra("timeserver", serverTime);
                }
                locationMap.putExtra("pdocontrolhorario", horarioControl);
                // The view must be persisted before launching, because onActivityResult for 2006
                // recovers it from the listener.
                getActivityListener().persistDataForResult(view);
                view.setEnabled(true);
                startActivityForResult(locationMap, 2006);
            } else {
                if (loading.isShowing()) {
                    view.setEnabled(true);
                    loading.cancel();
                }
            }
        } else {
            getActivityListener().persistDataForResult(view);
            view.setEnabled(true);
            startActivityForResult(locationMap, 2006);
        }
    }

    public void confirmarUbicacionFecha(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String idChoice = "";
        String choicOprionid = "";
        Intent locationMap = new Intent(this, LocationMap.class);

        // The tag must be an NtFormChoiceResponse. Without a tag, both extras are sent as empty
        // strings.
        if (view.getTag() != null) {
            NtFormChoiceResponse response = (NtFormChoiceResponse) view.getTag();
            idChoice = String.valueOf(response.getChoice_id());

            // The last option whose title isn't "sr*" wins. If every option is "sr*", the option
            // id stays empty.
            for (NtFormChoiceOptionResponse optionResponse :
                    response.getChoice_option()) {
                if (!optionResponse.getChoice_option_titulo().equals("sr*")) {
                    choicOprionid = String.valueOf(optionResponse.getChoice_option_id());
                }
            }

        }

        locationMap.putExtra("IdChoice", idChoice);
        locationMap.putExtra("choiceOprionid", choicOprionid);

        getActivityListener().persistDataForResult(view);
        view.setEnabled(true);
        // The result comes back under 2014 and goes to onConfirmLocationFecha.
        startActivityForResult(locationMap, 2014);


    }


    public void confirmarUbicacionTiempo(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String idChoice = "";
        String choicOprionid = "";
        Intent locationMap = new Intent(this, LocationMap.class);

        if (view.getTag() != null) {
            NtFormChoiceResponse response = (NtFormChoiceResponse) view.getTag();
            idChoice = String.valueOf(response.getChoice_id());

            for (NtFormChoiceOptionResponse optionResponse :
                    response.getChoice_option()) {
                if (!optionResponse.getChoice_option_titulo().equals("sr*")) {
                    choicOprionid = String.valueOf(optionResponse.getChoice_option_id());
                }
            }

        }

        locationMap.putExtra("IdChoice", idChoice);
        locationMap.putExtra("choiceOprionid", choicOprionid);

        getActivityListener().persistDataForResult(view);
        view.setEnabled(true);
        // The result comes back under 2016, which starts the elapsed-time counter on RESULT_OK.
        startActivityForResult(locationMap, 2016);

    }


    /**
     * Every request code expects the view that launched the screen to have been persisted with the
     * listener. Most cases re-enable that view before handing the result on.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 2001:
                final View view = (View) getActivityListener().getPersistedDataForResult();
                if (view != null) {
                    view.setEnabled(true);
                    getActivityListener().onCameraActivityResult(requestCode, resultCode, data, form);
                }
                break;
            case 2002:
            case 2003:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case 2004:
                final View viewSignature = (View) getActivityListener().getPersistedDataForResult();
                if (viewSignature != null) {
                    viewSignature.setEnabled(true);
                    getActivityListener().onSignatureActivityResult(requestCode, resultCode, data);
                }
                break;
            case 2005:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                break;
            case 2006:
                // Any failure while confirming the location is swallowed, so the form stays as it
                // was.
                try {
                    ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                    getActivityListener().onConfirmLocation(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                } catch (Exception e) {
                }
                break;
            case 2007:
                try {
                    ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                    activacionAutomatica = false;
                    boolean controlDeItemSingular = tipoDependenciaFormulario();

                    boolean activarListaVisual = false;

                    // The list layout is the grandparent of the persisted view. Its tag must be an
                    // NtFormListResponse, and the cast below relies on that.
                    LinearLayout linearLayout = (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent();

                    NtFormListResponse listResponse;
                    listResponse = (NtFormListResponse) linearLayout.getTag();
                    if (form.getNtListResume() != null) {
                        for (NtListResume temp : form.getNtListResume()) {
                            if (temp.getNtListResumenNtListId() == listResponse.getList_id()) {
                                activarListaVisual = true;
                                break;
                            }
                        }
                    }
                    listaSeleccion = ((NtFormListResponse) linearLayout.getTag()).getList_id();

                        // When a resume entry points at this list, a summary string is shown.
                        // Otherwise the result follows the singular dependency path, or builds the
                        // item's dependent elements.
                        if (form.getNtListResume() != null && !form.getNtListResume().isEmpty() && activarListaVisual) {
                            Item itemResumen = null;
                            try {
                                itemResumen = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);
                            } catch (Exception e) {
                                entrarLista = true;
                            }
                        if (itemResumen != null) {

                            // -100 is the string id given to the summary element below. Deleting
                            // it first keeps the previous selection's summary from staying on
                            // screen. An item id of 0 leaves the old summary in place.
                            if (itemResumen.getItem_id() != 0) {
                                NtDependencia objetoLista = new NtDependencia();
                                objetoLista.setElementoNombre("NtFormStringResponse");
                                objetoLista.setElementoId(-100);

                                getFormConstructor().deleteDependentElement(objetoLista);
                            }
                        }

                        try {
                            getActivityListener().onItemSelection(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                            // Every resume entry matching both this list and the selected item
                            // adds its own summary, placed at the list's position.
                            for (NtListResume temp : form.getNtListResume()) {
                                if (linearLayout != null) {
                                    if (linearLayout.getTag() != null) {
                                        Item itemResumen1 = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);

                                        if (itemResumen1 != null) {
                                            if (listResponse.getList_id() == temp.getNtListResumenNtListId() && itemResumen1.getItem_id() == temp.getNtListResumenItemId()) {
                                                NtFormStringResponse stringResponse = new NtFormStringResponse();
                                                stringResponse.setValue(temp.getNtListResumeMessage());
                                                stringResponse.setString_id(-100);
                                                stringResponse.setString_texto(temp.getNtListResumeMessage());
                                                crearStringResumen(stringResponse, listResponse.getList_posicion());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            entrarLista = true;
                        }

                    } else if (controlDeItemSingular) {
                         getActivityListener().onItemSelection(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                    } else {
                        try {
                            Item item = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);
                            idElementoLista = item.getItem_id();
                            if (item.getDependencias() != null) {
                                crearElemento(item.getDependencias(), null, item.getItem_id(), "lista", 0, item.getDependencias().size(), null, item.getItem_id());
                            } else {
                                // Without dependencies, only a positive item id is passed on as a
                                // new selection.
                                if (idElementoLista > 0) {
                                    onItemSelectionNuevo(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                                }
                            }
                        } catch (Exception e) {
                            // Even when the item can't be parsed or built, the raw result still
                            // goes to onItemSelectionNuevo.
                            onItemSelectionNuevo(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                            entrarLista = true;
                        }
                    }
                } catch (Exception e) {
                    entrarLista = true;
                }
                // entrarLista always ends up true after a list selection, whether or not any
                // branch failed.
                entrarLista = true;
                break;
            case 2008:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                break;
            case 2009:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case 2010:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case 2011:
                getActivityListener().onImagenDibujo(requestCode, data, (View) getActivityListener().getPersistedDataForResult());
                break;
            case 2012:
                final View viewCamera = (View) getActivityListener().getPersistedDataForResult();
                // The picked image is copied only when the result carries a content URI. Otherwise
                // the view is re-enabled and the loading dialog is closed.
                if (viewCamera != null && data != null && data.getData() != null) {
                    viewCamera.setEnabled(true);
                    Uri selectedImage = data.getData();
                    InputStream in = null;
                    OutputStream out = null;
                    byte[] buffer = new byte[1024];
                    int read;
                    data.getStringExtra("output");
                    try {
                        in = getContentResolver().openInputStream(selectedImage);
                        out = new FileOutputStream(PATH_CURRENT_PICTURE);
                        // read() returns -1 at end of stream, so the copy ends there, moving at
                        // most 1024 bytes per pass.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, read)));
                        }
                        in.close();
                        out.close();
                    } catch (Exception e) {}
                    getActivityListener().onImagenInternaActivityResult(requestCode, resultCode, data);
                } else {
                    viewCamera.setEnabled(true);
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
                break;
            case 2013:
                // The list and selection extras are read only on RESULT_OK and are handed to a
                // background GPS list task.
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("listas");
                    String checklist = data.getStringExtra("sleccionitem");
                    //INICIO DE PROCESO PARA ASIGNAR EL VALOR
                    LoadGpsListResult taskGps = new LoadGpsListResult(value, checklist);
                    taskGps.execute();
                }
                break;
            case 2014:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onConfirmLocationFecha(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case 2015:

                View viewCameraResult = (View) getActivityListener().getPersistedDataForResult();
                if (viewCameraResult != null) {
                    viewCameraResult.setEnabled(true);
                    getActivityListener().onCameraActivityResult(requestCode, resultCode, data, form);
                }
                break;
            case 2016:
                LinearLayout controlHour = null;
                if (resultCode == RESULT_OK) {
                    controlHour = (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent();
                    final LinearLayout finalControlHour = controlHour;

                    // The check-in button sits in the great-grandparent layout and stays
                    // unclickable while the counter runs.
                    Button textViewCheckInButton = ((LinearLayout) controlHour.getParent()).findViewById(R.id.confirmLocationButton);
                    textViewCheckInButton.setClickable(false);

                    // The counter ticks every 1000 ms starting at once. The fields change only
                    // inside runOnUiThread, so they are never touched by two threads. The first
                    // text shown is 00:00:01, and after 3725 ticks it reads 01:02:05.
                    Timer timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        int seconds = 0;
                        int minutos = 0;
                        int horas = 0;

                        @Override
                        public void run() {
                            Formulario.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds += 1;
                                    if (seconds == 60) {
                                        minutos += 1;
                                        seconds = 0;
                                    }
                                    if (minutos == 60) {
                                        horas += 1;
                                        minutos = 0;
                                    }

                                    String valueClock = "";

                                    // Hours are padded to two digits. From 100 hours on, the field
                                    // grows wider.
                                    if (horas > 0) {
                                        if (horas > 0 && horas < 10) {
                                            valueClock += "0" + horas + ":";
                                        } else {
                                            valueClock += horas + ":";
                                        }
                                    } else {
                                        valueClock += "00:";
                                    }

                                    // Zero minutes print as "00:" whether or not hours are set, so
                                    // both branches give the same text.
                                    if (minutos > 0 || (minutos == 0 && horas > 0)) {
                                        if (minutos >= 0 && minutos < 10) {
                                            valueClock += "0" + minutos + ":";
                                        } else {
                                            valueClock += minutos + ":";
                                        }

                                    } else {

                                        valueClock += "00:";
                                    }

                                    if (seconds >= 0 && seconds < 10) {
                                        valueClock += "0" + seconds;
                                    } else {
                                        valueClock += seconds;
                                    }

                                    Log.e("Contador", valueClock);
                                    TextView textCountdown=(TextView)finalControlHour.findViewWithTag("contador");
                                    textCountdown.setVisibility(View.VISIBLE);
                                    textCountdown.setText(valueClock);
                                }
                            });


                        }
                    }, 0, 1000);

                    // Each confirmed time location adds one more running timer to this list.
                    listaTimer.add(timer);
                }

                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onConfirmLocationTime(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case 2017:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                // The uploader info is always looked up with id 0. Connection, authorization,
                // empty response and IO failures are only logged.
                NtFormUploaderInfo uploaderInfo = form.findUploaderInfoById(0);
                try {
                    getActivityListener().onReceivePDF417(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent(), uploaderInfo);
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                } catch (NoStableConnectionException e) {
                    e.printStackTrace();
                } catch (EmptyResponse emptyResponse) {
                    emptyResponse.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2018:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onReceiveMatricula(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case 2020:
                View viewObjectDetection = (View) getActivityListener().getPersistedDataForResult();
                if (viewObjectDetection != null) {
                    viewObjectDetection.setEnabled(true);
                    getActivityListener().onCameraObjectDetectionActivityResult(requestCode, resultCode, data, form);
                }
                break;
            // A barcode scan result is passed on with the parent layout of the persisted view.
            case 49374:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onReceiveBarcode(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
        }
    }

    /**
     * Walks the given list ids, recording list and item order for each item matching
     * the given id and following each match up to its father item.
     */
    public void buscarListaIdGeo(String[] lista, String datosClientePosicion) {
        for (int i = 0; i < lista.length; i++) {
            if (lista[i].equals("")) {
                continue;
            } else {
                for (int itemGps = 0; itemGps < lista.length; itemGps++) {
                    if (lista[itemGps].equals("")) {
                        continue;
                    } else {
                        LinearLayout listaLayoutG = null;

                        // Integer.valueOf throws NumberFormatException on a non-numeric entry.
                        // Blank entries are skipped before this point.
                        listaLayoutG = getFormConstructor().findLayoutForObjectId(Integer.valueOf(lista[itemGps]), 5);


                        if (listaLayoutG != null) {
                            NtFormListResponse itemG = null;

                            itemG = (NtFormListResponse) listaLayoutG.getTag();

                            if (itemG.getAllItems() != null && !itemG.getAllItems().isEmpty()) {
                                if (!lista[itemGps].equals("")) {
                                    if (lista[itemGps].equals(String.valueOf(itemG.getList_id()))) {
                                        for (FormListAllItemsResponse itemLista : itemG.getAllItems()) {
                                            for (Item itemList : itemLista.getItems()) {
                                                if (datosClientePosicion.equals(String.valueOf(itemList.getItem_id()))) {
                                                    IdGeoOrdenDTO idListaDTO = new IdGeoOrdenDTO();
                                                    idListaDTO.setIdLista(itemG.getList_id());
                                                    idListaDTO.setIdItem(itemList.getItem_id());
                                                    idListaDTO.setListOrden(itemG.getList_posicion());
                                                    listaGeoOrden.add(idListaDTO);
                                                    // Blanking the matched id in the caller's array
                                                    // stops it from matching again. The recursion then
                                                    // follows the item's father through the lists still
                                                    // left. Example: with lista {"12","30"} and item 7
                                                    // of list 30 having father 3, this adds (30, 7,
                                                    // position), leaves {"12",""}, and searches list 12
                                                    // for item 3.
                                                    lista[itemGps] = "";
                                                    buscarListaIdGeo(lista, String.valueOf(itemLista.getItemFather()));

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (itemG.getItem() != null && !itemG.getItem().isEmpty()) {
                                    if (!lista[itemGps].equals("")) {
                                        if (lista[itemGps].equals(String.valueOf(itemG.getList_id()))) {
                                            for (Item itemList : itemG.getItem()) {
                                                if (datosClientePosicion.equals(String.valueOf(itemList.getItem_id()))) {
                                                    IdGeoOrdenDTO idListaDTO = new IdGeoOrdenDTO();
                                                    idListaDTO.setIdLista(itemG.getList_id());
                                                    idListaDTO.setIdItem(itemList.getItem_id());
                                                    idListaDTO.setListOrden(itemG.getList_posicion());
                                                    listaGeoOrden.add(idListaDTO);
                                                    // Lists with only plain items end the chain here,
                                                    // and no father is followed. The break leaves only
                                                    // the item loop, not the scan over the other list
                                                    // ids.
                                                    lista[itemGps] = "";
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }

                }
            }

            break;

        }
    }


    /**
     * The answer is marked unsynced with state "0" before the update. If the update fails, the
     * change stays on the object in memory and is only logged.
     */
    public void errorEnRespuesta(FormularioRespuesta input) {
        input.setState_sincronizacion("0");
        input.setState_description_sincronizacion("Sin sincronizar");
        try {
            respuestaDAO.update(input);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
