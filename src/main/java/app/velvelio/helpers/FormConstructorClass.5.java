package app.velvelio.helpers;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormConsultResponse;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds and updates form rows inside formItemList. Each row is a LinearLayout whose tag is its
 * response object, and rows are found by scanning those tags. Cascading lists are filled here, and
 * dependent elements are shown or hidden here.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    // DATOS USADOS
    private NtFormUserResponse myUserResponse;

    // ELEMENTOS DE LA VISTA
    Formulario formPrincipal;
    /**
     * Only direct children are searched by the find methods, so a row nested deeper is never
     * matched.
     */
    LinearLayout formItemList;

    /**
     * Holds dependencies collected while loadItemsByFather2 runs with pendiente true, instead of
     * creating them at once. The list only grows here.
     */
    List<Dependencia> dependenciaCrear = new LinkedList<>();

    @Override
    public void loadItemsByFather2(int list_id, int itemFather, boolean pendiente) {

        Log.e("INICIO", "INICIO loadItemsByFather2----------------------------------------------------------------------");

        LinearLayout list;
        if ((list = findLayoutForObjectId(list_id, 5)) == null)
            return;

        Log.e("INICIO", "INICIO loadItemsByFather2 1");

        RelativeLayout layoutAux = (RelativeLayout) list.findViewWithTag("relative_aux");
        TextView text = (TextView) layoutAux.getChildAt(0);

        Log.e("INICIO", "INICIO loadItemsByFather2 2");

        // All dependencies of the items currently in the list are hidden first, so a stale
        // selection leaves nothing visible.
        for (Item item : ((NtFormListResponse) list.getTag()).getItem()){

            if (item.getDependencias() != null) {
                for (NtDependencia aux : item.getDependencias()) {
                            hideDependentElement(aux);
                }
            }
        }

        Log.e("INICIO", "INICIO loadItemsByFather2 3");

        NtFormListResponse listResponse = ((NtFormListResponse) list.getTag());

        if(listResponse.getValue()!= null){

            // Runs only when the list already has a selected value.
            ocultarListItemSelected(listResponse.getList_id());

        }

        Log.e("INICIO", "INICIO loadItemsByFather2 4");

        for (FormListAllItemsResponse itemAux : listResponse.getAllItems()) {

            if (itemAux.getItemFather() == itemFather) {
                List<Item> items = itemAux.getItems();
                ArrayList<Item> list_items = new ArrayList<Item>();
                list_items.addAll(items);

                if (items.size() == 1) {

                    Item item = items.get(0);
                    // Dependencies come from the local database here, not from
                    // item.getDependencias() as in loadItemsByFather.
                    List<Dependencia> aux = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, item.getItem_id(), 1);

                    if (!aux.isEmpty()) {
                        // With pendiente true, the dependencies are only queued in
                        // dependenciaCrear. Nothing is created for them in this call.
                        if (pendiente) {
                            dependenciaCrear.addAll(aux);
                        } else {
                            formPrincipal.crearElementosNuevos(aux, item.getItem_id());
                        }
                    }

                    text.setText(item.getItem_titulo());
                    // The value must be set before the recursive call. The child's
                    // findLayoutForListItemId(item id) locates this list by comparing its value to
                    // the id as a string, so item 42 needs value "42".
                    listResponse.setValue(item.getItem_id() + "");

                    NtFormListSonsResponse listSonsResponse = listResponse.getHijoMayor();
                    if (listSonsResponse != null) {
                        // Children always recurse with pendiente false, so only the top list's own
                        // dependencies can be deferred.
                        loadItemsByFather2(listSonsResponse.getHijo_list_id(), item.getItem_id(), false);
                    }
                    try {
                        LinearLayout layout_padre;
                        if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                            NtFormListResponse responsePadre;
                            if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                RelativeLayout layout_padre2;
                                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                if (textPadre != null){
                                    if (textPadre.getText() != null) {
                                        String valor;
                                        // If the parent's shown text equals its
                                        // showMinimizeOnSelectValue, both parent and this list
                                        // collapse to their minimize bar. Any other text expands
                                        // both.
                                        if ((valor = textPadre.getText().toString()) != null && valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                            this.setVisibleListMinimize(layout_padre, layout_padre2, false);
                                            this.setVisibleListMinimize(list, layoutAux, false);
                                        } else {
                                            this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                                            this.setVisibleListMinimize(list, layoutAux, true);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){}

                } else if (items.size() > 1) {
                    try {
                        LinearLayout layout_padre;
                        if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                            NtFormListResponse responsePadre;
                            if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                RelativeLayout layout_padre2;
                                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                if (textPadre != null){
                                    if (textPadre.getText() != null) {
                                        String valor;
                                        // With several choices left, the parent is restored to
                                        // full view only when its text differs from the collapse
                                        // value.
                                        if ((valor = textPadre.getText().toString()) != null && !valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                            this.setDefaultVisibilityFormMinimize(layout_padre);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){}
                    // With more than one item, and also with none, the child lists below this one
                    // are cleared. No child is picked automatically.
                    clearSonList2(listResponse.getList_id());
                } else {
                    clearSonList2(listResponse.getList_id());
                }

                // Receives its own ArrayList copy, so this list's item list is separate from the
                // list object held by the allItems group.
                listResponse.setItem(list_items);

                // Select the first item that the user already has a response for
                if (myUserResponse != null) {

                    for (Item item : list_items) {

                        // An item id of 0 is never preselected.
                        if (item.getItem_id() == 0) {
                            continue;
                        }

                        for (NtFormListUserResponse listResp : myUserResponse.getListResponseList()) {
                            if (listResp.getItemId() == item.getItem_id()) {
                                listResponse.setValue(String.valueOf(item.getItem_id()));
                                Log.e("INICIO", "INICIO loadItemsByFather2----------------------------------------------------------------------");
                                // Only the first item with a stored user answer is selected. Only
                                // its value changes; the shown text is left as set above.
                                return;
                            }
                        }
                    }
                }

                Log.e("INICIO", "FIN loadItemsByFather2----------------------------------------------------------------------");
                // Only the first allItems group whose father matches is used, even if later groups
                // have the same father.
                return;
            }
        }
        // Reached only when no group matches itemFather. The list then keeps its old items,
        // already hidden dependencies stay hidden, and the list is not cleared.
        Log.e("INICIO", "INICIO loadItemsByFather2 5");
    }

    @Override
    public void loadItemsByFather(int list_id, int itemFather) {
        LinearLayout list;
        if ((list = findLayoutForObjectId(list_id, 5)) == null)
            return;

        RelativeLayout layoutAux = (RelativeLayout) list.findViewWithTag("relative_aux");
        TextView text = (TextView) layoutAux.getChildAt(0);

        for (Item item : ((NtFormListResponse) list.getTag()).getItem()){
            if (item.getDependencias() != null) {
                for (NtDependencia aux : item.getDependencias()) {
                    hideDependentElement(aux);
                }
            }
        }

        NtFormListResponse listResponse = ((NtFormListResponse) list.getTag());

        // A null or empty allItems leaves the list untouched, except that its dependencies were
        // hidden above.
        if (listResponse.getAllItems() != null && listResponse.getAllItems().size() > 0) {
            for (FormListAllItemsResponse itemAux : listResponse.getAllItems()) {
                if (itemAux.getItemFather() == itemFather) {
                    List<Item> items = itemAux.getItems();

                    ArrayList<Item> list_items = new ArrayList<Item>();
                    list_items.addAll(items);

                    if (items.size() == 1) {
                        Item item = items.get(0);
                        text.setText(item.getItem_titulo());
                        listResponse.setValue(item.getItem_id() + "");
                        // Here the single item's own dependencies are shown directly from the
                        // response. No database lookup is made and nothing is deferred.
                        if (item.getDependencias() != null) {
                            for (NtDependencia aux : item.getDependencias()) {
                                showDependentElement(aux);
                            }
                        }

                        NtFormListSonsResponse listSonsResponse = listResponse.getHijoMayor();
                        if (listSonsResponse != null) {
                            loadItemsByFather(listSonsResponse.getHijo_list_id(), item.getItem_id());
                        }
                        try {
                            LinearLayout layout_padre;
                            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                                NtFormListResponse responsePadre;
                                if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                    RelativeLayout layout_padre2;
                                    layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                    TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                    if (textPadre != null){
                                        if (textPadre.getText() != null) {
                                            String valor;
                                            if ((valor = textPadre.getText().toString()) != null && valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                                this.setVisibleListMinimize(layout_padre, layout_padre2, false);
                                                this.setVisibleListMinimize(list, layoutAux, false);
                                            } else {
                                                this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                                                this.setVisibleListMinimize(list, layoutAux, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){}

                    } else if (items.size() > 1) {
                        try {
                            LinearLayout layout_padre;
                            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                                NtFormListResponse responsePadre;
                                if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null ) {
                                    RelativeLayout layout_padre2;
                                    layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                    TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                    if (textPadre != null){
                                        if (textPadre.getText() != null) {
                                            String valor;
                                            if ((valor = textPadre.getText().toString()) != null && !valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                                this.setDefaultVisibilityFormMinimize(layout_padre);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){}
                    }

                    listResponse.setItem(list_items);

                    if(myUserResponse != null){
                        for (Item item : list_items) {
                            if(item.getItem_id() == 0){
                                continue;
                            }
                            boolean stop = false;
                            for(NtFormListUserResponse listResp : myUserResponse.getListResponseList()){
                                if(listResp.getItemId() == item.getItem_id()){
                                    listResponse.setValue(String.valueOf(item.getItem_id()));
                                    stop = true;
                                    break;
                                }
                            }

                            // Stops at the first item with a stored user answer; item id 0 is
                            // skipped.
                            if(stop){
                                break;
                            }
                        }
                    }
                    // Only the first group with a matching father is processed.
                    break;
                }
            }
        }
    }

    /**
     * A null itemFather fails when unboxed for findLayoutForListItemId, and the catch makes the
     * call do nothing.
     */
    public void setDefaultVisibilityFormMinimize(Integer itemFather, LinearLayout layout, RelativeLayout layout2){
        try {
            LinearLayout layout_padre;
            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                RelativeLayout layout_padre2;
                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                this.setVisibleListMinimize(layout, layout2, true);
            }
        }catch (Exception e){}
    }

    /**
     * Returns a row to full view, with the minimize bar hidden and its label cleared. A missing
     * tagged child throws, and the catch skips the remaining steps.
     */
    public void setDefaultVisibilityFormMinimize(LinearLayout layout){
        try {
            LinearLayout minimize = (LinearLayout) layout.findViewWithTag("minimize");
            minimize.setVisibility(View.GONE);
            RelativeLayout layout2 = (RelativeLayout) layout.findViewWithTag("relative_aux");
            layout2.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) layout.findViewWithTag("label");
            label.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText("");
        }catch (Exception e){}
    }

    /**
     * Requires children tagged "minimize", "minimize_text", "minimize_image", "label" and
     * "label_minimize". A missing tag throws here without being caught, so the callers wrap this
     * in try.
     */
    public void setVisibleListMinimize(LinearLayout toMinimize, RelativeLayout layout_aux, boolean show) {
        if (show) {
            layout_aux.setVisibility(View.VISIBLE);
            LinearLayout minimize = (LinearLayout) toMinimize.findViewWithTag("minimize");
            minimize.setVisibility(View.GONE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) toMinimize.findViewWithTag("label");
            label.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText(label.getText());
        } else {
            // Collapsed state: content and label hidden, bar visible. In both branches the bar
            // text is reset to txt_show, the arrow is rotated to -90, and the label is copied into
            // the bar.
            layout_aux.setVisibility(View.GONE);
            LinearLayout minimize = (LinearLayout) toMinimize.findViewWithTag("minimize");
            minimize.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) toMinimize.findViewWithTag("label");
            label.setVisibility(View.GONE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText(label.getText());
        }
    }


    @Override
    public LinearLayout findLayoutForObjectId(int id, int tipo) {
        // Ids of zero or below return null, except -100, which is still searched.
        if (id <= 0 && id != -100) {
            return null;
        }
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                // tipo codes: 1 input, 2 choice, 3 string, 4 image, 5 list, 6 consult. Any other
                // tipo always returns null.
                switch(tipo){
                    case 1:
                        if (tag instanceof NtFormInputResponse && ((NtFormInputResponse) tag).getInput_id() == id) {
                            return linear;
                        }
                        break;
                    case 2:
                        if (tag instanceof NtFormChoiceResponse && ((NtFormChoiceResponse) tag).getChoice_id() == id) {
                            return linear;
                        }
                        break;
                    case 3:
                        if (tag instanceof NtFormStringResponse && ((NtFormStringResponse) tag).getString_id() == id) {
                            return linear;
                        }
                        break;
                    case 4:
                        if (tag instanceof NtFormImageResponse && ((NtFormImageResponse) tag).getImageId() == id) {
                            return linear;
                        }
                        break;
                    case 5:
                        if (tag instanceof NtFormListResponse && ((NtFormListResponse) tag).getList_id() == id ) {
                            return linear;
                        }
                        break;
                    case 6:
                        if (tag instanceof NtFormConsultResponse && ((NtFormConsultResponse) tag).getConsulta_input_id() == id) {
                            return linear;
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Matches a list row by its selected value, not by its list id. This finds the parent list
     * whose chosen item is id, and the first such row wins.
     */
    public LinearLayout findLayoutForListItemId(int id) {
        if (id <= 0 && id != -100) {
            return null;
        }
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                if (tag instanceof NtFormListResponse && ((NtFormListResponse) tag).getValue() != null && ((NtFormListResponse) tag).getValue().equals(String.valueOf(id))) {
                        return linear;
                    }
                }
            }
        return null;
    }

    public List<LinearLayout> findLayoutsForList() {
        List<LinearLayout> list = new ArrayList<>();
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                if (tag instanceof NtFormListResponse) {
                       list.add(linear);
                   }
               }
           }
        return list;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections with a null view or parent are ignored.
        if (view != null && parent != null) {
            // The selected view's parent is cast to Spinner. Both task steps run one after the
            // other on the calling thread.
            ItemSelectionAsyncTask async = new ItemSelectionAsyncTask((Item) parent.getItemAtPosition(pos), (Spinner) view.getParent());
            NtFormListSonsResponse responses = async.doInBackground();
            async.onPostExecute(responses);
        }
    }

    @Override
    public NtFormChoiceOptionResponse estaChoiceSeleccionado(NtDependencia elementoDependencia, int opcionID) {
        // Only dependencies naming NtFormChoiceResponse are examined.
        if (elementoDependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            LinearLayout layoutOpciones;
            if ((layoutOpciones = findLayoutForObjectId(elementoDependencia.getElementoId(), 2)) != null) {
                for (int i = 0; i < layoutOpciones.getChildCount(); i++) {
                    if (layoutOpciones.getChildAt(i) instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) layoutOpciones.getChildAt(i);
                        for (int j = 0; j < radioGroup.getChildCount(); j++) {
                            if (radioGroup.getChildAt(j) instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                                if (radioButton.isChecked()) {
                                    NtFormChoiceOptionResponse aux = (NtFormChoiceOptionResponse) radioButton.getTag();
                                    if (aux.getChoice_option_id() == opcionID) {

                                        return aux;
                                    }
                                }
                            }
                        }
                    } else if (layoutOpciones.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) layoutOpciones.getChildAt(i);
                        if (checkBox.isChecked()) {
                            NtFormChoiceOptionResponse aux = (NtFormChoiceOptionResponse) checkBox.getTag();
                            if (aux.getChoice_option_id() == opcionID) {

                                return aux;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }


    @Override
    public boolean existeDependentElement(NtDependencia elementoDependencia) {
        if (elementoDependencia.getElementoNombre().equals("NtFormInputResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 1) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 2) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormListResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 5) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormStringResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 3) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormImageResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 4) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormConsultResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), 6) != null);
        }
        return false;
    }


    @Override
    public boolean existeDependentElement(int i, NtDependencia elementoDependencia) {
        if (elementoDependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            LinearLayout linearLayout;
            if ((linearLayout = findLayoutForObjectId(i, 2)) != null) {
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    if (linearLayout.getChildAt(j) instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(j);
                        for (int k = 0; k < radioGroup.getChildCount(); k++) {
                            if (radioGroup.getChildAt(k) instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(k);
                                NtFormChoiceOptionResponse obj = (NtFormChoiceOptionResponse) radioButton.getTag();
                                // Options with a null tag are skipped. The ids are compared by
                                // their string form, so equal numbers match.
                                if (obj != null && String.valueOf(obj.getChoice_option_id()).equals(String.valueOf(elementoDependencia.getElementoId()))) {
                                    return true;
                                }
                            }
                        }
                    } else if ((linearLayout.getChildAt(j) instanceof CheckBox)) {
                        CheckBox checkBox = (CheckBox) linearLayout.getChildAt(j);
                        NtFormChoiceOptionResponse obj = (NtFormChoiceOptionResponse) checkBox.getTag();
                        if (obj != null && String.valueOf(obj.getChoice_option_id()).equals(String.valueOf(elementoDependencia.getElementoId()))) {
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
