/*
 * Handles clicks on the checkboxes of a multiple-choice form question, keeping the question's
 * comma-separated value and its dependent elements in step with the box. The box's parent
 * LinearLayout carries the NtFormChoiceResponse as its tag, and the box carries its own
 * NtFormChoiceOptionResponse. A checked box is passed to Formulario.seleccionChoice. An unchecked
 * box has its option id removed from the value and its dependents hidden through the
 * ShowDependentElementsInterface or the form constructor. The whole handler runs under the static
 * lock mLock, so clicks are serialized across all instances.
 */
package app.velvelio.helpers;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.velvelio.Formulario;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.util.Utiles;

import java.util.List;

public class OnCheckboxClick implements View.OnClickListener {
    /**
     * Static, so a single lock is shared by every listener instance.
     */
    public static Object mLock = new Object();
    private ShowDependentElementsInterface dependentManager;

    public OnCheckboxClick(ShowDependentElementsInterface dependentManager) {
        this.dependentManager = dependentManager;
    }

    @Override
    public void onClick(View v) {
        synchronized (mLock){

            Log.e("INICIO","INICIO OnCheckboxClick ------------------------------------");

            CheckBox checkbox = (CheckBox)v;
            // The casts assume the box sits directly in a LinearLayout tagged with its question.
            // Any other layout throws ClassCastException.
            LinearLayout linearLayout = (LinearLayout)checkbox.getParent();
            NtFormChoiceResponse parent = (NtFormChoiceResponse) linearLayout.getTag();
            NtFormChoiceOptionResponse current = (NtFormChoiceOptionResponse)v.getTag();
            boolean isCheck = checkbox.isChecked();
            String value = parent.getValue();


            // Any click clears the validation error shown on the question's layout.
            ValidatorClass.removeErrorStatic(linearLayout);
            Formulario formulario= (Formulario) dependentManager.getActivity();

            System.out.println(current.getDependenciaNumPadres());
            System.out.println(current.getDependencias());

            // When the box is checked the value read above is written back unchanged at the end of
            // the method.
            if(isCheck){

                /*Mostrar hijo dependiente*/
                formulario.seleccionChoice(checkbox);

            }else{
                /*Borramos current de la cadena de values*/
                String padded = (","+value+",").replace(","+current.getChoice_option_id()+",",",");
                // Padding with commas means only whole ids are removed. "3,12,5" without 12
                // becomes ",3,12,5," then ",3,5," then "3,5". Removing the only id turns ",12,"
                // into ",", whose length of 1 gives "".
                value = padded.length() > 1 ? padded.substring(1, padded.length() - 1) : "";

                // In the form's dependency mode only the option's own listed dependents are
                // hidden, and siblings' dependents are not shown again.
                if(formulario.tipoDependenciaFormulario()){
                    if(current.getDependencias() != null && !current.getDependencias().isEmpty()) {
                        // colocar ocultas las que se muestran
                        List<NtDependencia> hijos = current.getDependencias();
                        for (NtDependencia hijo : hijos) {
                            dependentManager.hideDependentElement(hijo);
                        }
                    }
                }else{
                    /*Mapear hijos*/
                    if(current.getDependencias() != null && !current.getDependencias().isEmpty()){
                        /*colocar ocultas las que se muestran*/
                        List<NtDependencia> hijos = current.getDependencias();
                        // Hides each dependent this option lists directly.
                        for(NtDependencia hijo: hijos){
                            dependentManager.hideDependentElement(hijo);
                        }
                    }else if(current.getDependenciaNumHijos() == 0){
                        /// poner OFF
                        NtDependencia dep = new NtDependencia();
                        dep.setElementoId(current.getChoice_option_id());
                        dep.setElementoNombre("NtFormChoiceResponse");
                        checkbox.setChecked(false);
                    } else{
                        /*aqui el chekbox llama a buscar sus hijos para poder ocultarlos*/
                        formulario.getFormConstructor().buscarHijosChoiceYOcultar(current);
                    }

                    /* volver a mostrar los dependientes de los hermanos que siguen seleccionados y visibles */
                    for(int i = 0 ; i < linearLayout.getChildCount(); i++){
                        // Hiding can also hide elements that other checked options depend on, so
                        // dependents of each still-checked, visible sibling that has children are
                        // shown again. The option just cleared is skipped.
                        if(linearLayout.getChildAt(i) instanceof  CheckBox){
                            CheckBox checkboxHijo = (CheckBox) linearLayout.getChildAt(i);
                            if(checkboxHijo.isChecked()){
                                int estado = checkboxHijo.getVisibility();
                                if(estado == View.VISIBLE) {
                                    NtFormChoiceOptionResponse hijoEle = (NtFormChoiceOptionResponse) checkboxHijo.getTag();
                                    if(hijoEle.getDependenciaNumHijos() >0 && hijoEle.getChoice_option_id() != current.getChoice_option_id()) {
                                        Utiles.mostrarDependenciaChoiceOption(hijoEle,formulario);
                                    }
                                }
                            }
                        }
                    }
                }

            } // else

            // Writes the value back, with the id removed when the box was unchecked.
            parent.setValue(value);




            Log.e("INICIO","FIN OnCheckboxClick ------------------------------------");
        }
    }
}
