package app.velvelio;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.helpers.ValidatorClass;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that drives form dependencies: a child element is shown again if it is already built,
 * otherwise it is created. The JSON path and the locally built path both end in
 * getFormConstructor().
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {

    public FormularioDAC formDAO;
    public String tokenForm;
    /**
     * Set by tipoDependenciaFormulario when the record is found through tokenForm.
     */
    public Integer formId;
    /**
     * Parent id and last parent id for local list dependencies in mostrar, when the item carries
     * no dependencias of its own.
     */
    public int idElementoLista;

    /*********************************** TIPO DEPENDENCIA FORMULARIO ************************/

    public boolean tipoDependenciaFormulario(){
        boolean respuesta=false;
        try{
            app.velvelio.entities.database.Formulario formulario = null;
            if(tokenForm!=null) {
                formulario = formDAO.findByToken(tokenForm);
            }
            // Without a token there is nothing to look up, so this returns early.
            if(formulario==null && tokenForm==null){
                respuesta=false;
                return respuesta;
            }
            // Entra cuando se viene de construir formulario
            if(formulario==null) {
                // Reached only with a non-null token, and formId is written only when this lookup
                // finds a record.
                formulario = formDAO.findByToken(tokenForm);
                if (formulario != null) {
                    formId = formulario.getId();
                }else {
                    respuesta=false;
                    return respuesta;
                }
            }
            // Si TRUE, dependenciaFormulario, FALSE: crearDependenciaLocal
            if(formulario.getURLJSON()==null){
                respuesta=true;
            }

        }catch(Exception e){
            respuesta=false;
            return respuesta;
        }

        return respuesta;
    }

    /*********************************** DEPENDENCIAS ***********************************/

    public void crearDependenciaItem(Item item, List<NtDependencia> idsChildsVisible, List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){
        // Each hijo field holds comma-separated ids. For example "3,,5," splits to ["3","","5"]:
        // String.split drops trailing empty parts and the middle empty one is skipped. Parts must
        // be digits only, because "3, 5" gives " 5" and Integer.valueOf throws
        // NumberFormatException. An empty field with no comma throws too.
        if(item.getHijoChoiceId()!=null){
            String choice_ids = item.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoImagenId()!=null){
            String image_ids = item.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        // Choice options use parent type 2, so existe checks them under their owning choice rather
        // than on their own.
        if(item.getHijoChoiceOptionId()!=null){
            String choice_option_ids = item.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else{
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(item.getHijoListId()!=null){
            String list_ids = item.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoStringId()!=null){
            String string_ids = item.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoInputId()!=null){
            String input_ids = item.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }

        // Elements that already exist are only shown again, and this runs before creation. An
        // element in this list is never passed to crearElemento.
        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                // A choice option is shown through the id returned by obtenerChoiceDeChoiceOption
                // together with the option.
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }
        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            mostrar(item,idsChildsNoVisible, idsChildsChoiceOption);
        }

    }

    // *************************** EXISTE ****************************************
    private void existe(int id, String elemento_nombre,  List<NtDependencia> idsChildsVisible, List<NtDependencia> idsChildsNoVisible,List<NtDependencia> idsChildsChoiceOption,int tipoElementoPadre){
        NtDependencia tmp = new NtDependencia();
        tmp.setElementoId(id);
        tmp.setElementoNombre(elemento_nombre);

        // Type 1 checks the element by itself. Any other value checks it together with the id from
        // obtenerChoiceDeChoiceOption.
        if(tipoElementoPadre==1) {
            if((getFormConstructor()).existeDependentElement(tmp)){
                idsChildsVisible.add(tmp);
            }else{
                if (tmp.getElementoNombre().equals("NtFormChoiceOptionResponse")) idsChildsChoiceOption.add(tmp);
                else idsChildsNoVisible.add(tmp);
            }
        }else{
            int choice_idd = obtenerChoiceDeChoiceOption(id);
            if(getFormConstructor().existeDependentElement(choice_idd,tmp)){
                idsChildsVisible.add(tmp);
            }else{
                if (tmp.getElementoNombre().equals("NtFormChoiceOptionResponse")) idsChildsChoiceOption.add(tmp);
                else idsChildsNoVisible.add(tmp);
            }
        }
    }


    /**
     * Dependencias that come with the item take precedence over the computed lists. In that case
     * the choice-option list is passed as null and the item id is the parent.
     */
    private void mostrar(Item item, List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){

        if(item.getDependencias()==null || item.getDependencias().isEmpty()){
            // Dependencia local
            int last_item_padre = idElementoLista;
            crearElemento(idsChildsNoVisible,idsChildsChoiceOption,idElementoLista,"lista",0,0,null,last_item_padre);
        }else {
            crearElemento(item.getDependencias(), null, item.getItem_id(), "lista", 0, 0, null,item.getItem_id());
        }

    }

    /********************************* Clic en Choice ********************************/

    public void seleccionChoice(CheckBox option){

        Log.e("INICIO","INICIO seleccionChoice ------------------------------------");

        // The checkbox's parent LinearLayout must carry the NtFormChoiceResponse as its tag, and
        // the checkbox the NtFormChoiceOptionResponse. Any other tag throws ClassCastException.
        LinearLayout viewEnClickOption = (LinearLayout) option.getParent();

        NtFormChoiceResponse choiceFatherId = (NtFormChoiceResponse) viewEnClickOption.getTag();
        NtFormChoiceOptionResponse optionTag = (NtFormChoiceOptionResponse) option.getTag();
        // The error on the choice is cleared before dependencies are handled.
        ValidatorClass.removeErrorStatic(viewEnClickOption);

        // Respuesta!!!!!!
        if(choiceFatherId.getValue().length()==0){
            optionTag.getChoice_option_id();
        }else{
            optionTag.getChoice_option_id();
        }

        // Verifica tipo de dependencia
        if(tipoDependenciaFormulario()){
            // Las dependencias vienen con el JSON
            if(optionTag.getDependencias()!=null && !optionTag.getDependencias().isEmpty()){
                for(NtDependencia tmp : optionTag.getDependencias()){
                     getFormConstructor().showDependentElement(tmp);
                }
            }
        }else{
            // Se deben crear las dependencias manualmente
            crearDependenciaChoiceOption(choiceFatherId,optionTag,new LinkedList<>(),new LinkedList<>(),new LinkedList<>(),option);
        }

        Log.e("INICIO","FIN seleccionChoice ------------------------------------");

    }


    /**
     * Same id parsing and sorting as crearDependenciaItem, but the parent is the choice and the
     * selected option. The CheckBox is passed through so creation can depend on its visibility.
     */
    public void crearDependenciaChoiceOption(NtFormChoiceResponse choice,
                                             NtFormChoiceOptionResponse choiceOption,
                                             List<NtDependencia> idsChildsVisible,
                                             List<NtDependencia> idsChildsNoVisible,
                                             List<NtDependencia> idsChildsChoiceOption,
                                             CheckBox opcionView){
        Log.e("INICIO","INICIO crearDependenciaChoiceOption ------------------------------------");
        if(choiceOption.getHijoChoiceId()!=null){
            String choice_ids = choiceOption.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoImagenId()!=null){
            String image_ids = choiceOption.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoChoiceOptionId()!=null){
            String choice_option_ids = choiceOption.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else{
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(choiceOption.getHijoListId()!=null){
            String list_ids = choiceOption.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoStringId()!=null){
            String string_ids = choiceOption.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoInputId()!=null){
            String input_ids = choiceOption.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }

        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }

        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            // Creation is attempted only when at least one child was not already built.
            mostrarChoice(choice,choiceOption,idsChildsNoVisible,idsChildsChoiceOption,opcionView);
        }

        Log.e("INICIO","FIN crearDependenciaChoiceOption ------------------------------------");


    }


    /**
     * JSON dependencias are used before computed lists. Computed lists are used only when
     * getDependenciaNumHijos() is above zero, so a count of 0 creates nothing even if lists are
     * non-empty.
     */
    private void mostrarChoice(NtFormChoiceResponse choice, NtFormChoiceOptionResponse choiceOption,List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption,CheckBox opcionView) {
        try{

            // Si el CheckBox de la opción se encuentra visible
            if(opcionView!=null && opcionView.getVisibility()==View.VISIBLE){
                if(choiceOption.getDependencias()!=null && !choiceOption.getDependencias().isEmpty()){
                    crearElemento(choiceOption.getDependencias(),null,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0);
                }else if(choiceOption.getDependenciaNumHijos()>0){
                    crearElemento(idsChildsNoVisible,idsChildsChoiceOption,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0);
                }

            }else{
                if(choiceOption.getDependencias()!=null && !choiceOption.getDependencias().isEmpty()){
                   crearElemento(choiceOption.getDependencias(),null,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0, opcionView);
                }else if(choiceOption.getDependenciaNumHijos()>0){
                   crearElemento(idsChildsNoVisible,idsChildsChoiceOption,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0, opcionView);
                }

            }
        }catch (Exception e){

        }

    }

    /*********************************** DEPENDENCIAS *********************************/

    public void crearDependenciaList(Item item){
        List<NtDependencia> idsChildsVisible = new LinkedList<>();
        List<NtDependencia> idsChildsNoVisible = new LinkedList<>();
        List<NtDependencia> idsChildsChoiceOption = new LinkedList<>();


        if(item.getHijoChoiceId()!=null){
            String choice_ids = item.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoImagenId()!=null){
            String image_ids = item.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else{
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoChoiceOptionId()!=null){
            String choice_option_ids = item.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else{
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(item.getHijoListId()!=null){
            String list_ids = item.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoStringId()!=null){
            String string_ids = item.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoInputId()!=null){
            String input_ids = item.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else{
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }



        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }
        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            mostrarLista(item,idsChildsNoVisible, idsChildsChoiceOption);
        }

    }


    /**
     * The lists are filled only from these hijo fields. When called from crearDependenciaList with
     * a non-empty list, at least one field is non-null.
     */
    private void mostrarLista(Item item , List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){
        // Es local
        if(item.getHijoStringId()!=null||item.getHijoListId()!=null||item.getHijoImagenId()!=null||item.getHijoInputId()!=null||item.getHijoChoiceId()!=null||item.getHijoChoiceOptionId()!=null){
            // The item id is passed both as parent and as last parent.
            crearElemento(idsChildsNoVisible,idsChildsChoiceOption, item.getItem_id(),"lista",0,0,null,item.getItem_id());
        }

    }

}
