package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.entities.database.ChoiceResume;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.helpers.FormConstructorInterface;
import app.velvelio.helpers.FormularioEventsActions;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Controlador de Formulario
 *
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {

    /**
     * Lookup source for option resume texts in mostrarChoiceOption. The call sits inside a try, so
     * if this is unset the exception is swallowed and labels are shown without resume text.
     */
    private ChoiceResumeDAC choiceResumeDAC;

    public NtFormDetail form;

    /**
     * Constructor de fomrulario
     */
    private FormConstructorInterface formConstructor;

    /**
     * Must be set before the hide and show methods run. Only direct LinearLayout children tagged
     * with NtFormChoiceResponse are treated as choices. Their options are either direct
     * AppCompatCheckBox children or AppCompatRadioButtons inside a RadioGroup child.
     */
    public LinearLayout formItemList;

    /**
     * Key passed to obtenerListaDependenciasBD when ocultarTodo looks up the dependencies of an
     * element.
     */
    public String tokenForm;

    /**
     * Hides and unchecks every check box or radio button whose choice_option_id is in
     * dependentModulesId. It searches only inside choices whose id is in the set from
     * obtenerChoiceDeChoiceOption. A null or empty list does nothing.
     */
    public void ocultarChoiceOption(NtFormDetail form, List<NtDependencia> dependentModulesId) {
        if (dependentModulesId != null && !dependentModulesId.isEmpty()) {
            Set<String> choiceSeleccionadas = obtenerChoiceDeChoiceOption(dependentModulesId);

            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            // Contador de opciones visibles, compartido por todas las choice recorridas
            int valida = 0;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse) {
                        for (String id_choice : choiceSeleccionadas) {
                            // Ids are compared as decimal strings, so choice_id 7 matches "7" but
                            // not "07".
                            if (String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                                //Obtener las choice
                                int cantidadElemntosContenidosChoiceOption = child.getChildCount();

                                Object c;
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {
                                        if (((AppCompatCheckBox) c).getTag() instanceof NtFormChoiceOptionResponse) {
                                            //Aqui yo obtengo el id de la choce option
                                            NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatCheckBox) c).getTag());
                                            for (NtDependencia elemento : dependentModulesId
                                            ) {
                                                int choice = elemento.getElementoId();
                                                if (ntFormChoiceOptionResponse.getChoice_option_id() == choice) {
                                                    ((CheckBox) c).setVisibility(View.GONE);
                                                    ((AppCompatCheckBox) c).setChecked(false);
                                                }
                                            }
                                        }

                                    } else {
                                        // Radio buttons sit one level deeper than check boxes,
                                        // inside a RadioGroup child of the choice container.
                                        if (c instanceof RadioGroup) {
                                            c = (RadioGroup) c;
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {
                                                    if (((AppCompatRadioButton) c1).getTag() instanceof NtFormChoiceOptionResponse) {
                                                        NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatRadioButton) c1).getTag());
                                                        for (NtDependencia elemento : dependentModulesId
                                                        ) {
                                                            int choice = elemento.getElementoId();
                                                            if (ntFormChoiceOptionResponse.getChoice_option_id() == choice) {
                                                                ((RadioButton) c1).setVisibility(View.GONE);
                                                                ((AppCompatRadioButton) c1).setChecked(false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //Cambio de visibilidad también en el padre si todos sus hijos quedaros en no visibles
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {
                                        if ((((AppCompatCheckBox) c).getTag() instanceof NtFormChoiceOptionResponse)) {
                                            if ((((AppCompatCheckBox) c).getVisibility()) == View.VISIBLE) {
                                                valida++;
                                            }
                                        }

                                    } else {
                                        if (c instanceof RadioGroup) {
                                            c = (RadioGroup) c;
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {
                                                    if (((AppCompatRadioButton) c1).getTag() instanceof NtFormChoiceOptionResponse) {
                                                        if ((((AppCompatRadioButton) c1).getVisibility()) == View.VISIBLE) {
                                                            valida++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // valida is never reset between choices. This hides the container
                                // only while no visible option has been counted in this choice or
                                // in any choice matched before it.
                                if (valida == 0) {
                                    child.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Obtiene los ids de las choice option (checkbox) de la choice indicada
     */
    public Set<String> choiceOptionDeChoice(String id_choice) {

        Set<String> choiceSeleccionadas = new HashSet<>();

        if (id_choice != null && id_choice.length() > 0) {

            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse
                            && String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                        //Obtener las choice
                        int cantidadElemntosContenidosChoiceOption = child.getChildCount();
                        for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                            Object c = child.getChildAt(k);
                            if (c instanceof AppCompatCheckBox) {
                                Object childTagCcho = ((AppCompatCheckBox) c).getTag();

                                if (childTagCcho instanceof NtFormChoiceOptionResponse) {
                                    choiceSeleccionadas.add(String.valueOf(((NtFormChoiceOptionResponse) childTagCcho).getChoice_option_id()));
                                }
                            }
                        }
                    }
                }
            }
        }
        return choiceSeleccionadas;
    }

    /**
     * Cascades hiding through the stored dependencies of each element in dependentModulesId. A
     * null list throws on iteration. An empty list does nothing, not even ocultarChoiceOption.
     */
    public void ocultarTodo(List<NtDependencia> dependentModulesId) {
        form = obtenerFormDetail();
        for (NtDependencia detalle : dependentModulesId
        ) {
            //Luego Buscar si tiene dependencias
            List<Dependencia> dependenciaList = obtenerListaDependenciasBD(tokenForm, detalle.getElementoId(), 2);

            if (!dependenciaList.isEmpty()) {
                List<NtDependencia> listDepedInputType = new LinkedList<>();
                List<NtDependencia> dependentModulesIdChoiceOption = new LinkedList<>();
                for (Dependencia element : dependenciaList
                ) {
                    NtDependencia dependentModuleElement = null;

                    if ((element.getNt_choice() != null && !element.getNt_choice().equals(""))) {
                        // Each field is a comma-separated id list. "12,15" yields ids 12 and 15.
                        // Integer.valueOf throws NumberFormatException on " 15" or on a leading
                        // empty item as in ",15". A trailing comma is dropped by split.
                        String[] arraynt_choice = element.getNt_choice().split(",");

                        for (String string : arraynt_choice
                        ) {
                            NtDependencia dependentModuleElement1 = new NtDependencia();
                            dependentModuleElement1.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement1.setElementoNombre("NtFormChoiceResponse");
                            listDepedInputType.add(dependentModuleElement1);
                        }
                    }

                    //Si trae nt_option
                    if ((element.getNt_choice_option() != null && !element.getNt_choice_option().equals(""))) {
                        // These option ids drive a lookup, the nested hiding and the recursive
                        // call. They are never passed to hideDependentElement, so the name set on
                        // them is not read on this path.
                        String[] arraynt_choice_option = element.getNt_choice_option().split(",");

                        for (String string : arraynt_choice_option
                        ) {
                            NtDependencia dependentModuleElementChoiceOption = new NtDependencia();
                            dependentModuleElementChoiceOption.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElementChoiceOption.setElementoNombre("NtFormChoiceResponse");
                            dependentModulesIdChoiceOption.add(dependentModuleElementChoiceOption);

                        }

                        // Each choice that owns one of these options has all its options hidden
                        // right away. This happens before the collected elements below are hidden.
                        Set<String> listaOptChoice = obtenerChoiceDeChoiceOption(dependentModulesIdChoiceOption);
                        for (String id_choice_option : listaOptChoice) {
                            OcultarTodosChoiceOption(id_choice_option);
                        }

                    }

                    if ((element.getNt_image() != null && !element.getNt_image().equals(""))) {
                        String[] arraynt_image = element.getNt_image().split(",");

                        for (String string : arraynt_image
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormImageResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_input_text() != null && !element.getNt_input_text().equals(""))) {
                        String[] arraynt_input_text = element.getNt_input_text().split(",");

                        for (String string : arraynt_input_text
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormInputResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_lista() != null && !element.getNt_lista().equals(""))) {
                        String[] arraynt_lista = element.getNt_lista().split(",");

                        for (String string : arraynt_lista
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormListResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_string() != null && !element.getNt_string().equals(""))) {
                        String[] arraynt_string = element.getNt_string().split(",");

                        for (String string : arraynt_string
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormStringResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }
                }

                // Hiding happens once per detalle, after every dependency row of that element has
                // been parsed.
                for (NtDependencia dependentmodule : listDepedInputType
                ) {
                    getFormConstructor().hideDependentElement(dependentmodule);
                }

                //Si la cantidad de choice option hijas por optichoice es mayor a 0 se sigue el bucle
                if (!dependentModulesIdChoiceOption.isEmpty()) {
                    //Enviar de nuevo la función con el dependentModulesIdChoiceOption que se acaba de completar.
                    ocultarTodo(dependentModulesIdChoiceOption);
                } else {
                    // The whole input list is passed, not only detalle, so this repeats for every
                    // element of the outer loop.
                    ocultarChoiceOption(form, dependentModulesId);
                }
            } else {
                ocultarChoiceOption(form, dependentModulesId);
            }
        }


    }

    /**
     * Reverses ocultarChoiceOption for the listed option ids, making both the options and their
     * choice containers visible. When the form has option resumes active, each shown label gets
     * the resume text for its option appended.
     */
    public void mostrarChoiceOption(NtFormDetail form, List<NtDependencia> dependentChoiceOption, int cant1, int seleccion) {
        if (dependentChoiceOption != null && !dependentChoiceOption.isEmpty()) {
            Log.e("INICIO", " tiene dependencia");
            // Se obtienen los resumenes
            List<ChoiceResume> choicesResume = null;
            // The flag is a Boolean. The null check avoids unboxing null; null is handled the same
            // as false.
            Boolean option = form.getFormOptionResumeActive();
            if (option != null) {
                if (form.getFormOptionResumeActive()) {
                    Log.e("INICIO", "OpTION rESUME ACTIVE");
                    // Any failure of the lookup leaves choicesResume null, so labels are set to
                    // the plain option title.
                    try {
                        choicesResume = choiceResumeDAC.findByListItemId(seleccion);
                        if (choicesResume != null) {
                            for (ChoiceResume resume : choicesResume
                            ) {
                                Log.e("INICIO", resume.getText());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("INICIO", "No trae lista stock");
                    }
                }
            }
            Set<String> choiceSeleccionadas = obtenerChoiceDeChoiceOption(dependentChoiceOption);
            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse) {
                        for (String id_choice : choiceSeleccionadas
                        ) {
                            if (String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                                //Obtener las choice
                                int cantidadElemntosContenidosChoiceOption = child.getChildCount();


                                Object c;
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {


                                        Object childTagCheck = ((AppCompatCheckBox) c).getTag();

                                        if (childTagCheck instanceof NtFormChoiceOptionResponse) {

                                            //Aqui yo obtengo el id de la choce option
                                            NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatCheckBox) c).getTag());

                                            for (NtDependencia elemento : dependentChoiceOption
                                            ) {
                                                int choice = elemento.getElementoId();
                                                if (ntFormChoiceOptionResponse.getChoice_option_id() == choice) {
                                                    // If resumes exist but none has this option's id,
                                                    // the label is not rewritten and keeps its current
                                                    // text.
                                                    if (choicesResume != null && !choicesResume.isEmpty()) {
                                                        for (ChoiceResume resume : choicesResume
                                                        ) {
                                                            if (resume.getChoice_option_id() == choice) {
                                                                ((CheckBox) c).setText(ntFormChoiceOptionResponse.getChoice_option_titulo() + " " + resume.getText());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        ((CheckBox) c).setText(ntFormChoiceOptionResponse.getChoice_option_titulo());
                                                    }
                                                    ((CheckBox) c).setVisibility(View.VISIBLE);
                                                    // A single shown option is enough to make its
                                                    // container visible again, even if
                                                    // ocultarChoiceOption had hidden it.
                                                    child.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }

                                    } else {
                                        if (c instanceof RadioGroup) {
                                            c = (RadioGroup) c;
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {

                                                    Object childTagCcho2 = ((AppCompatRadioButton) c1).getTag();

                                                    if (childTagCcho2 instanceof NtFormChoiceOptionResponse) {
                                                        ((RadioButton) c1).setVisibility(View.GONE);
                                                        NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatRadioButton) c1).getTag());
                                                        for (NtDependencia elemento : dependentChoiceOption
                                                        ) {
                                                            int choice = elemento.getElementoId();
                                                            if (ntFormChoiceOptionResponse.getChoice_option_id() == choice) {
                                                                if (choicesResume != null && !choicesResume.isEmpty()) {
                                                                    for (ChoiceResume resume : choicesResume
                                                                    ) {
                                                                        if (resume.getChoice_option_id() == choice) {
                                                                            ((RadioButton) c1).setText(ntFormChoiceOptionResponse.getChoice_option_titulo() + " " + resume.getText());
                                                                            break;
                                                                        }
                                                                    }
                                                                } else {
                                                                    ((RadioButton) c1).setText(ntFormChoiceOptionResponse.getChoice_option_titulo());
                                                                }
                                                                ((AppCompatRadioButton) c1).setVisibility(View.VISIBLE);
                                                                child.setVisibility(View.VISIBLE);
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
                        // Runs once for every choice container, matched or not, after all its
                        // options have been updated.
                        formConstructor.updateChoiceSearchEngine(child);
                    }
                }
            }
        }
    }


    public NtFormDetail obtenerFormDetail() {
        return form;
    }


    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermisoCamara();
    }


    /**
     * Each step asks for one permission and stops if it is missing. The chain continues in
     * onRequestPermissionsResult under the same request code, so codes 601 to 604 must match
     * there.
     */
    private void checkPermisoCamara() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 601);
            } else {
                checkPermisoSD();
            }
    }

    private void checkPermisoSD() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // WRITE_EXTERNAL_STORAGE is not granted to apps from API 33 on, so those versions skip
            // straight to location.
            if (Build.VERSION.SDK_INT <= 32) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 602);
                } else {
                    checkPermisoGPS1();
                }
            } else {
                checkPermisoGPS1();
            }
        }
    }

    private void checkPermisoGPS1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 603);
            } else {
                checkPermisoGPS2();
            }
    }

    /**
     * The last step. Its code 604 has no branch in onRequestPermissionsResult.
     */
    private void checkPermisoGPS2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 604);
            }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial shows a dialog that cannot be dismissed. Its only button calls eliminarContador
        // and closes the activity, so the form never runs without camera access.
        if (601 == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_camara);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // This repeats the storage step inline instead of calling checkPermisoSD. When
                // storage is already granted on API 32 or lower, nothing more is requested from
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT <= 32) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 602);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 603);
                            }
                    }
                }
            }
        } else if (602 == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_almacenamiento);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // After storage, location is asked next. A coarse grant under 603 has no follow-up
                // request in this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 603);
                    }
            }
        } else if (603 == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_location);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Maneja el resultado de la selección de un item de una lista
     *
     * @param resultCode resultCode del onActivityresult
     * @param data       objeto intent de onActivityresult
     * @param mediator   layout del elemento seleccionado
     */
    public void onItemSelectionNuevo(int resultCode, Intent data, LinearLayout mediator) {
        // A non-OK result, such as a cancelled selection, only hides the loading indicator.
        // Nothing is applied to mediator.
        if (resultCode == RESULT_OK) {
            new onItemSelectionHilo1(data, mediator).execute();
        } else {
            getLoadingHide();
        }
    }

    /**
     * Does no work of its own. It only starts onItemSelectionHilo from the UI thread once its own
     * empty run has passed through AsyncTask's executor.
     */
    private class onItemSelectionHilo1 extends AsyncTask<NtDependencia, NtFormObject, Object> {
        Intent data;
        LinearLayout mediator;
        AlertDialog.Builder ad;
        ProgressDialog loading2;

        public onItemSelectionHilo1(Intent data, LinearLayout mediator) {
            this.data = data;
            this.mediator = mediator;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread. Since execute() uses AsyncTask's serial
            // executor, this starts only after tasks queued before this one have finished.
            new onItemSelectionHilo(data, mediator).execute();
        }

        @Override
        protected Object doInBackground(NtDependencia... ntDependencias) {
            // Nothing is done in the background. The result is always null and only triggers
            // onPostExecute.
            return null;
        }


        @Override
        protected void onProgressUpdate(NtFormObject... values) {

        }

    }

}
