package app.velvelio.helpers;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtSearchEngineChoiceObject;
import app.velvelio.util.Utiles;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the view for each form element and appends it to formItemList. Each element's layout
 * carries its response object as its tag.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    Formulario formPrincipal;
    TextView responseLabel;
    LinearLayout formItemList;
    /**
     * These collect preselected options that are checked while the form is built, limited to
     * options of choices without parents or options listed in listaHijosOk.
     */
    List<CheckBox> listaCheckboxChecked = new ArrayList<>();
    List<RadioButton> listaRadioChecked = new ArrayList<>();

    private boolean reviewMode;

    final SettingsDAC settings;

    @Override
    public void addChoice(NtFormChoiceResponse choiceResponse, Boolean fromConstructor, Boolean init
    , Boolean highlight) {
        LinearLayout spinnerLayout;
        List<NtSearchEngineChoiceObject> ntSearchEngineChoiceObjectList = new ArrayList<>();
        List<NtFormChoiceOptionResponse> listCheckAutomaticos = new ArrayList<>();
        boolean enableSelectSearch = false;

        // There are three layouts: a geo counter button, a geo timestamp button, or a standard
        // choice with radio buttons or checkboxes. The geo branches build no options and no search
        // list.
        if (choiceResponse.getChoiceGeoCounter() != null && choiceResponse.getChoiceGeoCounter()){
            spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_geo_counter, null);
            spinnerLayout.setTag(choiceResponse);
            Button button = spinnerLayout.findViewById(R.id.confirmLocationButton);
            button.setText(choiceResponse.getChoice_titulo());
            button.setTag(choiceResponse);
            // The location button is disabled during init, or when user interaction is explicitly
            // false. A null flag leaves it enabled.
            if(init || ((choiceResponse.getChoiceUserInteraction() != null)&&(!choiceResponse.getChoiceUserInteraction())))
            {
                button.setEnabled(false);
                button.setClickable(false);
            }
        }
        else if (choiceResponse.getChoiceGeoTimestamp() != null && choiceResponse.getChoiceGeoTimestamp()){
            spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_geo, null);
            spinnerLayout.setTag(choiceResponse);
            Button button = spinnerLayout.findViewById(R.id.confirmLocationButton);
            button.setText(choiceResponse.getChoice_titulo());
            button.setTag(choiceResponse);
            if(init || ((choiceResponse.getChoiceUserInteraction() != null)&&(!choiceResponse.getChoiceUserInteraction())))
            {
                button.setEnabled(false);
                button.setClickable(false);
            }
        }
        else {
            if( choiceResponse.getChoiceViewWithSearchEngine() != null && choiceResponse.getChoiceViewWithSearchEngine()){
                spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_search_engine, null);
                enableSelectSearch = true;
            }else {
                spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice, null);
            }

            ArrayList<NtFormChoiceOptionResponse> values = choiceResponse.getChoice_option();
            //CHECK RADIO BUTTONS
            if (choiceResponse.getChoice_tipo() == 3){//if its radio button
                RadioGroup radioGroup = new RadioGroup(getActivity());
                spinnerLayout.addView(radioGroup);
                for (NtFormChoiceOptionResponse value:values){
                    RadioButton rb = (RadioButton) LinearLayout.inflate(getActivity(),R.layout.f_radio, null);
                    if(reviewMode)
                    {
                        rb.setEnabled(false);
                        rb.setClickable(false);
                    }
                    ((RadioButton)rb).setText(value.getChoice_option_titulo());
                    ((RadioButton)rb).setTag(value);
                    rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((RadioButton) rb).setTextColor(getActivity().getResources().getColor(R.color.greyText));
                    ((RadioButton)rb).setOnClickListener(new OnRadioButtonSelect(this));
                    if(enableSelectSearch){
                        // The search dialog only collects options whose visibility is VISIBLE, so
                        // inline options are squeezed to zero height here instead of being set to
                        // GONE.
                        rb.setHeight(0);
                    }

                    // Options whose lowercased title equals "sr*" are inflated but skipped before
                    // being added. They never appear in the group, in the checked lists or in the
                    // search list.
                    if(value.getChoice_option_titulo().toLowerCase().equals("sr*"))
                        continue;

                    if (init || ((choiceResponse.getChoiceUserInteraction() != null) && (!choiceResponse.getChoiceUserInteraction()) )) {
                        rb.setClickable(false);
                    }

                    // Radios go inside the RadioGroup, which is a child of spinnerLayout, while
                    // checkboxes are direct children of spinnerLayout. The search dialog looks for
                    // them in those places.
                    radioGroup.addView(rb);
                    //if automatico
                    if(value.getChoiceOptionSelected() != null && value.getChoiceOptionSelected()){
                        // In draft view, server-preselected options are shown unchecked and are
                        // not tracked or collected for the search engine.
                        if (formPrincipal.vistaBorrador) {
                            ((RadioButton)rb).setChecked(false);
                        } else {
                            if(enableSelectSearch)
                                listCheckAutomaticos.add(value);

                            rb.setSelected(true);
                            // A preselected radio ends up clickable even when init or a false
                            // user-interaction flag made it non-clickable just above. Moving this
                            // line above the check reverses that.
                            rb.setClickable(true);

                            ((RadioButton)rb).setChecked(true);

                            // Preselected options are tracked only when their id is in
                            // listaHijosOk or the choice has no parents. Other preselected options
                            // are checked on screen but not added to the list.
                            if(formPrincipal.listaHijosOk.contains(value.getChoice_id())){
                                listaRadioChecked.add((RadioButton) rb);
                            } else if(choiceResponse.getDependenciaNumPadres()==0){
                                listaRadioChecked.add((RadioButton) rb);
                            }
                        }
                    }

                    if(enableSelectSearch){
                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                        ntSearchEngineChoiceObject.setName(value.getChoice_option_titulo());
                        // This snapshot is taken after any preselection above, so it must stay
                        // below that block for the dialog to open with the right options checked.
                        ntSearchEngineChoiceObject.setChecked(((RadioButton)rb).isChecked());
                        ntSearchEngineChoiceObject.setRadio((RadioButton)rb);
                        ntSearchEngineChoiceObjectList.add(ntSearchEngineChoiceObject);
                    }

                }
            }else { //else its checkbox
                for (NtFormChoiceOptionResponse value:values){

                    CheckBox rb = (CheckBox) LinearLayout.inflate(getActivity(),R.layout.f_checkbox, null);
                    if(reviewMode)
                    {
                        rb.setEnabled(false);
                        rb.setClickable(false);
                    }
                    if(enableSelectSearch){
                        rb.setHeight(0);
                    }
                    ((CheckBox)rb).setText(value.getChoice_option_titulo());
                    ((CheckBox)rb).setTag(value);
                    rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((CheckBox)rb).setTextColor(getActivity().getResources().getColor(R.color.greyText));
                    ((CheckBox)rb).setOnClickListener(new OnCheckboxClick(this));
                    if(value.getChoice_option_titulo().toLowerCase().equals("sr*"))
                        continue;

                    if(value.getChoiceOptionSelected() != null && value.getChoiceOptionSelected()){
                        if (formPrincipal.vistaBorrador) {
                            ((CheckBox) rb).setSelected(false);
                            ((CheckBox) rb).setChecked(false);
                        } else {
                            if(enableSelectSearch)
                                listCheckAutomaticos.add(value);

                            ((CheckBox) rb).setSelected(true);
                            ((CheckBox) rb).setChecked(true);

                            if (formPrincipal.listaHijosOk.contains(value.getChoice_id())) {
                                listaCheckboxChecked.add((CheckBox) rb);
                            } else if(choiceResponse.getDependenciaNumPadres()==0){
                                listaCheckboxChecked.add((CheckBox) rb);
                            }
                        }
                    }

                    if(enableSelectSearch){
                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                        ntSearchEngineChoiceObject.setName(value.getChoice_option_titulo());
                        ntSearchEngineChoiceObject.setChecked(((CheckBox)rb).isChecked());
                        ntSearchEngineChoiceObject.setCheckbox((CheckBox)rb);
                        ntSearchEngineChoiceObject.setCheckBox(true);
                        ntSearchEngineChoiceObjectList.add(ntSearchEngineChoiceObject);
                    }
                    if (init || ((choiceResponse.getChoiceUserInteraction() != null) && (!choiceResponse.getChoiceUserInteraction()) )) {
                        rb.setClickable(false);
                    }

                    spinnerLayout.addView(rb);

                }
            }
        }


        TextView label = spinnerLayout.findViewWithTag("label");
        // Choices with obligatorio above zero get a "(*) " prefix. Otherwise a single space is
        // prepended.
        String obligatorio = (choiceResponse.getObligatorio()>0)?"(*) ":" ";
        label.setText(obligatorio+choiceResponse.getChoice_titulo());


        View viewTask = spinnerLayout.findViewWithTag("new_task");

        // The task view's tag is replaced by the element type and id, but only when the setting
        // allows tasks and the call comes from the constructor.
        if (settings.hasPermissionToTaskFuncionality() && fromConstructor) {
            viewTask.setVisibility(View.VISIBLE);
            viewTask.setTag(new String[]{"nt_choice", choiceResponse.getChoice_id() + ""});
        }

        spinnerLayout.setTag(choiceResponse);
        // An element is hidden at first when it has a dependency object or at least one parent.
        // Other code has to make it visible.
        if (choiceResponse.getDependencia() != null) {
            //child by default hide
            spinnerLayout.setVisibility(View.GONE);
        }else{
            if(choiceResponse.getDependenciaNumPadres()>0)
            {
                //child by default hide
                spinnerLayout.setVisibility(View.GONE);
            }
        }

        if (highlight)
            spinnerLayout.setBackgroundColor(Color.LTGRAY);


        //mostrar lavel de respondido
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        if(choiceResponse.getChoiceIndicator() != null && choiceResponse.getChoiceIndicator())
        {
            responseLabel.setVisibility(View.VISIBLE);
            responseLabel.setText(choiceResponse.getChoiceIndicatorText());
            // The padding is in raw pixels, not dp.
            spinnerLayout.setPadding(45, 0, 45, 45);
        }else
            {
                responseLabel.setVisibility(View.GONE);

            }


        if(enableSelectSearch){
            TextView textSelectedOpt2 = spinnerLayout.findViewById(R.id.textPercentSelection2);
            TextView textViewPercent2 = spinnerLayout.findViewById(R.id.textViewPercent);
            Button button = spinnerLayout.findViewById(R.id.button_select_options);
            // The button tag holds the number of options offered to the search, which excludes the
            // skipped "sr*" options.
            button.setTag(ntSearchEngineChoiceObjectList.size());
            // radio button choices (type 3) are single selection
            boolean multiple = choiceResponse.getChoice_tipo() != 3;


            textSelectedOpt2.setVisibility(View.VISIBLE);
            textViewPercent2.setVisibility(View.VISIBLE);

            // Counts and percentages only make sense for multi-select, so they are hidden for
            // radio choices.
            if(!multiple){
                textSelectedOpt2.setVisibility(View.GONE);
                textViewPercent2.setVisibility(View.GONE);
            }

            updateChoiceSearchEngine(spinnerLayout);

            addChoiceSerachEngineClickListener(button,multiple,label.getText().toString(), spinnerLayout);

        }

        formItemList.addView(spinnerLayout);
    }

    public void addChoiceSerachEngineClickListener(Button button, boolean multiple, String label, LinearLayout spinnerLayout){

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button btn = ((Button)view);

                ArrayList<NtSearchEngineChoiceObject> listAllowOptions = new ArrayList<>();

                // The option list is rebuilt from the current child views on every tap, not taken
                // from the list built in addChoice. Options hidden since construction are left out
                // because only VISIBLE views are collected.
                int childCount = spinnerLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {

                    View view2 = spinnerLayout.getChildAt(i);
                    if(multiple){
                        if (view2 instanceof CheckBox){
                            if(view2.getVisibility() == View.VISIBLE){
                                CheckBox checkBox = ((CheckBox)view2);
                                NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                                ntSearchEngineChoiceObject.setCheckBox(true);
                                ntSearchEngineChoiceObject.setChecked(checkBox.isChecked());
                                ntSearchEngineChoiceObject.setName(checkBox.getText().toString());
                                ntSearchEngineChoiceObject.setCheckbox(checkBox);
                                listAllowOptions.add(ntSearchEngineChoiceObject);
                            }
                        }
                    }else{
                        if(view2 instanceof RadioGroup) {
                            RadioGroup radioGroup = ((RadioGroup) view2);

                            int childRadio = radioGroup.getChildCount();

                            for (int j = 0; j < childRadio; j++) {
                                View radioView = radioGroup.getChildAt(j);
                                if (radioView instanceof RadioButton) {
                                    if(radioView.getVisibility() == View.VISIBLE){
                                        RadioButton radioButton = ((RadioButton) radioView);
                                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                                        ntSearchEngineChoiceObject.setCheckBox(false);
                                        ntSearchEngineChoiceObject.setChecked(radioButton.isChecked());
                                        ntSearchEngineChoiceObject.setName(radioButton.getText().toString());
                                        ntSearchEngineChoiceObject.setRadio(radioButton);
                                        listAllowOptions.add(ntSearchEngineChoiceObject);
                                    }
                                }
                            }

                        }
                    }
                }

                CoordinatorLayout linearLayout = ((CoordinatorLayout)CoordinatorLayout.inflate(getActivity(), R.layout.choice_search_bottom_sheet2, null));



                final BottomSheetDialog bottomSheetDialog2 = new BottomSheetDialog(getActivity(),R.style.BottomSheetDialogthemeChoiceSearch);


                bottomSheetDialog2.setContentView(linearLayout);


                SearchView searchView =  linearLayout.findViewById(R.id.search_object);
                TextView textLabelSearchChoice =  linearLayout.findViewById(R.id.textLabelSearchChoice);

                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

                ConstraintLayout constraintLayout =  linearLayout.findViewById(R.id.main_layout);
                ViewGroup.LayoutParams layoutParams = constraintLayout.getLayoutParams();

                int height = displayMetrics.heightPixels;
                // The sheet is 95% of the screen height. For example, 2000 px gives heightLess 100
                // and a height of 1900.
                int heightLess = (int) (height*0.05);

                layoutParams.height = height - heightLess;

                constraintLayout.setLayoutParams(layoutParams);

                textLabelSearchChoice.setText(label);

                ImageView btn_close =  linearLayout.findViewById(R.id.btn_close);

                btn_close.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog2.dismiss();
                    }
                });


                RecyclerView recyclerView2 =  linearLayout.findViewById(R.id.recyclerNoDetected);
                recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                recyclerView2.addItemDecoration(dividerItemDecoration);

                bottomSheetDialog2.show();

                // The adapter and the search view work on listAllowOptions, and confirming applies
                // the checked flags held in that same list.
                AdapterChoiceSearchList adapterChoiceSearchList = new AdapterChoiceSearchList(listAllowOptions, multiple, getActivity());
                recyclerView2.setAdapter(adapterChoiceSearchList);

                Utiles.configureSearchViewForChoiceSearch(listAllowOptions, adapterChoiceSearchList, searchView);

                Button buttonTodo =  linearLayout.findViewById(R.id.buttonTodo);
                Button buttonNada =  linearLayout.findViewById(R.id.buttonNada);

                // Select-all and select-none are offered only for multi-select choices.
                buttonTodo.setVisibility(View.VISIBLE);
                buttonNada.setVisibility(View.VISIBLE);

                if(!multiple){
                    buttonTodo.setVisibility(View.GONE);
                    buttonNada.setVisibility(View.GONE);
                }


                Button buttonConfirmar =  linearLayout.findViewById(R.id.buttonConfirmar);


                buttonTodo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterChoiceSearchList.selectAll();
                    }
                });

                buttonNada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterChoiceSearchList.deselectAll();
                    }
                });

                buttonConfirmar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming syncs the form's views with the dialog's flags before the
                        // dialog closes.
                        selectOptionsSerachEngine(listAllowOptions , multiple, btn);
                        bottomSheetDialog2.dismiss();
                    }
                });

            }
        });

    }


    /**
     * Returns the real display height minus the usable height, or 0 when the two are equal. For
     * example, 2340 and 2214 give 126.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    public void selectOptionsSerachEngine(ArrayList<NtSearchEngineChoiceObject> listAllowOptions, boolean multiple, Button button){

        OnCheckboxClick onCheckboxClick = new OnCheckboxClick(this);
        OnRadioButtonSelect onRadioButtonSelect = new OnRadioButtonSelect(this);
        // This counts options whose flag is checked, whether or not their view had to change.
        int selecteds = 0;

        for (NtSearchEngineChoiceObject ntSearchEngineChoiceObject: listAllowOptions){
            if(ntSearchEngineChoiceObject.isChecked()){
                selecteds++;
                if (multiple){
                    // The view is changed only when its state differs from the flag. Calling the
                    // same click handler a manual tap uses lets that handler's logic run for each
                    // changed option.
                    if(!ntSearchEngineChoiceObject.getCheckbox().isChecked()){
                        ntSearchEngineChoiceObject.getCheckbox().setChecked(true);
                        onCheckboxClick.onClick(ntSearchEngineChoiceObject.getCheckbox());
                    }
                }else{
                    if(!ntSearchEngineChoiceObject.getRadio().isChecked()){
                        ntSearchEngineChoiceObject.getRadio().setChecked(true);
                        onRadioButtonSelect.onClick(ntSearchEngineChoiceObject.getRadio());
                    }
                }
            }
            else {

                // For single-select, a radio that is checked but no longer flagged is explicitly
                // unchecked and its handler is run.
                if (multiple){
                    if(ntSearchEngineChoiceObject.getCheckbox().isChecked()){
                        ntSearchEngineChoiceObject.getCheckbox().setChecked(false);
                        onCheckboxClick.onClick(ntSearchEngineChoiceObject.getCheckbox());
                    }
                }else{
                    if(ntSearchEngineChoiceObject.getRadio().isChecked()){
                        ntSearchEngineChoiceObject.getRadio().setChecked(false);
                        onRadioButtonSelect.onClick(ntSearchEngineChoiceObject.getRadio());
                    }
                }
            }
        }

        // The button's direct parent must be the LinearLayout that holds textSelectedOptions2 and
        // textPercentSelection2, or the lookups below return null.
        LinearLayout linearLayout = ((LinearLayout)button.getParent());

        TextView textSelectedOpt2Update = linearLayout.findViewById(R.id.textSelectedOptions2);
        textSelectedOpt2Update.setText(""+selecteds);

        // Worked example: 3 of 8 options checked gives 37.5, which "%.0f" shows as "38 %". With an
        // empty list this is 0/0.0, which is NaN rather than an exception, and it prints as "NaN
        // %".
        double selection = (double)(selecteds*100)/((double)listAllowOptions.size());
        TextView textViewPercentUpdate = linearLayout.findViewById(R.id.textPercentSelection2);
        textViewPercentUpdate.setText(String.format("%.0f",selection)+" %");
    }




    @Override
    public void addString(NtFormStringResponse stringResponse, Boolean fromConstructor, Boolean init
            , Boolean highlight) {


        LinearLayout spinnerLayout = ((LinearLayout)LinearLayout.inflate(getActivity(),R.layout.f_string, null));
        // When the string id is 27, the default layout inflated above is replaced by the document
        // input layout, and the text field is not filled.
        if (stringResponse.getString_id() == 27){
            try {
                spinnerLayout = ((LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_document_input27, null));
                TextView label = spinnerLayout.findViewWithTag("label");
                label.setText(stringResponse.getString_titulo());



                if (stringResponse.getExtraData() != null){
                    Map<String, String> extraData = stringResponse.getExtraData();

                    String extension = extraData.get("extension");
                    String ridEncoded = extraData.get("ridEncoded");

                    // A file preview is built only when the extension, ridEncoded and the input
                    // text id are all present. The extension picks the image or document preview.
                    if ( (extension != null) && (ridEncoded != null) && (stringResponse.getNtInputTextId() != null) ){
                        if (Utiles.isImageFile(extension)){
                            buildImageLayoutForFileInput((LinearLayout) spinnerLayout, ridEncoded, stringResponse.getNtInputTextId() );
                        }else{
                            buildDocumentLayoutForFileInput((LinearLayout) spinnerLayout,ridEncoded, stringResponse.getNtInputTextId(), extension);
                        }
                    }

                }

            }catch (Exception ex){ ex.printStackTrace(); }

        }else {
            TextView label = spinnerLayout.findViewWithTag("label");
            TextView texto = spinnerLayout.findViewWithTag("texto");

            label.setText(stringResponse.getString_titulo());
            texto.setText(stringResponse.getString_texto());
            // As with choices, the text is made non-clickable during init or when user interaction
            // is explicitly false. A null flag leaves it clickable.
            if(init || ((stringResponse.getStringUserInteraction() != null) && (!stringResponse.getStringUserInteraction()) )) {
                texto.setClickable(false);
            }
        }
        spinnerLayout.setTag(stringResponse);

        if (stringResponse.getDependencia() != null) {
            //child by default hide
            spinnerLayout.setVisibility(View.GONE);
        }else{
            if(stringResponse.getDependenciaNumPadres()>0)
            {
                //child by default hide
                spinnerLayout.setVisibility(View.GONE);
            }
        }

        View viewTask = spinnerLayout.findViewWithTag("new_task");

        if (settings.hasPermissionToTaskFuncionality() && fromConstructor) {
            viewTask.setVisibility(View.VISIBLE);
            viewTask.setTag(new String[]{"nt_string", stringResponse.getString_id() + ""});
        }


        //mostrar label de respondido
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        if( stringResponse.getStringIndicator() != null && stringResponse.getStringIndicator())
        {
            responseLabel.setVisibility(View.VISIBLE);
            responseLabel.setText(stringResponse.getStringIndicatorText());
            spinnerLayout.setPadding(45, 0, 45, 45);
        }else
            {
                responseLabel.setVisibility(View.GONE);
            }




        if (highlight)
            spinnerLayout.setBackgroundColor(Color.LTGRAY);
        formItemList.addView(spinnerLayout);
    }



    @Override
    public void addTextoControlHorario(String stringResponse) {
        // This element gets no tag, no dependency hiding and no highlight, so it is always shown.
        LinearLayout spinnerLayout = ((LinearLayout)LinearLayout.inflate(getActivity(),R.layout.f_string, null));
        TextView label = spinnerLayout.findViewWithTag("label");
        TextView texto = spinnerLayout.findViewWithTag("texto");

        label.setText("");
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        label.setVisibility(View.INVISIBLE);
        texto.setText(stringResponse);
        // NO MANEJAMOS EL LABEL DE RESPONDIDO EN CONTROL HORARIO
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        responseLabel.setVisibility(View.GONE);

        formItemList.addView(spinnerLayout);
    }

}
