package app.velvelio.helpers;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import app.velvelio.Formulario;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import java.util.ArrayList;

/**
 * Fills form choice responses from the option views built for them. The Formulario reference is
 * refreshed at each validation call.
 */
public class FormConstructorClass  implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface{
    Formulario formPrincipal;

    /*
     * Collects the options of a choice from the child views of the layout and stores the joined
     * option ids, date and location back on the response. Returns null for a required choice
     * with no answer when the choice is set to send its response.
     */
    @Override
    public ArrayList<NtFormChoiceOptionResponse> validateChoiceAll(LinearLayout parent,NtFormChoiceResponse formChoiceResponse){
        // The host activity is read again on every call and must be a Formulario, or the cast
        // throws. It is only consulted for visitaAutoseleccion in the plain checkbox and radio
        // branches.
        formPrincipal=(Formulario)getActivity();
        formChoiceResponse.getValue();
        ArrayList<NtFormChoiceOptionResponse> choiceOption=new ArrayList<>();
        String rString="";
        String fecha="";
        String geo="";
        // A positive value takes the required branch. The required branch takes counter and
        // timestamp rows whatever their visibility, records date and location for plain options
        // too, and returns null when empty. The optional branch skips hidden rows and falls back
        // to the "sr*" option.
        if(formChoiceResponse.getObligatorio()>0){
            //Existen campos obligatorios
            int countChild=parent.getChildCount();
            AppCompatCheckBox cb1;
            boolean band=false;
            for(int i=0;i<countChild;i++){
                View view1=parent.getChildAt(i);
                // Counter mode wins when both the counter and timestamp flags are set; a null flag
                // counts as false.
                if(formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter()){
                    //Si es opcions en varios espacios con counter
                    if(view1 instanceof LinearLayout){
                        LinearLayout linearLayout=(LinearLayout)view1;
                        int countChild2=linearLayout.getChildCount();
                        for(int a=0;a<countChild2;a++){
                            View view2=linearLayout.getChildAt(a);
                            // The check state is not read here or in the other branches. Each
                            // checkbox or radio button that passes the mode and visibility tests
                            // adds its option.
                            if(view2 instanceof AppCompatCheckBox){
                                // The counter text is looked up from the row's parent, which is
                                // the layout passed in. So every row reads the same "contador"
                                // view, and all options in one call get the same date and time.
                                // The layout must contain a view with that tag, or the cast of the
                                // lookup result fails.
                                String horaFecha=((TextView)((LinearLayout)view1.getParent()).findViewWithTag("contador")).getText().toString();
                                // In counter and timestamp modes the option data is the tag of the
                                // row layout, of type NtFormChoiceOptionUserResponse. In the plain
                                // branches it is the tag of the checkbox or radio button itself,
                                // of type NtFormChoiceOptionResponse. A view tagged with the other
                                // type fails the cast.
                                NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view2;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(horaFecha);
                                // Location comes from the row's own data, not from the counter
                                // view.
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getNombre());
                                tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                choiceOption.add(tmp);
                                // The choice's date is set from the shared counter text, but only
                                // for options whose own date is non-empty. Date and location keep
                                // the last non-empty value seen, so with several rows the last one
                                // in layout order decides.
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=horaFecha;
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                // Ids are joined with commas in child order; the flag only marks
                                // that the first id has been written. For ids 4, 7 and 9 the value
                                // is "4,7,9", and with no options it stays "".
                                if(band){
                                    rString+=","+userResponse.getChoice_option_id();
                                }else{
                                    rString+=""+userResponse.getChoice_option_id();
                                    band=true;
                                }
                            }
                        }
                    }
                }else{
                    //Si es times
                    if(formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp()){
                        if(view1 instanceof LinearLayout){
                            LinearLayout linearLayout=(LinearLayout)view1;
                            int countChild2=linearLayout.getChildCount();
                            for(int a=0;a<countChild2;a++){
                                View view2=linearLayout.getChildAt(a);
                                if(view2 instanceof AppCompatCheckBox){
                                    NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    // In timestamp mode each option keeps its own date, unlike
                                    // counter mode where the shared counter text is used for every
                                    // option.
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getNombre());
                                    tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+userResponse.getChoice_option_id();
                                    }else{
                                        rString+=""+userResponse.getChoice_option_id();
                                        band=true;
                                    }
                                }
                            }
                        }
                    }else{
                        //Otro
                        if(view1 instanceof AppCompatCheckBox){
                            // With visitaAutoseleccion every option is taken, hidden ones
                            // included; otherwise only views that are VISIBLE count. The same rule
                            // applies to the radio buttons below.
                            if(formPrincipal.visitaAutoseleccion){
                                NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view1;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(userResponse.getFechaHora());
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                tmp.setChoice_id(userResponse.getChoice_id());
                                choiceOption.add(tmp);
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=userResponse.getFechaHora();
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                if(band){
                                    rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                }else{
                                    rString+=String.valueOf(userResponse.getChoice_option_id());
                                    band=true;
                                }
                            }else{
                                if(view1.getVisibility()==View.VISIBLE){
                                    NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view1;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                    tmp.setChoice_id(userResponse.getChoice_id());
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                    }else{
                                        rString+=String.valueOf(userResponse.getChoice_option_id());
                                        band=true;
                                    }
                                }
                            }
                        }else{
                            // Radio options are read from each AppCompatRadioButton inside the
                            // group; other children of the group are skipped.
                            if(view1 instanceof RadioGroup){
                                RadioGroup group=(RadioGroup)view1;
                                AppCompatRadioButton checkBox;
                                int countChild2=group.getChildCount();
                                for(int j=0;j<countChild2;j++){
                                    View view2=group.getChildAt(j);
                                    if(view2 instanceof AppCompatRadioButton){
                                        if(formPrincipal.visitaAutoseleccion){
                                            NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                            checkBox=(AppCompatRadioButton)view2;
                                            NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                            tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                            tmp.setChoice_option_resume_value(checkBox.getText().toString());
                                            tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                            tmp.setFechaHora(userResponse.getFechaHora());
                                            tmp.setGeo(userResponse.getGeo());
                                            tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                            tmp.setChoice_id(userResponse.getChoice_id());
                                            choiceOption.add(tmp);
                                            if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                                fecha=userResponse.getFechaHora();
                                            }
                                            if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                                geo=userResponse.getGeo();
                                            }
                                            if(band){
                                                rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                            }else{
                                                rString+=String.valueOf(userResponse.getChoice_option_id());
                                                band=true;
                                            }
                                        }else{
                                            if(view2.getVisibility()==View.VISIBLE){
                                                NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                                checkBox=(AppCompatRadioButton)view2;
                                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                                tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                                tmp.setChoice_option_resume_value(checkBox.getText().toString());
                                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                                tmp.setFechaHora(userResponse.getFechaHora());
                                                tmp.setGeo(userResponse.getGeo());
                                                tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                                tmp.setChoice_id(userResponse.getChoice_id());
                                                choiceOption.add(tmp);
                                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                                    fecha=userResponse.getFechaHora();
                                                }
                                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                                    geo=userResponse.getGeo();
                                                }
                                                if(band){
                                                    rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                                }else{
                                                    rString+=String.valueOf(userResponse.getChoice_option_id());
                                                    band=true;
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
            // These three fields are always overwritten, with empty strings when nothing was
            // collected. This happens before the null return below, so a previous answer is
            // cleared even when a required choice comes back empty.
            formChoiceResponse.setFechaHora(fecha);
            formChoiceResponse.setLatLong(geo);
            formChoiceResponse.setValue(rString);
            if((formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp())||
                    (formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter())){
                choiceOption.isEmpty();
            }

            // A null result, not an empty list, tells the caller that a required choice has no
            // answer. This only happens when the choice is set to send its response; otherwise the
            // empty list is returned.
            if(rString.length()==0&&formChoiceResponse.getChoiceSendResponse()){
                return null;
            }
        }else{
            //No existen campos obligatorios
            int countChild=parent.getChildCount();
            AppCompatCheckBox cb1;
            boolean band=false;
            for(int i=0;i<countChild;i++){
                View view1=parent.getChildAt(i);
                if(formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter()){
                    //Si es opcions en varios espacios con geo counter
                    if(view1 instanceof LinearLayout){
                        LinearLayout linearLayout=(LinearLayout)view1;
                        int countChild2=linearLayout.getChildCount();
                        for(int a=0;a<countChild2;a++){
                            View view2=linearLayout.getChildAt(a);
                            // Unlike the required branch, hidden rows are skipped here. Visibility
                            // is read from the row layout, not from the checkbox.
                            if(view2 instanceof AppCompatCheckBox&&view1.getVisibility()==View.VISIBLE){
                                String horaFecha=((TextView)((LinearLayout)view1.getParent()).findViewWithTag("contador")).getText().toString();
                                NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view2;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(horaFecha);
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getNombre());
                                tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                choiceOption.add(tmp);
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=horaFecha;
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                if(band){
                                    rString+=","+userResponse.getChoice_option_id();
                                }else{
                                    rString+=""+userResponse.getChoice_option_id();
                                    band=true;
                                }
                            }
                        }
                    }
                }else{
                    //Si es times
                    if(formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp()){
                        if(view1 instanceof LinearLayout){
                            LinearLayout linearLayout=(LinearLayout)view1;
                            int countChild2=linearLayout.getChildCount();
                            for(int a=0;a<countChild2;a++){
                                View view2=linearLayout.getChildAt(a);
                                // Same visibility rule as counter mode: a hidden row adds nothing
                                // to the value, the list, the date or the location.
                                if(view2 instanceof AppCompatCheckBox&&view1.getVisibility()==View.VISIBLE){
                                    NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getNombre());
                                    tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+userResponse.getChoice_option_id();
                                    }else{
                                        rString+=""+userResponse.getChoice_option_id();
                                        band=true;
                                    }
                                }
                            }
                        }
                    }
                }
                // In the optional branch this check is not chained to the counter and timestamp
                // checks, so it runs for every child in every mode. A direct checkbox or radio
                // group child is collected even when the choice uses counter or timestamp rows.
                if(view1 instanceof AppCompatCheckBox){
                    if(formPrincipal.visitaAutoseleccion){
                        NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                        cb1=(AppCompatCheckBox)view1;
                        NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                        tmp.setChoice_option_id(userResponse.getChoice_option_id());
                        tmp.setChoice_option_resume_value(cb1.getText().toString());
                        tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                        tmp.setFechaHora(userResponse.getFechaHora());
                        tmp.setGeo(userResponse.getGeo());
                        tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                        tmp.setChoice_id(userResponse.getChoice_id());
                        choiceOption.add(tmp);
                        // In the optional branch, plain checkboxes and radio buttons never update
                        // the date or location. Those two fields are filled only from counter or
                        // timestamp rows and stay empty otherwise.
                        if(band){
                            rString+=","+String.valueOf(userResponse.getChoice_option_id());
                        }else{
                            rString+=String.valueOf(userResponse.getChoice_option_id());
                            band=true;
                        }
                    }else{
                        if(view1.getVisibility()==View.VISIBLE){
                            NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                            cb1=(AppCompatCheckBox)view1;
                            NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                            tmp.setChoice_option_id(userResponse.getChoice_option_id());
                            tmp.setChoice_option_resume_value(cb1.getText().toString());
                            tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                            tmp.setFechaHora(userResponse.getFechaHora());
                            tmp.setGeo(userResponse.getGeo());
                            tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                            tmp.setChoice_id(userResponse.getChoice_id());
                            choiceOption.add(tmp);

                            if(band){
                                rString+=","+String.valueOf(userResponse.getChoice_option_id());
                            }else{
                                rString+=String.valueOf(userResponse.getChoice_option_id());
                                band=true;
                            }
                        }
                    }
                }else{
                    if(view1 instanceof RadioGroup){
                        RadioGroup group=(RadioGroup)view1;
                        AppCompatRadioButton checkBox;
                        int countChild2=group.getChildCount();
                        for(int j=0;j<countChild2;j++){
                            View view2=group.getChildAt(j);
                            if(view2 instanceof AppCompatRadioButton){
                                if(formPrincipal.visitaAutoseleccion){
                                    NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                    checkBox=(AppCompatRadioButton)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                    tmp.setChoice_option_resume_value(checkBox.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                    tmp.setChoice_id(userResponse.getChoice_id());
                                    choiceOption.add(tmp);

                                    if(band){
                                        rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                    }else{
                                        rString+=String.valueOf(userResponse.getChoice_option_id());
                                        band=true;
                                    }
                                }else{
                                    if(view2.getVisibility()==View.VISIBLE){
                                        NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                        checkBox=(AppCompatRadioButton)view2;
                                        NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                        tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                        tmp.setChoice_option_resume_value(checkBox.getText().toString());
                                        tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                        tmp.setFechaHora(userResponse.getFechaHora());
                                        tmp.setGeo(userResponse.getGeo());
                                        tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                        tmp.setChoice_id(userResponse.getChoice_id());
                                        choiceOption.add(tmp);
                                        if(band){
                                            rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                        }else{
                                            rString+=String.valueOf(userResponse.getChoice_option_id());
                                            band=true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            formChoiceResponse.setFechaHora(fecha);
            formChoiceResponse.setLatLong(geo);
            formChoiceResponse.setValue(rString);
            if((formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp())||
                    (formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter())){
                choiceOption.isEmpty();
            }
            // The fallback runs only for a choice set to send its response; otherwise the empty
            // value is kept.
            if(rString.length()==0&&formChoiceResponse.getChoiceSendResponse()){
                // with no answer, the value becomes the id of the "sr*" option if there is one
                for(NtFormChoiceOptionResponse optionElem:formChoiceResponse.getChoice_option()){
                    // The title comparison ignores case, so "SR*" also matches, and the first
                    // match wins. Only the value changes: the returned list stays empty and date
                    // and location stay empty.
                    if(optionElem.getChoice_option_titulo().toLowerCase().equals("sr*")){
                        formChoiceResponse.setValue(""+optionElem.getChoice_option_id());
                        break;
                    }
                }
            }
        }
        // In the optional branch this is never null, but it may be empty. It holds one entry per
        // collected view, in layout order.
        return choiceOption;
    }
}
