package app.velvelio.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.velvelio.Formulario;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles a click on a choice option. It hides the dependents of every option in the group, clears
 * the error, and stores the selected option id. It may rename the submit button, then shows or
 * creates the dependents of the selected option.
 */
public class OnRadioButtonSelect implements View.OnClickListener {

    private ShowDependentElementsInterface dependentManager;
    private FormConstructorInterface fomrInterface;


    public OnRadioButtonSelect(ShowDependentElementsInterface showDependentElementsInterface){
        this.dependentManager = showDependentElementsInterface;
    }

    @Override
    public void onClick(View v) {
        //Buscamos los hijos del los choice option, para buscar alguna dependencia e
        //intentar ocultarla
        RadioGroup parent = (RadioGroup) v.getParent();

        Formulario c = (Formulario) dependentManager.getActivity();

        // All options are hidden first, including the selected one, so that afterwards only the
        // new selection's dependents are visible. Reordering this after the show step would hide
        // them again.
        for (int i = 0; i < parent.getChildCount(); i++) {
            NtFormChoiceOptionResponse cor = (NtFormChoiceOptionResponse) ((RadioButton) parent.getChildAt(i)).getTag();

            // Options without explicit dependencias are hidden through their child lookup instead.
            if(cor.getDependencias() == null || cor.getDependencias().isEmpty()) {
                c.getFormConstructor().buscarHijosChoiceYOcultar(cor);
            }
            else{
                for(NtDependencia d : cor.getDependencias()){
                    this.dependentManager.hideDependentElement(d);
                }
            }
        }

        //Quitamos los errores present en la View contenedora
        LinearLayout verticalLayout = (LinearLayout) parent.getParent();
        ValidatorClass.removeErrorStatic(verticalLayout);

        // The container's tag holds the choice and each RadioButton's tag holds its option. Both
        // casts depend on how the form builds these views.
        NtFormChoiceResponse cr = (NtFormChoiceResponse) verticalLayout.getTag();
        NtFormChoiceOptionResponse opcionSeleccionada = (NtFormChoiceOptionResponse) v.getTag();
        // The value is stored as the option id in text form.
        cr.setValue(opcionSeleccionada.getChoice_option_id() + "");

        //Para detectar que tiene dependencias especiales, como por ejemplo cambios de botón de envio
        //en el formulario para ciertos casos de choice-option
        if(cr.getFormSendText() != null && cr.getFormSendText().contains(String.valueOf(opcionSeleccionada.getChoice_option_id()))){

            // Expected format is entries separated by ';', each written as "optionId,buttonText":
            // "5,Enviar;7,Guardar" with option 7 selected gives "Guardar". Every ':' is removed
            // first, including any inside the button text.
            String formSendText = cr.getFormSendText();

            if(formSendText.contains(":")){
                formSendText = formSendText.replace(":","");
            }

            // Entries are split only when the text contains at least one ';'.
            if(formSendText.contains(";")) {

                String[] splitOneOpción = formSendText.split(";");

                for (int i = 0; i < splitOneOpción.length; i++) {

                    String splitOneOpcionUnique = splitOneOpción[i];

                    if(splitOneOpcionUnique != null && splitOneOpcionUnique.contains(",")){

                        String valoresSplitUnique[] = splitOneOpción[i].split(",");

                        // Exact comparison here, because the contains check above also matches id
                        // "1" inside "12". Only the first matching entry is applied.
                        if(valoresSplitUnique[0] != null && valoresSplitUnique[0].equals(String.valueOf(opcionSeleccionada.getChoice_option_id())) ){
                            c.cambioNombreBotonEnviar(valoresSplitUnique[1]);
                            break;
                        }
                    }
                }
            }

        }

        //Obtenemos las dependencias y debemos actualiza el booleano "visible", para posteriormente
        //recorrer todos los children y verificar cual es el tipo dependiente y poder mostrarla.
        if(c.tipoDependenciaFormulario()) {
            if(!(opcionSeleccionada.getDependencias() == null) && !opcionSeleccionada.getDependencias().isEmpty()) {

                for(NtDependencia d : opcionSeleccionada.getDependencias()){

                    this.dependentManager.showDependentElement(d);
                }
            }
        }
        else {

            // In this mode, explicit dependencias are created directly. Otherwise the Hijo*Id
            // lists decide what to show or create.
            if(!(opcionSeleccionada.getDependencias() == null) && !opcionSeleccionada.getDependencias().isEmpty()) {
                c.crearElemento(opcionSeleccionada.getDependencias(), null, cr.getChoice_id(), "choice", opcionSeleccionada.getChoice_option_id(), opcionSeleccionada.getDependencias().size(), null, 0);
            }
            else{
                LinkedList<NtDependencia> dentroTarjeta = new LinkedList<>();
                LinkedList<NtDependencia> fuera = new LinkedList<>();
                LinkedList<NtDependencia> buscarConOpcion = new LinkedList<>();

                // Only a non-empty choice, input or list child id starts the lookup. Image, string
                // and choice-option ids are read only when one of these three is set.
                if((opcionSeleccionada.getHijoChoiceId() != null && !opcionSeleccionada.getHijoChoiceId().equals("")) || (opcionSeleccionada.getHijoInputId() != null && !opcionSeleccionada.getHijoInputId().equals("")) || (opcionSeleccionada.getHijoListId() != null &&!opcionSeleccionada.getHijoListId().equals(""))) {
                    crearDependenciaChoiceOption(cr, opcionSeleccionada, c, dentroTarjeta, fuera, buscarConOpcion);
                }
            }

        }

        // origen is 2 for an auto-selection visit, otherwise 3 when the intent has
        // "f_response_id", otherwise 4 for "borrador_id". The first match wins.
        int origen = 0;
        Boolean continuamos = false;

        if(c.visitaAutoseleccion || c.getIntent().hasExtra("f_response_id") || c.getIntent().hasExtra("borrador_id"))
        {
            continuamos = true;
            if(c.visitaAutoseleccion){
                origen = 2;
            }
            else if(c.getIntent().hasExtra("f_response_id")){
                origen = 3;
            }
            else if(c.getIntent().hasExtra("borrador_id")){
                origen = 4;
            }
        }

        if(continuamos) {

            // Runs only outside the tipoDependenciaFormulario mode. It resets cascaded dependents
            // when the form was opened from one of the origins above.
            if(!c.tipoDependenciaFormulario()) {
                //siempre debe entrar, para poder setear a falso las dependencias en cascada o en cadena
                c.getFormConstructor().OcultarTodosChoiceOption(cr.getChoice_id(), opcionSeleccionada.getChoice_option_id(), origen);
            }
        }
    }

    /**
     * Each Hijo*Id field is a comma-separated list of ids. Empty pieces are skipped, so "4,,7"
     * yields 4 and 7. Integer.valueOf throws NumberFormatException on a piece that is not a
     * number. Elements that already exist go into dentroTarjeta and are shown. The rest go into fuera or
     * buscarConOpcion and are created.
     */
    private void crearDependenciaChoiceOption(NtFormChoiceResponse cr, NtFormChoiceOptionResponse opcionSeleccionada, Formulario c, List<NtDependencia> dentroTarjeta, List<NtDependencia> fuera, List<NtDependencia> buscarConOpcion){

        if(opcionSeleccionada.getHijoChoiceId() != null){
            String valoresHijoChoiceId = opcionSeleccionada.getHijoChoiceId();

            if(valoresHijoChoiceId.contains(",")){

                String valoresHijoChoiceIdArray[] = valoresHijoChoiceId.split(",");

                for(int i=0; i<valoresHijoChoiceIdArray.length; i++){

                    if(!valoresHijoChoiceIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoChoiceIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormChoiceResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
                    }
                }
            }
            else if(!valoresHijoChoiceId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoChoiceId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormChoiceResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
            }
        }

        if(opcionSeleccionada.getHijoImagenId() != null){

            String valoresHijoImagenId = opcionSeleccionada.getHijoImagenId();

            if(valoresHijoImagenId.contains(",")){

                String valoresHijoImagenIdArray[] = valoresHijoImagenId.split(",");

                for(int i=0; i<valoresHijoImagenIdArray.length; i++){

                    if(!valoresHijoImagenIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoImagenIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormImageResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
                    }
                }
            }
            else if(!valoresHijoImagenId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoImagenId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormImageResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
            }
        }

        // Choice options use origen 2, so existe looks them up under their parent choice.
        if(opcionSeleccionada.getHijoChoiceOptionId() != null){
            String valoresHijoChoiceOptionId = opcionSeleccionada.getHijoChoiceOptionId();

            if(valoresHijoChoiceOptionId.contains(",")){

                String valoresHijoChoiceOptionIdArray[] = valoresHijoChoiceOptionId.split(",");

                for(int i=0; i<valoresHijoChoiceOptionIdArray.length; i++){

                    if(!valoresHijoChoiceOptionIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoChoiceOptionIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormChoiceOptionResponse", c, dentroTarjeta, fuera, buscarConOpcion, 2);
                    }
                }
            }
            else if(!valoresHijoChoiceOptionId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoChoiceOptionId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormChoiceOptionResponse", c, dentroTarjeta, fuera, buscarConOpcion, 2);
            }
        }

        if(opcionSeleccionada.getHijoListId() != null){
            String valoresHijoListId = opcionSeleccionada.getHijoListId();

            if(valoresHijoListId.contains(",")){

                String valoresHijoListIdArray[] = valoresHijoListId.split(",");

                for(int i=0; i<valoresHijoListIdArray.length; i++){

                    if(!valoresHijoListIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoListIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormListResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
                    }
                }
            }
            else if(!valoresHijoListId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoListId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormListResponse", c, dentroTarjeta, fuera, buscarConOpcion,1);
            }
        }

        if(opcionSeleccionada.getHijoStringId() != null){
            String valoresHijoStringId = opcionSeleccionada.getHijoStringId();

            if(valoresHijoStringId.contains(",")){

                String valoresHijoStringIdArray[] = valoresHijoStringId.split(",");

                for(int i=0; i<valoresHijoStringIdArray.length; i++){

                    if(!valoresHijoStringIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoStringIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormStringResponse", c, dentroTarjeta, fuera, buscarConOpcion, 1);
                    }
                }
            }
            else if(!valoresHijoStringId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoStringId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormStringResponse", c, dentroTarjeta, fuera, buscarConOpcion,1);
            }
        }

        if(opcionSeleccionada.getHijoInputId() != null){
            String valoresHijoInputId = opcionSeleccionada.getHijoInputId();

            if(valoresHijoInputId.contains(",")){

                String valoresHijoInputIdArray[] = valoresHijoInputId.split(",");

                for(int i=0; i<valoresHijoInputIdArray.length; i++){

                    if(!valoresHijoInputIdArray[i].equals("")){
                        int elementoId = Integer.valueOf(valoresHijoInputIdArray[i]);
                        //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                        existe(elementoId, "NtFormInputResponse", c, dentroTarjeta, fuera, buscarConOpcion,1);
                    }
                }
            }
            else if(!valoresHijoInputId.equals("")){
                int elementoId = Integer.valueOf(valoresHijoInputId);
                //Buscamos a los hijos que ya se les crearon dependencia, para evitar reasignarlas
                existe(elementoId, "NtFormInputResponse", c, dentroTarjeta, fuera, buscarConOpcion,1);
            }
        }

        // These elements already exist. A choice option must be shown through the id of its parent
        // choice.
        if(!dentroTarjeta.isEmpty()){

            for(NtDependencia d : dentroTarjeta){
                if(d.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choiceId = c.obtenerChoiceDeChoiceOption(d.getElementoId());
                    c.getFormConstructor().showDependentElement(choiceId, d);
                }
                else {
                    dependentManager.showDependentElement(d);
                }
            }
        }

        // Elements not found are created through mostrar.
        if(!fuera.isEmpty() || !buscarConOpcion.isEmpty()){
            mostrar(cr, opcionSeleccionada, c, fuera, buscarConOpcion);
        }
    }

    /**
     * Sorts one child id into one of three lists. If the form constructor finds it, it goes to
     * dentroTarjeta. Otherwise a choice option goes to buscarConOpcion and anything else to fuera.
     * origen 1 looks the id up directly; any other value looks it up inside the choice that owns
     * the option.
     */
    private void existe(int elementoId, String elementoNombre, Formulario c, List<NtDependencia> dentroTarjeta, List<NtDependencia> fuera, List<NtDependencia> buscarConOpcion, int origen){

        NtDependencia dependencia = new NtDependencia();
        dependencia.setElementoId(elementoId);
        dependencia.setElementoNombre(elementoNombre);

        if(origen == 1){

            if(c.getFormConstructor().existeDependentElement(dependencia)){
                dentroTarjeta.add(dependencia);
            }
            else{
                if(dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    buscarConOpcion.add(dependencia);
                }
                else{
                    fuera.add(dependencia);
                }
            }
        }
        else{

            int choiceId = c.obtenerChoiceDeChoiceOption(elementoId);

            if(c.getFormConstructor().existeDependentElement(choiceId, dependencia)){
                dentroTarjeta.add(dependencia);
            }
            else{
                if(dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    buscarConOpcion.add(dependencia);
                }
                else{
                    fuera.add(dependencia);
                }
            }
        }
    }

    /**
     * Explicit dependencias take precedence. The collected fuera and buscarConOpcion lists are
     * created only when getDependenciaNumHijos() is above zero.
     */
    private void mostrar(NtFormChoiceResponse cr, NtFormChoiceOptionResponse opcionSeleccionada, Formulario c, List<NtDependencia> fuera, List<NtDependencia> buscarConOpcion){

        if(!(opcionSeleccionada.getDependencias() == null) && !opcionSeleccionada.getDependencias().isEmpty()) {

            c.crearElemento(opcionSeleccionada.getDependencias(), null, cr.getChoice_id(), "choice", opcionSeleccionada.getChoice_option_id(), 0, null, 0);
        }
        else if(opcionSeleccionada.getDependenciaNumHijos() > 0) {

            c.crearElemento(fuera, buscarConOpcion, cr.getChoice_id(), "choice", opcionSeleccionada.getChoice_option_id(), 0, null, 0);
        }
    }
}
