/*
 * Shows the forms of one form-group visit as rows, tracks each form's response count in the
 * current group, and decides whether a form may be opened or the visit finished. onCreate reads
 * the Service and ids from the Intent and wires the buttons; onStart rebuilds every row from the
 * database whenever the screen becomes visible. A row tap runs mostrarFormularioVisita's limit,
 * rule and prefill steps before mostrarFormulario starts Formulario. Two boolean guards block
 * repeated taps, and formulariosVista tells verificarFormulariosRequeridos which forms to demand.
 * Three hard-coded service hashes replace the generic configuration with fixed parent/child
 * counter forms.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.DTO.ErrorVisitaDTO;
import app.velvelio.entities.GenericItemRecycleView;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormGroups;
import app.velvelio.entities.responses.NtFormGroupsCommonElementsFather;
import app.velvelio.entities.responses.NtFormGroupsCommonElementsSon;
import app.velvelio.entities.responses.NtFormGroupsForms;
import app.velvelio.entities.responses.NtFormGroupsRules;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.AdapterRecycleListGeneric;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * The fields below are shared by the lifecycle methods, the click handlers and the dialogs.
 * idFormGroup and servicio are read by nearly every method, so onCreate must set them before
 * anything else runs.
 */
public class VisitaListaForm extends BaseActivity{
    public static final int RESULT_GET_TITLE_FORM_GROUP = 9988;

    /**
     * Intent extra key for the serialized Service. onCreate casts it, and onStart, the background
     * task and every check then dereference it without a null test, so a launch without this extra
     * fails.
     */
    public static String FORM_GROUP_SERVICIO = "formGroups";
    /**
     * Container that onStart empties and refills. Each row carries its Form as the view tag, and
     * mostrarFormularioVisita reads that tag back to learn which form was tapped.
     */
    LinearLayout formList;
    Context contexto;
    /**
     * Hashes of the forms currently shown as rows, cleared together with formList.
     * verificarFormulariosRequeridos enforces requirements only for hashes in this list, so a
     * triggered form that stayed hidden is never demanded. A form can appear more than once when
     * several of its comma-separated trigger entries match.
     */
    List<String> formulariosVista;

    /**
     * Extra keys shared with Formulario. mostrarFormulario forwards the draft id, the group
     * response id and the edit-draft flag under these same names, so the form screen writes into
     * the same group.
     */
    public static String ID_FORM_GROUP_BORRADOR_BD="id_borrador";
    public static String ID_FORM_GROUP_BD="id";
    public static String EDIT_DRAFT_FORM_GROUP="edit_draft";
    /**
     * Draft record id, 0 when the extra is absent. Any non-zero value routes cancel and back to
     * the keep-draft exit dialog and enables the saving banner. The title update on finish also
     * excludes -1.
     */
    int idFormGroupBorrador;
    /**
     * Group response id that keys every response count, lookup and deletion on this screen. It
     * defaults to 0 when the extra is missing.
     */
    int idFormGroup;
    boolean editDraftFormGroup;
    public static String LOAD_BORRADOR_FORM_GROUP="0";
    int loadBorradorFormGroup;
    /**
     * Online-load flag. Only the value 1 is forwarded to Formulario, and the same value adds the
     * form_group_online extra when the visit is sent.
     */
    public static String LOAD_ONLINE="load_online";
    int loadOnline;
    /**
     * Key for an online token that onCreate reads and that is forwarded unchanged, possibly null,
     * to every Formulario launch.
     */
    public static String TOKEN_ONLINE="token_online";

    public static String CUSTOM_TITLE_FORM_GROUP="custom_title_form_group";
    /**
     * Key under which titleFormGroup is passed to Formulario.
     */
    public static String TITLE_FORM_GROUP="title_form_group";

    String tokenOnline;
    /**
     * campaignFormGroupDAC and formularioDAC are created only in onStart, not in onCreate.
     * mensajeFinalizar and mostrarFormularioVisita therefore depend on onStart having run before
     * the user can tap.
     */
    CampaignFormGroupDAC campaignFormGroupDAC;
    FormularioDAC formularioDAC;
    FormGroupResponseFormResponseDAC formGroupResponseFormDac;
    /**
     * Banner that showDraftsSavingMessage makes visible for two seconds on resume.
     */
    LinearLayout savingDraftMessageLayout;
    Service servicio;
    /**
     * One-shot guard in the three-argument mostrarFormulario. It turns false on the first launch,
     * so a second call cannot start another Formulario. Only onCreate and onStart set it back to
     * true, which happens after the user returns to this screen.
     */
    boolean mostrarFormulario = true;
    TextView titulo;
    /**
     * Group form configuration, sorted by ascending position in the background task started by
     * onCreate.
     */
    List<NtFormGroupsForms> formsGroup;
    TaskDAC taskDAC;
    FormularioRespuestaDAC formularioRespuestaDAC;
    /**
     * Hash of the last form shown through a matched trigger; it stays "0" when none was shown.
     * Before opening one hard-coded child form, mostrarFormularioVisita looks up an existing
     * response for this hash.
     */
    String visitaSugeridaId = "0";
    boolean formgroupUnico = false;
    /**
     * Guard for mostrarFormularioVisita. It is set false while a tap is handled and set back to
     * true just before a form starts, whenever an error dialog is shown, and in onCreate and
     * onStart.
     */
    boolean mostrarFormulario2 = true;
    FormGroupResponseDAC formGroupResponseDAC;
    /**
     * False until the first onResume completes. As a result, the very first resume of an edited
     * draft does not flash the saving banner, while later resumes do.
     */
    boolean firstLoad = false;
    /**
     * Group name published by the background task. It is null until onProgressUpdate runs; after
     * that it is forwarded to Formulario and put in front of the group response title on finish.
     */
    String titleFormGroup = null;

    /**
     * Type codes stored on each PadreHijoVisita prefill entry built in mostrarFormularioVisita:
     * list answers use 1, text inputs use 2 and choices use 3.
     */
    public static final int ID_TIPO_LISTA = 1;
    public static final int ID_TIPO_INPUT = 2;
    public static final int ID_TIPO_CHOICE = 3;
    public static final int ID_TIPO_CHOICE_OPTION = 4;


    /**
     * Rebuilds the row list every time the activity becomes visible, so response counts and
     * triggered rows reflect what was saved in Formulario. Both guards are reset first so taps
     * work again after returning. Each of the three hard-coded services shows a single parent form
     * row followed by counter rows derived from that parent's saved answer. Every other service
     * gets the generic list, driven by the group configuration and the form triggers.
     */
    @Override
    protected void onStart() {
        mostrarFormulario = true;
        mostrarFormulario2 = true;
        super.onStart();
        // These two data objects are built only here, so the finish dialog and the tap checks
        // depend on onStart having run.
        campaignFormGroupDAC = new CampaignFormGroupDAC(contexto);
        formularioDAC = new FormularioDAC(contexto);
        if(servicio.getService_hash().equals("fff36d6d-ca83-4d6f-a4db-24d6b5a665c1")){
            // Recreates the response-side data objects for this branch. The generic branch below
            // keeps the instances built in onCreate.
            formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(contexto);
            taskDAC = new TaskDAC(contexto);
            formularioRespuestaDAC = new FormularioRespuestaDAC(contexto);
            formGroupResponseDAC = new FormGroupResponseDAC(contexto);
            // Rows and the shown-hash list are cleared together so they stay in step. Both are
            // rebuilt from scratch below.
            formList.removeAllViews();
            formulariosVista.clear();
            for (Form f:servicio.getForms()){
                // Because of the break, only the first form carrying the parent hash gets a row.
                // Its saved answers decide which child rows follow.
                if(f.getFormHash().equals("58aas6763-tNwa-5beda02f901597.85170358")) {
                    RelativeLayout formularioLista = (RelativeLayout) RelativeLayout.inflate(contexto, R.layout.f_lista_simple, null);
                    TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                    ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                    loadIconFromUrl(f.getFormIconUrl(),iv);
                    textoBoton.setText(f.getFormTitle());
                    formularioLista.setTag(f);
                    formList.addView(formularioLista);
                    formulariosVista.add(f.getFormHash());
                    break;
                }
            }

            // Finds the saved response of the parent form in this group. Any lookup failure is
            // swallowed and leaves dataForm null, and then only the parent row is shown.
            FormGroupResponseFormResponse dataForm = null;
            try {
                dataForm = formGroupResponseFormDac.findByTokenAndGroupId("58aas6763-tNwa-5beda02f901597.85170358",idFormGroup);
            }catch (Exception ex){

            }

            if(dataForm!=null){
                FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                try {
                    // The stored response text is parsed into NtFormUserResponse. A parse error or
                    // a missing response record lands in the empty catch, so the child row is
                    // simply not added.
                    NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                    for (NtFormListUserResponse items:userResponse.getListResponseList()){
                        // A list answer with id 9867 supplies, as its text, the number of
                        // responses the child form needs. crearContadorFormulario turns that text
                        // into a counter row, or hides the child when the number is 0 or below.
                        if(items.getListId()==9867){
                            crearContadorFormulario(items.getNombre(),"58aas6764-tNwa-5bedbe379b3909.71494027");
                        }
                    }
                }catch (Exception ex){

                }
            }
        }else if(servicio.getService_hash().equals("c492bca0-9a18-49a0-9d35-3ab0fd691d3b")) {
            formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(contexto);
            taskDAC = new TaskDAC(contexto);
            formularioRespuestaDAC = new FormularioRespuestaDAC(contexto);
            formGroupResponseDAC = new FormGroupResponseDAC(contexto);

            try {
                formGroupResponseFormDac.countByTokenFormGroupId("c2b3093e7b48607c3e445934bc25fb88",idFormGroup);
            }catch (Exception ex){

            }
            formList.removeAllViews();
            formulariosVista.clear();
            for (Form f:servicio.getForms()){
                if(f.getFormHash().equals("c2b3093e7b48607c3e445934bc25fb88")) {
                    RelativeLayout formularioLista = (RelativeLayout) RelativeLayout.inflate(contexto, R.layout.f_lista_simple, null);
                    TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                    ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                    loadIconFromUrl(f.getFormIconUrl(),iv);
                    textoBoton.setText(f.getFormTitle());
                    formularioLista.setTag(f);
                    formList.addView(formularioLista);
                    formulariosVista.add(f.getFormHash());
                    break;
                }
            }

            FormGroupResponseFormResponse dataForm = null;
            try {
                dataForm = formGroupResponseFormDac.findByTokenAndGroupId("c2b3093e7b48607c3e445934bc25fb88",idFormGroup);
            }catch (Exception ex){

            }

            if(dataForm!=null){
                FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                try {
                    NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                    // Every choice answer is checked against all six ids, so one parent response
                    // can add several child rows, in the order the answers are stored. The answer
                    // text is the target count.
                    for (NtFormChoiceOptionUserResponse items:userResponse.getChoiceResponseList()){
                        if(items.getChoice_id().equals("24057")){
                            crearContadorFormulario(items.getNombre(),"f036ba8fc4af5b3a82e32a00c0196b9c");
                        }
                        if(items.getChoice_id().equals("24926")){
                            crearContadorFormulario(items.getNombre(),"826d9084fe31455819637a7134f9aa1c");
                        }
                        if(items.getChoice_id().equals("24089")){
                            crearContadorFormulario(items.getNombre(),"98e0858da084d68fcd106f7088d4a1f4");
                        }
                        if(items.getChoice_id().equals("24927")){
                            crearContadorFormulario(items.getNombre(),"9172ccdb06ca2f10c61c16addf1cd6ce");
                        }
                        if(items.getChoice_id().equals("27420")){
                            crearContadorFormulario(items.getNombre(),"5d9ade6e457593864f99aaec767bdf96");
                        }
                        if(items.getChoice_id().equals("27421")){
                            crearContadorFormulario(items.getNombre(),"957b128845cfedde7783a7bf1cb59208");
                        }
                    }
                }catch (Exception ex){

                }
            }
        }else if(servicio.getService_hash().equals("b041e352-2470-4d8e-a694-599e04259aa1")) {
            formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(contexto);
            taskDAC = new TaskDAC(contexto);
            formularioRespuestaDAC = new FormularioRespuestaDAC(contexto);
            formGroupResponseDAC = new FormGroupResponseDAC(contexto);
            try {
                formGroupResponseFormDac.countByTokenFormGroupId("58aas5643-tNwa-5a4ce8bddb5ec9.89434265",idFormGroup);
            }catch (Exception ex){

            }
            formList.removeAllViews();
            formulariosVista.clear();
            // This loop has no break, unlike the first two branches, so every form carrying the
            // parent hash gets its own row.
            for (Form f:servicio.getForms()){
                if(f.getFormHash().equals("58aas5643-tNwa-5a4ce8bddb5ec9.89434265")) {
                    RelativeLayout formularioLista = (RelativeLayout) RelativeLayout.inflate(contexto, R.layout.f_lista_simple, null);
                    TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                    ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                    loadIconFromUrl(f.getFormIconUrl(),iv);
                    textoBoton.setText(f.getFormTitle());
                    formularioLista.setTag(f);
                    formList.addView(formularioLista);
                    formulariosVista.add(f.getFormHash());
                }
            }
            FormGroupResponseFormResponse dataForm = null;
            try {
                dataForm = formGroupResponseFormDac.findByTokenAndGroupId("58aas5643-tNwa-5a4ce8bddb5ec9.89434265",idFormGroup);
            }catch (Exception ex){
            }
            if(dataForm!=null){
                FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                try {
                    NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                    for (NtFormChoiceOptionUserResponse items:userResponse.getChoiceResponseList()){
                        if(items.getChoice_id().equals("24028")){
                            crearContadorFormulario(items.getNombre(),"f585a14a19be106770e48f11d1362e76");
                        }
                        if(items.getChoice_id().equals("27852")){
                            crearContadorFormulario(items.getNombre(),"6309e246e049ca7660f7cf6b47263fe0");
                        }
                        if(items.getChoice_id().equals("27853")){
                            crearContadorFormulario(items.getNombre(),"762c257b56ab8a4c7b7a2dd1472e921e");
                        }
                    }
                }catch (Exception ex){
                }
            }
        }else {
            formList.removeAllViews();
            formulariosVista.clear();
            String idNoAsignados = "";
            for (Form f:servicio.getForms()){
                if(idNoAsignados.equals("")){
                    idNoAsignados = idNoAsignados+f.getFormHash();
                }
            }

            // The matching configuration entry for each form is looked up by token. There is no
            // break, so if the token repeats, the last matching entry wins.
            NtFormGroups ntFormGroups = servicio.getNtFormGroups();
            for (Form f:servicio.getForms()){
                NtFormGroupsForms formGroupsForm = null;
                if(ntFormGroups!=null && ntFormGroups.getNtFormGroupsFormsList()!=null && ntFormGroups.getNtFormGroupsFormsList().size()>0){
                    for (NtFormGroupsForms formGroupForm:ntFormGroups.getNtFormGroupsFormsList()) {
                        if (formGroupForm.getNtFormToken() != null && f.getFormHash() != null && formGroupForm.getNtFormToken().equals(f.getFormHash())) {
                            formGroupsForm = formGroupForm;
                        }
                    }
                }

                // Defaults of 0 and 0 apply when the form has no configuration entry or the fields
                // are null. setProgressTextFormsVisita renders that case as an optional form with
                // a plain count.
                int requerido = 0;
                int numeroRequerido = 0;
                if(formGroupsForm != null) {
                    if(formGroupsForm.getResponseRequired()!=null) {
                        requerido = formGroupsForm.getResponseRequired();
                    }
                    if(formGroupsForm.getNumResponsesRequired()!=null) {
                        numeroRequerido = formGroupsForm.getNumResponsesRequired();
                    }
                }
                // A form without a trigger token is always listed, with a progress bar.
                if(f.getFormTriggerFormToken()==null){
                    // HACEMOS LISTA NORMAL
                    ConstraintLayout formularioLista = (ConstraintLayout) ConstraintLayout.inflate(contexto, R.layout.item_visita_form_list, null);
                    TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                    ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                    loadIconFromUrl(f.getFormIconUrl(),iv);
                    textoBoton.setText(f.getFormTitle());
                    formularioLista.setTag(f);
                    formList.addView(formularioLista);
                    formulariosVista.add(f.getFormHash());
                    setProgressTextFormsVisita(requerido, numeroRequerido, f, formularioLista);
                }else{
                    // Any exception is caught below, such as a missing parent record or trigger
                    // arrays of unequal length. It stops only the remaining trigger entries of
                    // this form; later forms are still processed.
                    try {
                        // A trigger may hold several comma-separated entries. Token, table, table
                        // id and value are split into parallel arrays and read at the same index.
                        // For example, token "A,B", table "nt_lista,nt_lista", id "12,34" and
                        // value "Yes,No" first checks list 12 of parent A for Yes, then list 34 of
                        // parent B for No. Each match adds its own row.
                        if (f.getFormTriggerFormToken().contains(",")) {
                            String[] valorToken = f.getFormTriggerFormToken().split(",");
                            String[] valorTabla = f.getFormTriggerTable().split(",");
                            String[] valorTablaId = f.getFormTriggerTableId().split(",");
                            String[] valorNombre = f.getFormTriggerValue().split(",");
                            for (int n = 0; n < valorToken.length; n++) {
                                // SE MUESTRA SOLO SI SE CUMPLE EL DISPARADOR
                                mostrarFormulario(f, valorToken[n], valorTabla[n], valorTablaId[n], valorNombre[n],requerido,numeroRequerido);
                            }
                        } else {
                            // SE MUESTRA SOLO SI SE CUMPLE EL DISPARADOR
                            mostrarFormulario(f, f.getFormTriggerFormToken(), f.getFormTriggerTable(), f.getFormTriggerTableId(), f.getFormTriggerValue(),requerido,numeroRequerido);

                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Fills a row's progress bar and count text from the number of responses this form has in the
     * group. With requerido 1 and no target, the bar is full at one response. With requerido 1 and
     * a target N, the bar shows count/N. With requerido 0, the bar gets the neutral colour, and N
     * of 0 leaves it empty. Any other requerido value leaves the row as inflated.
     */
    public void setProgressTextFormsVisita(Integer requerido, Integer numeroRequerido, Form f, ConstraintLayout constraintLayout){
        ProgressBar progressBar = (ProgressBar) constraintLayout.findViewById(R.id.progressBar2);
        TextView responseNumber = (TextView) constraintLayout.findViewById(R.id.responseNumber);
        String desc = contexto.getResources().getString(R.string.fromNumber);
        int cantidadRespondida;
        try {
            // A ParseException here is rethrown unchecked. For a triggered form it lands in
            // onStart's catch; for an untriggered form onStart does not catch it.
            cantidadRespondida = formGroupResponseFormDac.countByTokenFormGroupId(f.getFormHash(),idFormGroup);
        }catch (ParseException e){
            throw new RuntimeException(e);
        }
        if(requerido!=null && requerido==1){
            if(numeroRequerido==0){
                setProgressNumber(cantidadRespondida,1,progressBar);
                setProgressColor(progressBar,true,cantidadRespondida);
                // The text is the bare count, such as "2". The bar is empty at 0 responses and
                // full from 1 response on.
                responseNumber.setText(""+cantidadRespondida);
            }else{
                setProgressNumber(cantidadRespondida,numeroRequerido,progressBar);
                setProgressColor(progressBar,true,cantidadRespondida);
                // A required form with no responses shows a full bar. The colour chosen just above
                // is the error colour, so the row reads as a red warning rather than as an empty
                // bar.
                if(cantidadRespondida==0){
                    setProgressNumber(1,1,progressBar);
                }
                // The text reads the count, the fromNumber string and the target. For 2 of 5, the
                // bar sits at 40 percent of its maximum.
                responseNumber.setText(cantidadRespondida+" "+desc+" "+numeroRequerido);
            }
        }else if(requerido!=null && requerido==0){
            setProgressNumber(cantidadRespondida,numeroRequerido,progressBar);
            setProgressColor(progressBar,false,cantidadRespondida);
            if(numeroRequerido==0){
                responseNumber.setText(""+cantidadRespondida);
            }else{
                responseNumber.setText(cantidadRespondida+" "+desc+" "+numeroRequerido);
            }
        }
    }

    /**
     * Tints by the response count, not by the bar position. A required form gets the error colour
     * at 0 responses and the success colour otherwise. An optional form always gets the dark label
     * colour.
     */
    public void setProgressColor(ProgressBar progressBar, boolean requerido, int progress){
        int errorBackground = contexto.getResources().getColor(R.color.errorBackground);
        int successBackground = contexto.getResources().getColor(R.color.success);
        int inactiveFontColor = contexto.getResources().getColor(R.color.workflowLabelColorDark);
        if(requerido){
            if(progress==0){
                progressBar.setProgressTintList(ColorStateList.valueOf(errorBackground));
            }else{
                progressBar.setProgressTintList(ColorStateList.valueOf(successBackground));
            }
        }else{
            progressBar.setProgressTintList(ColorStateList.valueOf(inactiveFontColor));
        }
    }

    /**
     * Scales value/total to the bar's maximum and caps it there. With a maximum of 100, 3 of 4
     * gives 75, and 6 of 4 would give 150, which is capped to 100. A total of 0 or less sets 0,
     * which avoids a division by zero.
     */
    public void setProgressNumber(int value,int total, ProgressBar progressBar){
        if(total>0){
            int progress = (int) (((float) value / (float)total) * progressBar.getMax());
            if(progress>progressBar.getMax()){
                progressBar.setProgress(progressBar.getMax());
            }else{
                progressBar.setProgress(progress);
            }
        }else{
            progressBar.setProgress(0);
        }
    }

    /**
     * Reads the launch extras, prepares the data objects and buttons, and starts a background task
     * for the title. The rows themselves are built later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostrarFormulario = true;
        mostrarFormulario2 = true;
        setContentView(R.layout.visita_form_list);
        // contexto must be set before any of the data objects or inflations below, because they
        // all take it.
        contexto = this;
        titulo = (TextView) findViewById(R.id.titulo_visita_fl);
        TextView cerrar = (TextView) findViewById(R.id.visita_fl_cancelar);
        TextView finalizar = (TextView) findViewById(R.id.visita_fl_finalizar);
        ImageView buttonShowResponses = (ImageView) findViewById(R.id.buttonShowResponses);
        savingDraftMessageLayout = (LinearLayout) findViewById(R.id.layoutSavingDraft);
        formList = (LinearLayout) findViewById(R.id.listaFormVisitaLayout);

        // Created once here. onStart clears and refills it, so it must exist before the first
        // onStart.
        formulariosVista = new LinkedList<String>();
        //Cargamos el servicio desde el intent
        Intent inte = getIntent();

        servicio = (Service) inte.getSerializableExtra(FORM_GROUP_SERVICIO);

        // Missing integer extras default to 0, which the exit and finish logic treat as no draft
        // and no group response.
        idFormGroupBorrador = inte.getIntExtra(ID_FORM_GROUP_BORRADOR_BD,0);

        idFormGroup = inte.getIntExtra(ID_FORM_GROUP_BD,0);

        loadBorradorFormGroup = inte.getIntExtra(LOAD_BORRADOR_FORM_GROUP,0);
        tokenOnline = inte.getStringExtra(TOKEN_ONLINE);
        loadOnline = inte.getIntExtra(LOAD_ONLINE,0);
        editDraftFormGroup = inte.getBooleanExtra(EDIT_DRAFT_FORM_GROUP,false);

        // Built here so that the buttons and the generic branch of onStart have working instances.
        // The hard-coded service branches in onStart replace them.
        formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(contexto);
        taskDAC = new TaskDAC(contexto);
        formularioRespuestaDAC = new FormularioRespuestaDAC(contexto);
        formGroupResponseDAC = new FormGroupResponseDAC(contexto);

        // Cancel with a draft id shows the keep-draft dialog, which deletes nothing. Without a
        // draft id, mensajeSalida offers to discard every response saved for this group.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(idFormGroupBorrador!=0){
                    if(loadBorradorFormGroup!=0) {
                        try {
                            mensajeSalidaBorradores(true);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            mensajeSalidaBorradores(true);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    mensajeSalida();
                }
            }
        });

        finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing is blocked when the check returns true; in that case the check shows
                // its own error dialog.
                if (!verificarFormulariosRequeridos()){
                    // The out time is written before the confirmation appears, so it is stored
                    // even if the user then cancels the dialog.
                    actualizarFechaOut();
                    mensajeFinalizar();
                }
            }
        });

        buttonShowResponses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResponses(view);
            }
        });

        // Runs off the UI thread. It publishes the group name to the UI through publishProgress
        // and sorts the form configuration by position. When the service has no form group, it
        // returns null and only the spinner is removed.
        new AsyncTask<Object,Object,List<NtFormGroupsForms>>() {

            @Override
            protected List<NtFormGroupsForms> doInBackground(Object... objects) {
                if (servicio.getNtFormGroups() != null) {
                    NtFormGroups ntFormGroups = servicio.getNtFormGroups();
                    publishProgress(ntFormGroups.getName());
                    formsGroup = ntFormGroups.getNtFormGroupsFormsList();
                    //ORDENAR LISTA
                    for (int i = 0; i < formsGroup.size(); i++) {
                        // Selection sort by ascending position: for each i, the smallest later
                        // entry is found and swapped into place. Positions 3,1,2 become 1,3,2 at
                        // i=0 and 1,2,3 at i=1. menor starts null, so the first comparison is
                        // against the entry at i. A swap happens only when something smaller was
                        // found.
                        NtFormGroupsForms menor = null;
                        int posicionMenor = 0;
                        for (int j = i + 1; j < formsGroup.size(); j++) {
                            if ((menor != null ? menor : formsGroup.get(i)).getNtFormPosition() > formsGroup.get(j).getNtFormPosition()) {
                                menor = formsGroup.get(j);
                                posicionMenor = j;
                            }
                        }
                        if (posicionMenor > i && menor != null) {
                            formsGroup.set(posicionMenor, formsGroup.get(i));
                            formsGroup.set(i, menor);
                        }
                    }
                    return formsGroup;
                } else {
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // Runs on the UI thread, so the title view can be changed here. The same value is
                // kept for forwarding to Formulario and for the finish title.
                titulo.setText(values[0].toString());
                titleFormGroup = values[0].toString();
            }

            @Override
            protected void onPostExecute(List<NtFormGroupsForms> ntFormGroupsForms) {
                // The loading spinner is removed whether or not a group existed. Its parent is
                // cast to LinearLayout, so the layout must keep the spinner inside one.
                ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
                if (progress != null) {
                    LinearLayout parentView = (LinearLayout) progress.getParent();
                    parentView.removeView(progress);
                }
            }
        }.execute();
    }

    /**
     * Routes back presses to the same exit dialogs as the cancel button. super is never called, so
     * back never closes the screen without a dialog.
     */
    @Override
    public void onBackPressed() {
        if(idFormGroupBorrador!=0){
            if(loadBorradorFormGroup!=0) {
                try {
                    mensajeSalidaBorradores(true);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    mensajeSalidaBorradores(true);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            mensajeSalida();
        }
    }

    /**
     * Row click entry point. The view's tag must be the Form that onStart set when it built the
     * row.
     */
    public void menuSelected(View v) {
        mostrarFormularioVisita(v);
    }

    /**
     * Opens a bottom sheet listing every saved response of this group, grouped by form. Each form
     * with at least one response gets a header row holding a nested adapter, with one item per
     * response numbered from 1 in the order the lookup returns them. If no form has any response,
     * a single placeholder row is shown instead.
     */
    private void showResponses(View view) {
        CoordinatorLayout bottomSheetLayout = (CoordinatorLayout) CoordinatorLayout.inflate(view.getContext(), R.layout.generic_bottom_sheet,null);

        final BottomSheetDialog dialog = new BottomSheetDialog(view.getContext(),R.style.BottomSheetDialogthemeGeneric);
        TextView title = (TextView) bottomSheetLayout.findViewById(R.id.textViewTitleBottomMenu);
        ImageView iv = (ImageView) bottomSheetLayout.findViewById(R.id.close_button);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        Drawable buttonImage = getResources().getDrawable(R.drawable.icon_response_done);
        title.setText(R.string.show_responses_txt);

        dialog.setContentView(bottomSheetLayout);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        ConstraintLayout mainLayout = (ConstraintLayout) bottomSheetLayout.findViewById(R.id.main_layout);
        int height = dm.heightPixels;
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        // The sheet content takes 95 percent of the screen height. On a 2000 px screen that is
        // 2000 - 100 = 1900 px.
        params.height = height - ((int) (height*0.05));
        mainLayout.setLayoutParams(params);
        dialog.show();

        RecyclerView buttonList = bottomSheetLayout.findViewById(R.id.buttonList);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL,false);
        buttonList.setLayoutManager(llm);
        buttonList.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        // Creation times are shown as day/month/year hour:minute, in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());

        AdapterRecycleListGeneric alg = null;
        ArrayList<GenericItemRecycleView> itemList = new ArrayList<GenericItemRecycleView>();
        boolean alguna = false;
        for (Form formulario:servicio.getForms()){
            AdapterRecycleListGeneric adapter = null;
            String nombreFormulario;
            try {
            nombreFormulario = formulario.getFormTitle();
                // Forms with no response in this group are skipped entirely and produce no header
                // row.
                int c = formGroupResponseFormDac.countByTokenFormGroupId(formulario.getFormHash(),idFormGroup);
                if(c>0){
                    ArrayList<GenericItemRecycleView> sublista = new ArrayList<GenericItemRecycleView>();
                    int contadorRespuesta = 0;
                    List<FormGroupResponseFormResponse> formGroupResponseList = formGroupResponseFormDac.findByTokenAndIdFormGroupResponse(formulario.getFormHash(),idFormGroup);
                    for (FormGroupResponseFormResponse formGroupResponse:formGroupResponseList){
                        contadorRespuesta++;
                        FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(formGroupResponse.getFormulario_respuesta_id());
                        // The description text is built with HTML tags: a bold numbered heading,
                        // the form name and the creation time, separated by line breaks.
                        String descripcionResponse = "<b>"+contexto.getString(R.string.txt_respuesta)+" "+contadorRespuesta+"</b><br>";
                        descripcionResponse = descripcionResponse+contexto.getString(R.string.txt_for)+": "+formularioRespuesta.getFormularioName()+"<br>";
                        descripcionResponse = descripcionResponse+contexto.getString(R.string.txt_creation)+": "+sdf.format(formularioRespuesta.getCreatedAt());
                        // Tapping a response opens it in Formulario in review mode, with the task
                        // and draft buttons hidden.
                        View.OnClickListener opcion = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent formIntent = new Intent(VisitaListaForm.this.contexto, Formulario.class);
                                formIntent.putExtra("formtok", formularioRespuesta.getTokenForm());
                                formIntent.putExtra("f_response_id", formularioRespuesta.getId());
                                formIntent.putExtra("show_task_button",false);
                                formIntent.putExtra("show_draft_button",false);
                                formIntent.putExtra("reviewMode",true);
                                VisitaListaForm.this.startActivity(formIntent);
                                VisitaListaForm.this.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
                            }
                        };
                        GenericItemRecycleView item = new GenericItemRecycleView(descripcionResponse, buttonImage, null, formularioRespuesta.getId(),opcion,null);
                        sublista.add(item);
                    }
                    adapter = new AdapterRecycleListGeneric(sublista,true,false,0,0,false);
                }
            }catch (ParseException ex) {
                // A ParseException from a count or a lookup aborts the whole sheet with an
                // unchecked exception.
                throw new RuntimeException(ex);
            }
            // nombreFormulario is read only when an adapter was built, which means the assignment
            // above has already run.
            if(adapter!=null){
                alguna = true;
                itemList.add(new GenericItemRecycleView(nombreFormulario,null,null,null,null,adapter));
            }
        }
        if(!alguna){
            itemList.add(new GenericItemRecycleView(getString(R.string.dont_have_responses_txt),null,null,null,null,null));
        }
        alg = new AdapterRecycleListGeneric(itemList,false,false,0,0,false);
        buttonList.setAdapter(alg);
    }

    /**
     * Decides whether the tapped form may be opened. Three steps run in order. First come the
     * counter limits: hard-coded child forms compare against the parent's answer, and other forms
     * against the configured number. Next comes the first rule whose origin is this form, and
     * finally, if the tap is still allowed, prefill values are copied from parent forms. A blocked
     * tap shows code 1 for a reached limit or code 2 for a missing required form. Taps are ignored
     * while mostrarFormulario2 is false.
     */
    private void mostrarFormularioVisita(View view) {
        try {
            if (mostrarFormulario2) {
                mostrarFormulario2 = false;
                int requerido = 0;
                int numeroRequerido = 0;
                NtFormGroups ntFormGroups = servicio.getNtFormGroups();
                Form formulario = (Form) view.getTag();
                boolean mostrarPreventa = true;
                String nombrePreventa = "";
                // Because of the break at its end, only the first configuration entry whose token
                // equals the tapped form is examined.
                if(servicio.getNtFormGroups() != null && ntFormGroups.getNtFormGroupsFormsList() != null) {
                    Iterator<NtFormGroupsForms> iteradorFormularios = ntFormGroups.getNtFormGroupsFormsList().iterator();
                    while (iteradorFormularios.hasNext()) {
                        NtFormGroupsForms preventas = iteradorFormularios.next();
                        if (preventas.getNtFormToken().equals(formulario.getFormHash())) {
                            // responseCount is used only by the generic limit check further down.
                            int responseCount = formGroupResponseFormDac.countByTokenFormGroupId(formulario.getFormHash(),idFormGroup);
                            // REVISAR SI ES UN FORMULARIO CON CONTADOR
                            if (formulario.getFormHash().equals("58aas6764-tNwa-5bedbe379b3909.71494027")) {

                                FormGroupResponseFormResponse dataForm2 = null;
                                try {
                                    dataForm2 = formGroupResponseFormDac.findByTokenAndGroupId("58aas6763-tNwa-5beda02f901597.85170358",idFormGroup);
                                }catch (Exception ex){

                                }
                                if(dataForm2!=null) {
                                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm2.getFormulario_respuesta_id());

                                    try {
                                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                                        for (NtFormListUserResponse items : userResponse.getListResponseList()) {
                                            // The child form is blocked once its response count
                                            // exactly equals the parent's list answer.
                                            // numeroRequerido then carries that number into the
                                            // error text, or 0 when the answer is not a number.
                                            if(items.getListId()==9867 && formulario.getFormHash().equals("58aas6764-tNwa-5bedbe379b3909.71494027") &&  maximoRespuestas(items.getNombre(),"58aas6764-tNwa-5bedbe379b3909.71494027")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }else if (formulario.getFormHash().equals("f036ba8fc4af5b3a82e32a00c0196b9c") ||
                                    formulario.getFormHash().equals("826d9084fe31455819637a7134f9aa1c") ||
                                    formulario.getFormHash().equals("98e0858da084d68fcd106f7088d4a1f4") ||
                                    formulario.getFormHash().equals("9172ccdb06ca2f10c61c16addf1cd6ce") ||
                                    formulario.getFormHash().equals("5d9ade6e457593864f99aaec767bdf96") ||
                                    formulario.getFormHash().equals("957b128845cfedde7783a7bf1cb59208")
                            ) {
                                FormGroupResponseFormResponse dataForm2 = null;
                                try {
                                    dataForm2 = formGroupResponseFormDac.findByTokenAndGroupId("c2b3093e7b48607c3e445934bc25fb88",idFormGroup);
                                }catch (Exception ex){

                                }
                                if(dataForm2!=null) {
                                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm2.getFormulario_respuesta_id());

                                    try {
                                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                                        // Each choice id is paired with exactly one child hash, so
                                        // only the pair matching the tapped form can block it. A
                                        // later match overwrites numeroRequerido.
                                        for (NtFormChoiceOptionUserResponse items : userResponse.getChoiceResponseList()) {
                                            if(items.getChoice_id().equals("27420") && formulario.getFormHash().equals("5d9ade6e457593864f99aaec767bdf96") && maximoRespuestas(items.getNombre(),"5d9ade6e457593864f99aaec767bdf96")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("27421") && formulario.getFormHash().equals("957b128845cfedde7783a7bf1cb59208") && maximoRespuestas(items.getNombre(),"957b128845cfedde7783a7bf1cb59208")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("24057") && formulario.getFormHash().equals("f036ba8fc4af5b3a82e32a00c0196b9c") && maximoRespuestas(items.getNombre(),"f036ba8fc4af5b3a82e32a00c0196b9c")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("24926") && formulario.getFormHash().equals("826d9084fe31455819637a7134f9aa1c") && maximoRespuestas(items.getNombre(),"826d9084fe31455819637a7134f9aa1c")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("24089") && formulario.getFormHash().equals("98e0858da084d68fcd106f7088d4a1f4") && maximoRespuestas(items.getNombre(),"98e0858da084d68fcd106f7088d4a1f4")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("24927") && formulario.getFormHash().equals("9172ccdb06ca2f10c61c16addf1cd6ce") && maximoRespuestas(items.getNombre(),"9172ccdb06ca2f10c61c16addf1cd6ce")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }else if (formulario.getFormHash().equals("f585a14a19be106770e48f11d1362e76") ||
                                        formulario.getFormHash().equals("6309e246e049ca7660f7cf6b47263fe0") ||
                                        formulario.getFormHash().equals("762c257b56ab8a4c7b7a2dd1472e921e")
                            ) {
                                FormGroupResponseFormResponse dataForm2 = null;
                                try {
                                    dataForm2 = formGroupResponseFormDac.findByTokenAndGroupId("58aas5643-tNwa-5a4ce8bddb5ec9.89434265",idFormGroup);
                                }catch (Exception ex){

                                }
                                if(dataForm2!=null) {
                                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm2.getFormulario_respuesta_id());
                                    try {
                                        // The third service's three child forms use the same
                                        // exact-count blocking.
                                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                                        for (NtFormChoiceOptionUserResponse items : userResponse.getChoiceResponseList()) {
                                            if(items.getChoice_id().equals("24028") && formulario.getFormHash().equals("f585a14a19be106770e48f11d1362e76") && maximoRespuestas(items.getNombre(),"f585a14a19be106770e48f11d1362e76")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("27852") && formulario.getFormHash().equals("6309e246e049ca7660f7cf6b47263fe0") && maximoRespuestas(items.getNombre(),"6309e246e049ca7660f7cf6b47263fe0")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                            if(items.getChoice_id().equals("27853") && formulario.getFormHash().equals("762c257b56ab8a4c7b7a2dd1472e921e") && maximoRespuestas(items.getNombre(),"762c257b56ab8a4c7b7a2dd1472e921e")) {
                                                mostrarPreventa = false;
                                                requerido = 1;
                                                try {
                                                    numeroRequerido = Integer.valueOf(items.getNombre());
                                                } catch (Exception ex) {
                                                    numeroRequerido = 0;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }else{
                                // Generic limit: when the configuration asks for N responses and
                                // the group already has N or more, the form cannot be opened
                                // again. For N = 3 with 3 saved responses, the tap is blocked with
                                // code 1 and the text quotes 3.
                                int numeroRequeridoSistema = preventas.getNumResponsesRequired();
                                // REVISAR SI EL FORMULARIO SE PIDE POR UN NUMERO DE VECES EN EL FORM GROUP
                                if (numeroRequeridoSistema > 0) {
                                    if (responseCount >= numeroRequeridoSistema) {
                                        mostrarPreventa = false;
                                        numeroRequerido = preventas.getNumResponsesRequired();
                                        requerido = 1;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }


                //VERIFICAR RULES PARA BLOQUES DE FORMULARIOS
                if(servicio.getNtFormGroups() != null && ntFormGroups.getNtFormGroupsFormsList() != null) {
                    // Only the first rule whose origin is the tapped form is evaluated, because
                    // both outcomes break out of the loop. When the required form has no response
                    // in this group, its title is looked up for the message and the tap is blocked
                    // with code 2.
                    Iterator<NtFormGroupsRules> iteradorReglas = ntFormGroups.getNtFormGroupsRulesList().iterator();
                    while (iteradorReglas.hasNext()) {
                        NtFormGroupsRules rule = iteradorReglas.next();
                        if (rule.getNtFormTokenOrigin().equals(formulario.getFormHash())) {
                            int responseCount = formGroupResponseFormDac.countByTokenFormGroupId(rule.getNtFormTokenRequired(), idFormGroup);
                            if(responseCount==0){
                                // NO SE HA RESPONDIDO EL REQUERIDO OBTENER EL NOMBRE DE ESE FORMULARIO
                                for (Form f:servicio.getForms()) {
                                    if(f.getFormHash().equals(rule.getNtFormTokenRequired())){
                                        nombrePreventa = f.getFormTitle();
                                        break;
                                    }
                                }
                                mostrarPreventa = false;
                                requerido = 2;
                                break;
                            }
                            break;
                        }
                    }
                }

                // SI SE CUMPLIO NECESITA PREVENTA VERDADERO
                if(mostrarPreventa) {
                    // Prefill: for every father/son pair whose son is the tapped form, the father
                    // form's saved answer in this group is read. Answers matching the father's
                    // table id are copied as entries that carry the son's table id, and the son's
                    // table name picks which answer list is searched. For example, a list father
                    // with table id 55 answered North gives an entry of type 1, value North and
                    // the son's id.
                    ArrayList<PadreHijoVisita> visitaPadreHijo = new ArrayList<PadreHijoVisita>();
                    if(servicio.getNtFormGroups() != null && ntFormGroups.getNtFormGroupsCommonElementsFatherList() != null ) {
                        for (NtFormGroupsCommonElementsFather commonElementFather : ntFormGroups.getNtFormGroupsCommonElementsFatherList()) {
                            for (NtFormGroupsCommonElementsSon commonElementSon : commonElementFather.getNtFormGroupsCommonElementsSonList()) {
                                if (commonElementSon.getNtFormToken().equals(formulario.getFormHash())) {
                                    FormGroupResponseFormResponse dataForm2 = null;
                                    // Lookup and parse errors here are not swallowed, unlike in
                                    // the hard-coded branches. They reach the outer catch, which
                                    // shows the unknown-error alert.
                                    dataForm2 = formGroupResponseFormDac.findByTokenAndGroupId(commonElementFather.getNtFormToken(), idFormGroup);
                                    if (dataForm2 != null) {
                                        FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm2.getFormulario_respuesta_id());
                                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                                        if(commonElementSon.getNtTable().equals("nt_lista")){
                                            for (NtFormListUserResponse items : userResponse.getListResponseList()) {
                                                if(items.getListId()==commonElementFather.getNtTableId()){
                                                    PadreHijoVisita respuesta = new PadreHijoVisita();
                                                    respuesta.setTipo(ID_TIPO_LISTA);
                                                    respuesta.setValor(items.getNombre());
                                                    respuesta.setId(commonElementSon.getNtTableId());
                                                    visitaPadreHijo.add(respuesta);
                                                }
                                            }
                                        }
                                        if(commonElementSon.getNtTable().equals("nt_input_text")){
                                            for (NtFormInputUserResponse items : userResponse.getInputResponseList()) {
                                                // Input and choice ids are stored as strings, so the
                                                // numeric father table id is converted before
                                                // comparing.
                                                if(items.getInput_id().equals(String.valueOf(commonElementFather.getNtTableId()))){
                                                    PadreHijoVisita respuesta = new PadreHijoVisita();
                                                    respuesta.setTipo(ID_TIPO_INPUT);
                                                    respuesta.setValor(items.getInput_respuesta());
                                                    respuesta.setId(commonElementSon.getNtTableId());
                                                    visitaPadreHijo.add(respuesta);
                                                }
                                            }
                                        }
                                        if(commonElementSon.getNtTable().equals("nt_choice")){
                                            for (NtFormChoiceOptionUserResponse items : userResponse.getChoiceResponseList()) {
                                                if(items.getChoice_id().equals(String.valueOf(commonElementFather.getNtTableId()))){
                                                    PadreHijoVisita respuesta = new PadreHijoVisita();
                                                    respuesta.setTipo(ID_TIPO_CHOICE);
                                                    respuesta.setValor(items.getNombre());
                                                    respuesta.setId(commonElementSon.getNtTableId());
                                                    visitaPadreHijo.add(respuesta);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    List<PadreHijoVisita> sugerenciaFinal = new ArrayList<>();
                    app.velvelio.entities.database.Formulario formularioBD = formularioDAC.findByToken(formulario.getFormHash());
                    String tokenPadre = formularioBD.getFormTriggerFormToken();
                    // FORMULARIO ESPECIAL HIJO
                    if(formulario != null && formulario.getFormHash()!=null && formulario.getFormHash().equals("dbd9d37343e6d300a99c2a94059559d6")){
                        // One hard-coded child form may be answered only once per triggered
                        // parent. If a response already exists for the hash kept in
                        // visitaSugeridaId, error code 5 is shown instead of opening the form.
                        FormGroupResponseFormResponse dataPadre = null;
                        dataPadre = formGroupResponseFormDac.findByTokenAndGroupId(visitaSugeridaId,idFormGroup);
                        if(dataPadre!=null && dataPadre.getId()!=null){
                            mostrarMensajeError(5,numeroRequerido,nombrePreventa,null,null);
                        }else{
                            mostrarFormulario(formulario, visitaPadreHijo,null);
                        }
                    }else {
                        mostrarFormulario(formulario, visitaPadreHijo,null);
                    }
                } else {
                    // Blocked taps end here. mostrarMensajeError also re-enables
                    // mostrarFormulario2.
                    mostrarMensajeError(requerido,numeroRequerido,nombrePreventa,null,null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any unexpected exception during the checks is reported with a generic unknown-error
            // alert.
            AlertDialog.Builder caidaForm = this.createSimpleAlert(this.getString(R.string.unknown_error), null, false);
            AlertDialog dial = caidaForm.create();
            dial.show();
        }
    }

    /**
     * Starts Formulario with everything it needs to save into this group: the form token, the
     * visit flag, the group and draft ids, the edit flag, the title and the online token. Counter
     * child forms also receive their current response count. Prefill entries and a selection are
     * attached only when present. mostrarFormulario2 is released before the start, so row taps are
     * handled again. mostrarFormulario stays false until onStart, so no second form opens in the
     * meantime.
     */
    private void mostrarFormulario(Form formulario, ArrayList<PadreHijoVisita> visitaPadreHijo , String visitaSeleccion) {
        if(mostrarFormulario) {
            mostrarFormulario = false;
            Intent formIntent = new Intent(contexto, Formulario.class);
            formIntent.putExtra("formtok", formulario.getFormHash());
            formIntent.putExtra("visita", 1);
            formIntent.putExtra(ID_FORM_GROUP_BD, idFormGroup);
            formIntent.putExtra(EDIT_DRAFT_FORM_GROUP, editDraftFormGroup);
            formIntent.putExtra(TITLE_FORM_GROUP, titleFormGroup);
            formIntent.putExtra(ID_FORM_GROUP_BORRADOR_BD, idFormGroupBorrador);

            // Online mode is forwarded only when it equals 1; any other value leaves the extra
            // out.
            if(loadOnline==1){
                formIntent.putExtra(LOAD_ONLINE, 1);
            }
            formIntent.putExtra(TOKEN_ONLINE,tokenOnline);
            try {
                if (formulario.getFormHash().equals("f036ba8fc4af5b3a82e32a00c0196b9c") ||
                        formulario.getFormHash().equals("826d9084fe31455819637a7134f9aa1c") ||
                        formulario.getFormHash().equals("98e0858da084d68fcd106f7088d4a1f4") ||
                        formulario.getFormHash().equals("9172ccdb06ca2f10c61c16addf1cd6ce") ||
                        formulario.getFormHash().equals("5d9ade6e457593864f99aaec767bdf96") ||
                        formulario.getFormHash().equals("957b128845cfedde7783a7bf1cb59208") ||
                        formulario.getFormHash().equals("f585a14a19be106770e48f11d1362e76") ||
                        formulario.getFormHash().equals("6309e246e049ca7660f7cf6b47263fe0") ||
                        formulario.getFormHash().equals("762c257b56ab8a4c7b7a2dd1472e921e")
                ) {
                    // numeroRespuesta is added only for the nine counter child forms. If the count
                    // fails, the error is swallowed and the extra is left out.
                    int responseCount = formGroupResponseFormDac.countByTokenFormGroupId(formulario.getFormHash(),idFormGroup);
                    formIntent.putExtra("numeroRespuesta", responseCount);
                }
            }catch (Exception ex){

            }
            if (visitaPadreHijo != null && visitaPadreHijo.size() > 0) {
                formIntent.putExtra("visitaPadreHijo", visitaPadreHijo);
            }
            if (visitaSeleccion != null) {
                formIntent.putExtra("visitaSeleccion", visitaSeleccion);
            }
            mostrarFormulario2 = true;
            startActivity(formIntent);
        }
    }

    /**
     * The saving banner is shown first and firstLoad is set only afterwards, so the first resume
     * after onCreate sees firstLoad as false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showDraftsSavingMessage();
        firstLoad = true;
    }

    /**
     * Only draft visits show the banner. While editing a draft, it appears from the second resume
     * on; when not editing, it appears on every resume. Each time, a Handler on the main looper
     * hides it after 2000 ms, so the change runs on the UI thread.
     */
    public void showDraftsSavingMessage(){
        if(idFormGroupBorrador!=0){
            if(editDraftFormGroup) {
                if(firstLoad) {
                    savingDraftMessageLayout.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        savingDraftMessageLayout.setVisibility(View.GONE);
                    }, 2000);
                }
            }else{
                savingDraftMessageLayout.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    savingDraftMessageLayout.setVisibility(View.GONE);
                }, 2000);
            }
        }
    }

    /**
     * Non-cancelable exit dialog for visits without a draft. Exit deletes, for every response
     * linked to this group, its tasks, its stored form response and its link rows, and then
     * navigates to the home screen. Back just closes the dialog.
     */
    public void mensajeSalida() {
        // Get the Alert Dialog
        AlertDialog.Builder mensajeSalida = new AlertDialog.Builder(
                new ContextThemeWrapper(contexto, R.style.ThemeOverlay_AppCompat_Dialog_permission)
        );
        // Set the Alert Dialog Message
        mensajeSalida.setMessage(getText(R.string.alert_form_closing_visita_fl_borrador_no_saved));
        mensajeSalida.setCancelable(false);

        mensajeSalida.setNegativeButton(getString(R.string.text_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        try {
                            // If this lookup throws a ParseException, nothing after it runs, so
                            // the screen stays open with the dialog closed.
                            List<FormGroupResponseFormResponse> formGroupResponseFormList = formGroupResponseFormDac.findByIdFormGroupResponse(idFormGroup);
                            if(formGroupResponseFormList!=null){
                                for (FormGroupResponseFormResponse formGroupResponseForm:formGroupResponseFormList
                                ) {
                                    // Tasks and the form response are deleted before the link row,
                                    // because the link row supplies the form token and the
                                    // response id used as keys.
                                    taskDAC.deleteAllTaskForFormId(formGroupResponseForm.getNt_form_token(),formGroupResponseForm.getFormulario_respuesta_id());
                                    formularioRespuestaDAC.deleteAllTokenFormId(formGroupResponseForm.getNt_form_token(), formGroupResponseForm.getFormulario_respuesta_id());
                                    formGroupResponseFormDac.deleteForm(formGroupResponseForm);
                                    formGroupResponseFormDac.deleteFormGroupId(idFormGroup);
                                }
                            }
                            // The latest profile is parsed to pick the home screen. When there is
                            // no profile or parsing fails, user stays null, tracking starts with
                            // null and MenuCampanas is used.
                            Profile lp = new ProfileDAC(contexto).getLast();
                            User user = null;
                            try{
                                user = Conexion.parseJson(lp.getXML(), User.class);
                            }catch (Exception ex){
                            }
                            Utiles.startTrackingService(getBaseContext(),user);
                            Intent to = null;
                            // User type "5" goes to MenuLateral; every other type, or a null user,
                            // goes to MenuCampanas.
                            if(user!=null && user.getUserType().equals("5")){
                                to = new Intent(contexto, MenuLateral.class);
                            }else{
                                to = new Intent(contexto, MenuCampanas.class);
                            }
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home instance and
                            // closes the activities above it. finish then removes this screen too,
                            // and the zero transitions suppress the animation.
                            to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(to);
                            overridePendingTransition(0, 0);
                            finish();
                        } catch (ParseException e) {
                        }
                    }
                });
        mensajeSalida.setPositiveButton(getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = mensajeSalida.create();
        alertDialog.show();
    }

    /**
     * Exit dialog for draft visits. The flag only chooses between the saved and the not-saved
     * message. Exit navigates home, picking the screen the same way as mensajeSalida, without
     * deleting anything, so the draft and its responses remain. Both callers pass true.
     */
    public void mensajeSalidaBorradores(boolean dialogySalida) throws ParseException {
        // Get the Alert Dialog
        AlertDialog.Builder mensajeSalida = new AlertDialog.Builder(
                new ContextThemeWrapper(contexto, R.style.ThemeOverlay_AppCompat_Dialog_permission));
        // Set the Alert Dialog Message
        if(dialogySalida){
                mensajeSalida.setMessage(contexto.getText(R.string.alert_form_closing_visita_fl_borrador_saved));
        }else{
            mensajeSalida.setMessage(contexto.getText(R.string.alert_form_closing_visita_fl_borrador_no_saved));
        }
        mensajeSalida.setCancelable(false);

        mensajeSalida.setNegativeButton(getString(R.string.text_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Profile lp = new ProfileDAC(contexto).getLast();
                        User user = null;
                        try{
                            user = Conexion.parseJson(lp.getXML(), User.class);
                        }catch (Exception ex){
                        }
                        Utiles.startTrackingService(getBaseContext(),user);
                        Intent to = null;
                        if(user!=null && user.getUserType().equals("5")){
                            to = new Intent(contexto, MenuLateral.class);
                        }else{
                            to = new Intent(contexto, MenuCampanas.class);
                        }
                        to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(to);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        mensajeSalida.setPositiveButton(getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = mensajeSalida.create();

        alertDialog.show();
    }

    /**
     * Confirmation for sending the visit. Send picks the home screen by user type, marks this
     * group's draft responses as ready to sync, asks the home screen for a forced sync, and may
     * rename the group response after the draft title. It then deletes this group's draft records
     * and leaves. Cancel only closes the dialog.
     */
    public void mensajeFinalizar() {
        // Get the Alert Dialog
        AlertDialog.Builder mensajeFinalizar = new AlertDialog.Builder(
                new ContextThemeWrapper(contexto, R.style.ThemeOverlay_AppCompat_Dialog_permission));

        // Set the Alert Dialog Message
        mensajeFinalizar.setMessage(contexto.getString(R.string.alert_form_finalizar_visita_fl));

        mensajeFinalizar.setCancelable(false);
        mensajeFinalizar.setPositiveButton(getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Profile lp = new ProfileDAC(contexto).getLast();
                        User user = null;
                        try{
                            user = Conexion.parseJson(lp.getXML(), User.class);
                        }catch (Exception ex){
                        }
                        Utiles.startTrackingService(getBaseContext(),user);

                        Intent to = null;
                        if(user!=null && user.getUserType().equals("5")){
                            to = new Intent(contexto, MenuLateral.class);
                        }else{
                            // This runs for every user except type 5, including when no user could
                            // be read. A type 5 user leaves with the states unchanged.
                            cambiarEstadosResponseBorrador();
                            to = new Intent(contexto, MenuCampanas.class);
                        }

                        to.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Both extras are strings. forzarsincro is always "1", and
                        // form_group_online is added as "1" only in online mode.
                        to.putExtra("forzarsincro", "1");

                        if(loadOnline==1){
                            to.putExtra("form_group_online", "1");
                        }
                        // Renaming needs both a real draft id and a real group id, neither 0 nor
                        // -1. A draft title starting with #edited#: loses that prefix and gets the
                        // group title in front, so Visit plus #edited#:Store 4 gives Visit : Store
                        // 4. Any other title that differs from the group title is prefixed the
                        // same way; an equal title leaves the record unchanged.
                        if(idFormGroupBorrador!=0 && idFormGroupBorrador!=-1 && idFormGroup!=0 && idFormGroup!=-1) {
                            try {
                                // The draft record is found by the draft id and the group response
                                // by the group id. If either is missing, the rename is skipped.
                                CampaignFormGroup campaignFormGroup = campaignFormGroupDAC.findById(idFormGroupBorrador);
                                if(campaignFormGroup!=null) {
                                    FormGroupResponse formGroupResponse = formGroupResponseDAC.findById(idFormGroup);
                                    if (formGroupResponse != null) {
                                        if(campaignFormGroup.getTitulo()!=null) {
                                            if (campaignFormGroup.getTitulo().startsWith("#edited#:")) {
                                                formGroupResponse.setTitulo(titleFormGroup + " : " + campaignFormGroup.getTitulo().replace("#edited#:", ""));
                                                formGroupResponseDAC.update(formGroupResponse);
                                            } else if (!titleFormGroup.equals(campaignFormGroup.getTitulo())) {
                                                formGroupResponse.setTitulo(titleFormGroup + " : " + campaignFormGroup.getTitulo());
                                                formGroupResponseDAC.update(formGroupResponse);
                                            }
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        // Records of this group with state 11000 or 11001 are collected into one
                        // list and deleted once the visit is sent. A ParseException skips only the
                        // deletion; navigation still happens.
                        List<CampaignFormGroup> borradoresForm;
                        try {
                            List<CampaignFormGroup> borradoresForml = campaignFormGroupDAC.findByStateAndID("11001", String.valueOf(idFormGroup));
                            borradoresForm = campaignFormGroupDAC.findByStateAndID("11000", String.valueOf(idFormGroup));
                            borradoresForm.addAll(borradoresForml);
                            if(borradoresForm!=null && borradoresForm.size()>0){
                                for (CampaignFormGroup cfg:borradoresForm){
                                    campaignFormGroupDAC.deleteForm(cfg);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        startActivity(to);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        mensajeFinalizar.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = mensajeFinalizar.create();

        alertDialog.show();
    }

    /**
     * Builds and shows a non-cancelable message for a blocked tap or a blocked finish. Code 1
     * reports a reached response limit in singular or plural wording. Code 2 names the form that
     * must be answered first, and 3 lists unanswered form names. Codes 4 and 6 list forms with
     * their required count, and 5 uses a fixed message. Any other code shows an empty message.
     */
    public void mostrarMensajeError(int tipo , int numeroRequerido,String nombrePreventa,List<String> nombreFormulariosSinResponder,List<ErrorVisitaDTO> errorMaximo) {
        String error = "";
        if(tipo==2) {
            error = contexto.getString(R.string.alert_form_form_group_1) + "\n"
                    + nombrePreventa;
        }else if(tipo==1){
            // A numeroRequerido of 1 takes the singular ending and any other value the plural.
            // With 3 the text is the start string, then 3, then the plural string.
            error = contexto.getString(R.string.alert_form_form_group_2_inicio)+" "+numeroRequerido+" ";
            if(numeroRequerido==1){
                error = error+contexto.getString(R.string.alert_form_form_group_2_s);
            }else{
                error = error+contexto.getString(R.string.alert_form_form_group_2_p);
            }
        }else if(tipo==3){
            error = contexto.getString(R.string.alert_form_form_group_3) + "\n";
            if(nombreFormulariosSinResponder!=null && nombreFormulariosSinResponder.size()>0){
                for(String nombreErrorFormulario:nombreFormulariosSinResponder){
                    error = error+nombreErrorFormulario+"\n";
                }
            }
        }else if(tipo==4){
            error = contexto.getString(R.string.alert_form_form_group_3) + "\n";
            if(errorMaximo!=null && errorMaximo.size()>0){
                for(ErrorVisitaDTO nombreErrorFormulario:errorMaximo){
                    // Counts are compared as strings: exactly "1" uses vez, and every other value
                    // uses veces.
                    if(nombreErrorFormulario.getMaximoConsulta().equals("1")) {
                        error = error + nombreErrorFormulario.getNombreFormulario() + " " + nombreErrorFormulario.getMaximoConsulta() + " vez \n";
                    }else{
                        error = error + nombreErrorFormulario.getNombreFormulario() + " " + nombreErrorFormulario.getMaximoConsulta() + " veces \n";
                    }
                }
            }
        }else if(tipo==5){
            error = contexto.getString(R.string.erro_visita_respuesta);
        }else if(tipo==6){
            error = contexto.getString(R.string.alert_form_form_group_3) + "\n";
            if(errorMaximo!=null && errorMaximo.size()>0){
                for(ErrorVisitaDTO nombreErrorFormulario:errorMaximo){
                    if(nombreErrorFormulario.getMaximoConsulta().equals("1")) {
                        error = error + nombreErrorFormulario.getNombreFormulario() + " " + nombreErrorFormulario.getMaximoConsulta() + " vez \n";
                    }else{
                        // Code 6 adds answered/required in the plural case. A form titled Stock
                        // needing 3 with 1 answered reads Stock 3 veces (1/3).
                        error = error + nombreErrorFormulario.getNombreFormulario() + " " + nombreErrorFormulario.getMaximoConsulta() + " veces ("+nombreErrorFormulario.getNumeroRespondido()+"/"+nombreErrorFormulario.getMaximoConsulta()+") \n";
                    }
                }
            }
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(contexto, R.style.ThemeOverlay_AppCompat_Dialog_permission));
        alertDialog.setCancelable(false);
        // Set the Alert Dialog Message
        alertDialog.setMessage(error);

        alertDialog.setPositiveButton(getString(R.string.btn_aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Releases the tap guard before the dialog is shown, so the rows respond again once the
        // message is dismissed.
        mostrarFormulario2 = true;
        AlertDialog eleccion = alertDialog.create();
        eleccion.show();
    }

    /**
     * Returns true when the visit cannot be finished yet, after showing an error dialog, and false
     * otherwise. Without a form group configuration it returns false. For the three hard-coded
     * services, each counted child form must have exactly the number of responses given in the
     * parent answer. Other services check every required form that is on screen against its
     * configured count.
     */
    public boolean verificarFormulariosRequeridos() {
        List<String> formulariosVisitaVerificar = new ArrayList<String>();
        boolean requeridosNoResueltos = false;
        NtFormGroups ntFormGroups = servicio.getNtFormGroups();
        if(ntFormGroups != null && ntFormGroups.getNtFormGroupsFormsList() != null) {
            if (servicio.getService_hash().equals("fff36d6d-ca83-4d6f-a4db-24d6b5a665c1")) {
                FormGroupResponseFormResponse dataForm = null;
                try {
                    dataForm = formGroupResponseFormDac.findByTokenAndGroupId("58aas6763-tNwa-5beda02f901597.85170358",idFormGroup);
                }catch (Exception ex){
                }
                // Without a saved parent response there is nothing to check, so the finish is
                // allowed.
                if(dataForm != null){
                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                    List<ErrorVisitaDTO> errorMaximo = new LinkedList<ErrorVisitaDTO>();
                    try {
                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                        for (NtFormListUserResponse items:userResponse.getListResponseList()){
                            // maximoRespuestas demands an exact match. A parent answer of 3 with 2
                            // saved child responses adds an entry and blocks the finish, and so
                            // would 4 saved responses.
                            if(items.getListId()==9867 && !maximoRespuestas(items.getNombre(),"58aas6764-tNwa-5bedbe379b3909.71494027")){
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("58aas6764-tNwa-5bedbe379b3909.71494027")));
                            }
                        }
                    }catch (Exception ex){
                    }
                    if(requeridosNoResueltos){
                        mostrarMensajeError(4, 0,null,null,errorMaximo);
                        return requeridosNoResueltos;
                    }
                }
            } else if (servicio.getService_hash().equals("c492bca0-9a18-49a0-9d35-3ab0fd691d3b")) {
                FormGroupResponseFormResponse dataForm = null;
                try {
                    dataForm = formGroupResponseFormDac.findByTokenAndGroupId("c2b3093e7b48607c3e445934bc25fb88",idFormGroup);
                }catch (Exception ex){
                }
                if(dataForm != null){
                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                    List<ErrorVisitaDTO> errorMaximo = new LinkedList<ErrorVisitaDTO>();
                    try {
                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                        for (NtFormChoiceOptionUserResponse items:userResponse.getChoiceResponseList()){
                            if(items.getChoice_id().equals("27420") && !maximoRespuestas(items.getNombre(),"5d9ade6e457593864f99aaec767bdf96")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("5d9ade6e457593864f99aaec767bdf96")));
                            }
                            if(items.getChoice_id().equals("27421") && !maximoRespuestas(items.getNombre(),"957b128845cfedde7783a7bf1cb59208")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("957b128845cfedde7783a7bf1cb59208")));
                            }
                            if(items.getChoice_id().equals("24057") && !maximoRespuestas(items.getNombre(),"f036ba8fc4af5b3a82e32a00c0196b9c")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("f036ba8fc4af5b3a82e32a00c0196b9c")));
                            }
                            if(items.getChoice_id().equals("24926") && !maximoRespuestas(items.getNombre(),"826d9084fe31455819637a7134f9aa1c")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("826d9084fe31455819637a7134f9aa1c")));
                            }
                            if(items.getChoice_id().equals("24089") && !maximoRespuestas(items.getNombre(),"98e0858da084d68fcd106f7088d4a1f4")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("98e0858da084d68fcd106f7088d4a1f4")));
                            }
                            if(items.getChoice_id().equals("24927") && !maximoRespuestas(items.getNombre(),"9172ccdb06ca2f10c61c16addf1cd6ce")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("9172ccdb06ca2f10c61c16addf1cd6ce")));
                            }
                        }
                    }catch (Exception ex){
                    }
                    if(requeridosNoResueltos){
                        mostrarMensajeError(4, 0,null,null,errorMaximo);
                        return requeridosNoResueltos;
                    }
                }
            } else if (servicio.getService_hash().equals("b041e352-2470-4d8e-a694-599e04259aa1")) {
                FormGroupResponseFormResponse dataForm = null;
                try {
                    dataForm = formGroupResponseFormDac.findByTokenAndGroupId("58aas5643-tNwa-5a4ce8bddb5ec9.89434265",idFormGroup);
                }catch (Exception ex){
                }
                if(dataForm != null){
                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
                    List<ErrorVisitaDTO> errorMaximo = new LinkedList<ErrorVisitaDTO>();
                    try {
                        NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                        for (NtFormChoiceOptionUserResponse items:userResponse.getChoiceResponseList()){
                            if(items.getChoice_id().equals("24028") && !maximoRespuestas(items.getNombre(),"f585a14a19be106770e48f11d1362e76")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("f585a14a19be106770e48f11d1362e76")));
                            }
                            if(items.getChoice_id().equals("27852") && !maximoRespuestas(items.getNombre(),"6309e246e049ca7660f7cf6b47263fe0")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("6309e246e049ca7660f7cf6b47263fe0")));
                            }
                            if(items.getChoice_id().equals("27853") && !maximoRespuestas(items.getNombre(),"762c257b56ab8a4c7b7a2dd1472e921e")) {
                                requeridosNoResueltos = true;
                                errorMaximo.add(new ErrorVisitaDTO(items.getNombre(),obtenerTituloFormulario("762c257b56ab8a4c7b7a2dd1472e921e")));
                            }
                        }
                    }catch (Exception ex){
                    }
                    if(requeridosNoResueltos){
                        mostrarMensajeError(4, 0,null,null,errorMaximo);
                        return requeridosNoResueltos;
                    }
                }
            } else {
                List<ErrorVisitaDTO> errorMaximo = new LinkedList<ErrorVisitaDTO>();
                if (ntFormGroups.getNtFormGroupsFormsList() != null) {
                    Iterator<NtFormGroupsForms> iteradorFormularios = ntFormGroups.getNtFormGroupsFormsList().iterator();
                    // For each configuration entry, the inner loop looks for its token among the
                    // shown hashes. Entries for forms that are not on screen are skipped, and the
                    // break at the end stops at the first matching hash.
                    failedForms:
                    while (iteradorFormularios.hasNext()) {
                        NtFormGroupsForms formular = iteradorFormularios.next();
                        Iterator<String> iteradorVista = formulariosVista.iterator();
                        while (iteradorVista.hasNext()) {
                            String formularioHash = iteradorVista.next();
                            if (formular.getNtFormToken().equals(formularioHash)) {
                                if (formular.getResponseRequired() != null && formular.getResponseRequired() == 1) {
                                    // A null configured count is read as 0, which means that at
                                    // least one response is required.
                                    int numeroRequerido = formular.getNumResponsesRequired() != null ? formular.getNumResponsesRequired() : 0;
                                    int responseCount = 0;
                                    try {
                                        responseCount = formGroupResponseFormDac.countByTokenFormGroupId(formular.getNtFormToken(), idFormGroup);
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }
                                    // When the counts differ and the service has any triggered
                                    // form, responses to child forms may stand in for the parent.
                                    // Child forms are those whose trigger father is this form.
                                    // Their counts are summed and compared with N: for N = 4, a
                                    // parent count of 0 and children at 3 and 1, the sum is 4 and
                                    // the entry passes.
                                    if (numeroRequerido != responseCount && verificarVisitaSugerida()) {
                                        // VERIFICAR SI TIENE FORMULARIOS HIJO

                                        int sumatoriaHijos = 0;
                                        for (Form f : servicio.getForms()) {
                                            if (f.getFormTriggerFormFather() != null && f.getFormTriggerFormFather().equals(formular.getNtFormToken())) {
                                                try {
                                                    sumatoriaHijos = sumatoriaHijos + formGroupResponseFormDac.countByTokenFormGroupId(f.getFormHash(), idFormGroup);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (sumatoriaHijos != numeroRequerido) {
                                            for (Form f : servicio.getForms()) {
                                                if (f.getFormHash().equals(formular.getNtFormToken())) {
                                                    errorMaximo.add(new ErrorVisitaDTO(String.valueOf(formular.getNumResponsesRequired()), f.getFormTitle() + ""));
                                                    requeridosNoResueltos = true;
                                                }
                                            }
                                            break;
                                        } else {
                                            // LAS RESPUESTAS DE LOS HIJOS CUBREN LO REQUERIDO
                                            requeridosNoResueltos = false;
                                            continue failedForms;
                                        }
                                    } else if (numeroRequerido == 0) {
                                        if (responseCount < 1) {
                                            for (Form f : servicio.getForms()) {
                                                if (f.getFormHash().equals(formular.getNtFormToken())) {
                                                    errorMaximo.add(new ErrorVisitaDTO(String.valueOf(formular.getNumResponsesRequired()), f.getFormTitle(), String.valueOf(responseCount)));
                                                    requeridosNoResueltos = true;
                                                }
                                            }
                                        }
                                        break;
                                    } else if (numeroRequerido > responseCount) {
                                        for (Form f : servicio.getForms()) {
                                            if (f.getFormHash().equals(formular.getNtFormToken())) {
                                                errorMaximo.add(new ErrorVisitaDTO(String.valueOf(formular.getNumResponsesRequired()), f.getFormTitle(), String.valueOf(responseCount)));
                                                requeridosNoResueltos = true;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // Generic failures are reported with code 6 and returned directly.
                if (requeridosNoResueltos) {
                    mostrarMensajeError(6, 0, null, null, errorMaximo);
                }
                return requeridosNoResueltos;
            }
        }
        if(requeridosNoResueltos){
            mostrarMensajeError(3, 0,null,formulariosVisitaVerificar,null);
        }
        return requeridosNoResueltos;
    }

    /**
     * Stamps the group response with the current time from getTrueTime as its user out time. A
     * missing record or a failing update is swallowed, so finishing continues without it.
     */
    public void actualizarFechaOut() {
        try {
            FormGroupResponse formGroupResponse = formGroupResponseDAC.findById(idFormGroup);
            formGroupResponse.setCreated_at_user_time_out(BaseActivity.getTrueTime(contexto));
            formGroupResponseDAC.update(formGroupResponse);
        }catch (Exception ex){
        }
    }

    public void cambiarEstadosResponse(){
        try {
            List<FormGroupResponseFormResponse> formGroupResponseList = formGroupResponseFormDac.findByIdFormGroupResponse(idFormGroup);
            if(formGroupResponseList!=null){
                for (FormGroupResponseFormResponse formGroupResponse : formGroupResponseList){
                    List<FormularioRespuesta> listadoRespuestas = formularioRespuestaDAC.findPendientesVisita(formGroupResponse.getFormulario_respuesta_id());
                    if(listadoRespuestas!=null){
                        for (FormularioRespuesta formularioRespuesta :listadoRespuestas){
                            formularioRespuestaDAC.updateState(formularioRespuesta.getId(), "10002","Listo para sincronizar");
                        }
                    }
                    FormGroupResponse fgr = formGroupResponseDAC.findById(idFormGroup);
                    if(fgr!=null){
                        fgr.setState("10002");
                        fgr.setState_description("Listo para sincronizar");
                        formGroupResponseDAC.update(fgr);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves this group's pending draft responses, and the group response itself, to state 10002
     * with the description shown. The group row is re-read and updated once per link, which leaves
     * the same result each time; with no links, the group state is left alone. Errors are printed
     * and the send flow continues.
     */
    public void cambiarEstadosResponseBorrador(){
        try {
            List<FormGroupResponseFormResponse> formGroupResponseList = formGroupResponseFormDac.findByIdFormGroupResponse(idFormGroup);
            if(formGroupResponseList!=null){
                for (FormGroupResponseFormResponse formGroupResponse : formGroupResponseList){
                    List<FormularioRespuesta> listadoRespuestas = formularioRespuestaDAC.findPendientesVisitaBorrador(formGroupResponse.getFormulario_respuesta_id());
                    if(listadoRespuestas!=null){
                        for (FormularioRespuesta formularioRespuesta :listadoRespuestas){
                            formularioRespuestaDAC.updateState(formularioRespuesta.getId(), "10002","Listo para sincronizar");
                        }
                    }
                    FormGroupResponse fgr = formGroupResponseDAC.findById(idFormGroup);
                    if(fgr!=null){
                        fgr.setState("10002");
                        fgr.setState_description("Listo para sincronizar");
                        formGroupResponseDAC.update(fgr);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the saved count for the token equals the number parsed from nombre.
     * "2" with 2 responses gives true; with 1 or 3 responses it gives false. If nombre is not a
     * number, the count is never read, both values stay 0 and the result is true. A failing count
     * also leaves the count at 0.
     */
    public boolean maximoRespuestas(String nombre, String token){
        int valorNT = 0;
        int responseCount = 0;
        try {
            valorNT = Integer.valueOf(nombre);
            responseCount = formGroupResponseFormDac.countByTokenFormGroupId(token,idFormGroup);
        }catch (Exception ex){

        }
        if(responseCount==valorNT){
            return true;
        }else{
            return false;
        }
    }

    public void contadorFormulario(Form f){
        int responseCount = 0;
        try {
            responseCount = formGroupResponseFormDac.countByTokenFormGroupId(f.getFormHash(),idFormGroup);
        }catch (Exception ex){

        }
        String cantidad = responseCount+"";
        cantidad = " - "+cantidad;
        RelativeLayout formularioLista = (RelativeLayout) RelativeLayout.inflate(contexto, R.layout.f_lista_simple, null);
        TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
        ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
        loadIconFromUrl(f.getFormIconUrl(),iv);
        textoBoton.setText(f.getFormTitle()+" "+cantidad);
        formularioLista.setTag(f);
        formList.addView(formularioLista);
        formulariosVista.add(f.getFormHash());
    }

    /**
     * Adds a simple row for each form with the given hash, labelled with its response count. A
     * numeric nombre gives "(count/target)", so "5" with 2 saved reads Title (2/5); other text
     * gives " - count". A numeric target of 0 or less adds no row, which hides the child form for
     * that parent answer.
     */
    public void crearContadorFormulario(String nombre, String token){
        boolean formularioNumerico = false;
        int valorNT = 0;
        int responseCount = 0;
        try {
            valorNT = Integer.valueOf(nombre);
            formularioNumerico = true;
        }catch (Exception ex){

        }
        try {
            responseCount = formGroupResponseFormDac.countByTokenFormGroupId(token,idFormGroup);
        }catch (Exception ex){

        }
        String cantidad = "";
        if(formularioNumerico){
            cantidad = "("+responseCount+"/"+valorNT+")";
        }else{
            cantidad = " - "+responseCount+"";
        }

        if(valorNT>0 || formularioNumerico==false) {
            for (Form f : servicio.getForms()) {
                if (f.getFormHash().equals(token)) {
                    RelativeLayout formularioLista = (RelativeLayout) RelativeLayout.inflate(contexto, R.layout.f_lista_simple, null);
                    TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                    ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                    loadIconFromUrl(f.getFormIconUrl(),iv);
                    textoBoton.setText(f.getFormTitle()+" "+cantidad);
                    formularioLista.setTag(f);
                    formList.addView(formularioLista);
                    formulariosVista.add(f.getFormHash());
                }
            }
        }
    }

    /**
     * Returns the title of the first form with this hash, or null when the service has none.
     * Callers pass the result straight into the error entry.
     */
    public String obtenerTituloFormulario(String token){
        for (Form f: servicio.getForms()){
            if(f.getFormHash().equals(token)){
                return f.getFormTitle();
            }
        }
        return null;
    }

    /**
     * True when any form of the service has a trigger token. It switches on the child-sum rule in
     * verificarFormulariosRequeridos.
     */
    boolean verificarVisitaSugerida(){
        for (Form f:servicio.getForms()) {
            if (f.getFormTriggerFormToken() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a triggered form only when the parent form's saved answer in this group matches the
     * trigger. Lookup and parse errors are thrown to onStart's catch. A match adds a progress row,
     * records the hash in formulariosVista and stores it in visitaSugeridaId, so the last matched
     * form wins.
     */
    public void mostrarFormulario(Form f, String token, String tabla, String tablaId, String nombre,Integer requerido, Integer numeroRequerido) throws Exception {
        FormGroupResponseFormResponse dataForm = formGroupResponseFormDac.findByTokenAndGroupId(token,idFormGroup);
        if(dataForm!=null){
            FormularioRespuesta formularioRespuesta = formularioRespuestaDAC.findById(dataForm.getFormulario_respuesta_id());
            NtFormUserResponse userResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
            // sugerir starts false and only list answers can set it, so a trigger on any other
            // table never shows the form. The table test uses contains, so spaces left by the
            // comma split do not matter there.
            boolean sugerir = false;
            //LISTAS
            if(tabla.contains("nt_lista")){
                for (NtFormListUserResponse items:userResponse.getListResponseList()){
                    // Both tests compare whole values. A tablaId of "1234" matches only list id
                    // 1234, and nombre must equal the answer text.
                    if(tablaId.trim().equals(String.valueOf(items.getListId()))){
                        if(nombre.trim().equals(items.getNombre())){
                            sugerir = true;
                        }
                    }
                }
            }
            if(sugerir){
                // HACEMOS LISTA NORMAL
                ConstraintLayout formularioLista = (ConstraintLayout) ConstraintLayout.inflate(contexto, R.layout.item_visita_form_list, null);
                TextView textoBoton = (TextView) formularioLista.findViewById(R.id.textView1);
                ImageView iv = (ImageView) formularioLista.findViewById(R.id.imageView1);
                loadIconFromUrl(f.getFormIconUrl(),iv);
                textoBoton.setText(f.getFormTitle());
                formularioLista.setTag(f);
                formList.addView(formularioLista);
                formulariosVista.add(f.getFormHash());
                visitaSugeridaId = f.getFormHash();
                setProgressTextFormsVisita(requerido, numeroRequerido, f, formularioLista);
            }
        }
    }

    /**
     * Asks for a draft name and saves this group's draft records as manual drafts in state 11001.
     * The text box starts with the title of the first record and is limited to 500 characters.
     * When the group allows drafts (getBorrador returns 1), another group holding a manual draft
     * with the same token must be replaced first, after a confirmation.
     */
    public void mensajeGuardadoManualBorrador(CampaignFormGroupDAC campaignFormGroupDAC) throws ParseException {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        List<CampaignFormGroup> borradorDB = campaignFormGroupDAC.findByStateAndID("11000",String.valueOf(idFormGroup));
        // Records in state 11000 come first and those in 11001 follow, so get(0) prefers the
        // former for the prefilled name.
        borradorDB.addAll(campaignFormGroupDAC.findByStateAndID("11001",String.valueOf(idFormGroup)));
        if(borradorDB!=null && borradorDB.size()>0){
            input.setText(borradorDB.get(0).getTitulo());
        }
        input.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(500)
        });
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Nombre");
        alert.setView(input);
        alert.setTitle("Guardar borrador");
        alert.setMessage("\nIngresa un nombre para este borrador.")
                .setCancelable(true).setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With drafts enabled, the token of the last record in borradorDB is used.
                        // With no record, the token stays null and nothing is saved.
                        short activeBorradores = servicio.getNtFormGroups().getBorrador();
                        String titulo = input.getText().toString();
                        if(activeBorradores==1){
                            String token = null;
                            for (CampaignFormGroup cfg:borradorDB) {
                                token = cfg.getTokenFormGroup();
                            }
                            if(token!=null) {
                                try {
                                    List<CampaignFormGroup> borradorDBl = campaignFormGroupDAC.findByStateAndToken("11001", token);
                                    // Only the first record found is compared. If it belongs to
                                    // another group, the overwrite confirmation is shown;
                                    // otherwise the records are updated at once.
                                    if (borradorDBl != null && borradorDBl.size()>0 && borradorDBl.get(0).getId_form_group()!=idFormGroup) {
                                        AlertDialog.Builder alert = createSimpleAlert(getString(R.string.btn_borradores_grupo_sobreescribir), null, true);
                                        alert.setCancelable(false);

                                        alert.setNegativeButton(getString(R.string.btn_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                    }
                                                });
                                        alert.setPositiveButton(getString(R.string.btn_borradores_grupo_aceptar_reemplazar),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface,
                                                                        int i) {
                                                        // Confirming deletes every other group's record for
                                                        // this token, together with its form responses, link
                                                        // rows and group response, while the current group
                                                        // is kept. The current records are then marked.
                                                        for (CampaignFormGroup iterateCfg : borradorDBl) {
                                                            // NO QUEREMOS BORRAR EL FORMGROUP ACTUAL
                                                            if (iterateCfg.getId_form_group() != idFormGroup) {
                                                                campaignFormGroupDAC.deleteForm(iterateCfg);
                                                                formularioRespuestaDAC.deleteFormIn(String.valueOf(iterateCfg.getId_form_group()));
                                                                formGroupResponseFormDac.deleteFormGroupId(iterateCfg.getId_form_group());
                                                                formGroupResponseDAC.deleteFormId(String.valueOf(iterateCfg.getId_form_group()));
                                                            }
                                                        }
                                                        for (CampaignFormGroup iterateCfg : borradorDB) {
                                                            iterateCfg.setCreated_at(getTrueTime(contexto));
                                                            // The title changes only when a non-empty name was
                                                            // typed. The creation time is always refreshed and
                                                            // the state is set to 11001.
                                                            if(titulo!=null & !titulo.isEmpty()) {
                                                                iterateCfg.setTitulo(titulo);
                                                            }
                                                            iterateCfg.setState("11001");
                                                            iterateCfg.setState_description("BORRADOR GRUPO FORMULARIO MANUAL");
                                                            try {
                                                                campaignFormGroupDAC.update(iterateCfg);
                                                            } catch (IllegalAccessException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                        alert.create().show();
                                    }else{
                                        for (CampaignFormGroup iterateCfg: borradorDB){
                                            iterateCfg.setCreated_at(getTrueTime(contexto));
                                            if(titulo!=null & !titulo.isEmpty()) {
                                                iterateCfg.setTitulo(titulo);
                                            }
                                            iterateCfg.setState("11001");
                                            iterateCfg.setState_description("BORRADOR GRUPO FORMULARIO MANUAL");
                                            try {
                                                campaignFormGroupDAC.update(iterateCfg);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // With drafts not enabled, the records are updated directly, without
                            // any token check.
                            try {
                                for (CampaignFormGroup iterateCfg: borradorDB){
                                    iterateCfg.setCreated_at(getTrueTime(contexto));
                                    if(titulo!=null & !titulo.isEmpty()) {
                                        iterateCfg.setTitulo(titulo);
                                    }
                                    iterateCfg.setState("11001");
                                    iterateCfg.setState_description("BORRADOR GRUPO FORMULARIO MANUAL");
                                    campaignFormGroupDAC.update(iterateCfg);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }

                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
