package app.velvelio.helpers;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.velvelio.R;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.views.ErrorTextView;

/**
 * Builds one input row per form field from its numeric type code. Each row is inflated without a
 * parent, so the caller must attach it. Every case looks its views up by tag
 * "input"/"image"/"images" or by id, so the layouts must keep those tags and ids.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    /**
     * This is read only while a row is being built. Rows already returned keep the state they were
     * built with when this flag changes.
     */
    private boolean reviewMode = false;

    /**
     * Returns a new row for the field's type. preview is unboxed by the if checks, so passing null
     * throws NullPointerException. Type codes without a case fall through to the plain text
     * layout.
     */
    public LinearLayout getInputLayout(final NtFormInputResponse input, Boolean preview) {

        int tipoInput = input.getInput_tipo();

        LinearLayout finalInputRow;

        switch (tipoInput) {
            // Tipos numéricos
            case 2:
            case 18:
                // A null or empty pin selects the plain numeric layout. Any other value selects
                // the _pass layout.
                if(input.getInputPin() != null && !input.getInputPin().equals("")){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_numeric_pass, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_numeric, null);
                }
                if(preview){
                    EditText editTextNumericPass = finalInputRow.findViewWithTag("input");
                    editTextNumericPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextNumericPass = finalInputRow.findViewWithTag("input");
                    editTextNumericPass.setFocusable(false);
                    editTextNumericPass.setClickable(false);
                    editTextNumericPass.setLongClickable(false);
                    editTextNumericPass.setInputType(InputType.TYPE_NULL);
                }
                break;
            case 0:
                // The same pin rule as the numeric case, here choosing between the text layouts.
                if(input.getInputPin() != null && !input.getInputPin().equals("")){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto_pass, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto, null);
                }
                if(preview){
                    EditText editTextTextPass = finalInputRow.findViewWithTag("input");
                    editTextTextPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextTextPass = finalInputRow.findViewWithTag("input");
                    editTextTextPass.setFocusable(false);
                    editTextTextPass.setClickable(false);
                    editTextTextPass.setLongClickable(false);
                    editTextTextPass.setInputType(InputType.TYPE_NULL);
                }
                break;
            case 12:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_barcode, null);
                // The QR check is wired up only when the list is non-empty, so the watcher never
                // loops over an empty list. TYPE_NULL blocks keyboard typing, so the value comes
                // from the scan button.
                if( input.getQrCiUrlList()!=null && input.getQrCiUrlList().size()>0){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    addTextChangedListenerQRCI(editTextBarcode, finalInputRow, input);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(true);
                }
                // This runs after the enable above, so preview always leaves the scan button
                // disabled, even when a QR list is present.
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode.setEnabled(false);
                    buttonScanBarcode.setClickable(false);
                }
                break;
            case 4:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_fecha, null);
                if(preview){
                    TextView textViewClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar DatePicker completamente
                if(reviewMode){
                    TextView textViewClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewClickeable.setClickable(false);
                    // setEnabled(false) is what stops the picker. Clickable alone would not be
                    // enough if a listener re-enables clicks.
                    textViewClickeable.setEnabled(false); // Evitar que se abra el DatePicker
                    textViewClickeable.setFocusable(false);
                }
                break;
            case 5:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_time, null);
                if(preview){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar TimePicker completamente
                if(reviewMode){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                    textViewTimeClickeable.setEnabled(false); // Evitar que se abra el TimePicker
                    textViewTimeClickeable.setFocusable(false);
                }
                break;
            case 6:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_datetime, null);
                if(preview){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar DateTimePicker completamente
                if(reviewMode){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                    textViewTimeClickeable.setEnabled(false); // Evitar que se abra el DateTimePicker
                    textViewTimeClickeable.setFocusable(false);
                }
                break;
            case 9:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_rut, null);
                if(preview){
                    EditText editTextRut = finalInputRow.findViewWithTag("input");
                    editTextRut.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    // Unlike the text and numeric cases, review here disables the field instead of
                    // setting TYPE_NULL, so it also renders in the disabled style.
                    EditText editTextRut = finalInputRow.findViewWithTag("input");
                    editTextRut.setFocusable(false);
                    editTextRut.setClickable(false);
                    editTextRut.setEnabled(false);
                }
                break;
            case 7:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_mail, null);
                if(preview){
                    EditText editTextEmail = finalInputRow.findViewWithTag("input");
                    editTextEmail.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextEmail = finalInputRow.findViewWithTag("input");
                    editTextEmail.setFocusable(false);
                    editTextEmail.setClickable(false);
                    editTextEmail.setEnabled(false);
                }
                break;
            case 8:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_url, null);
                if(preview){
                    EditText editTextUrl = finalInputRow.findViewWithTag("input");
                    editTextUrl.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextUrl = finalInputRow.findViewWithTag("input");
                    editTextUrl.setFocusable(false);
                    editTextUrl.setClickable(false);
                    editTextUrl.setEnabled(false);
                }
                break;
            case 3:
                // A flag value of exactly 1 selects the layout with two buttons,
                // buttonTakePictureInterna and buttonTakePicture2. Any other value uses the layout
                // where only buttonTakePicture2 is looked up.
                if (input.getInputImageFromGallery() == 1){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_imagen_interna, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_imagen, null);
                }
                if(preview){
                    if (input.getInputImageFromGallery() == 1){
                        Button buttonTakePicture = finalInputRow.findViewById(R.id.buttonTakePictureInterna);
                        buttonTakePicture.setEnabled(false);
                        Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        buttonGallery.setEnabled(false);

                    }else{
                        // The else-branch layout may lack buttonTakePicture2, so the lookup is
                        // null-checked before disabling.
                        if(finalInputRow!=null){
                            Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePicture2);
                            if(buttonGallery!=null){
                                final Button finalButtonGallery = buttonGallery;
                                finalButtonGallery.setEnabled(false);
                            }
                        }

                    }
                }
                // Aplicar modo revisión: botones deshabilitados e imagen no cliqueable
                if(reviewMode){
                    // The review lookups are null-checked, so a layout without one of these
                    // buttons or without an "image" view is skipped instead of failing.
                    if (input.getInputImageFromGallery() == 1){
                        Button buttonTakePicture = finalInputRow.findViewById(R.id.buttonTakePictureInterna);
                        Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        if(buttonTakePicture != null){
                            buttonTakePicture.setEnabled(false);
                        }
                        if(buttonGallery != null){
                            buttonGallery.setEnabled(false);
                        }
                        ImageView imageView = finalInputRow.findViewWithTag("image");
                        if(imageView != null){
                            imageView.setClickable(false);
                        }
                    }else{
                        Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        if(buttonGallery != null){
                            buttonGallery.setEnabled(false);
                        }
                        ImageView imageView = finalInputRow.findViewWithTag("image");
                        if(imageView != null){
                            imageView.setClickable(false);
                        }
                    }
                }
                break;
            case 10:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_firma, null);
                if(preview){
                    Button buttonTakePicture = finalInputRow.findViewById(R.id.buttonCaptureSignature);
                    buttonTakePicture.setEnabled(false);
                }
                // Aplicar modo revisión: botón y imagen no clicable
                if(reviewMode){
                    Button buttonCaptureSignature = finalInputRow.findViewById(R.id.buttonCaptureSignature);
                    buttonCaptureSignature.setEnabled(false);
                    buttonCaptureSignature.setClickable(false);
                    ImageView imageView = finalInputRow.findViewWithTag("image");
                    if(imageView != null){
                        imageView.setClickable(false);
                    }
                }
                break;
            case 26:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_url_app, null);
                if(preview){
                    if(finalInputRow!=null){
                        Button button = finalInputRow.findViewById(R.id.buttonUrlApp);
                        if(button!=null){
                            final Button finalButtonGallery = button;
                            finalButtonGallery.setEnabled(false);
                        }
                    }
                }
                break;
            case 13:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_decimal_no_format, null);
                EditText editTextDecimal = finalInputRow.findViewWithTag("input");
                editTextDecimal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                    // Only one decimal comma is allowed. Once the text holds a comma, the key
                    // listener accepts digits only; otherwise it also accepts ','. The listener is
                    // replaced on every edit, so deleting the comma lets the user type one again.
                    // findViewWithTag returns the view itself when its own tag matches, so this
                    // reaches editTextDecimal.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Solo se permite una coma decimal
                        if(editable.toString().contains(",")){
                            ((EditText) editTextDecimal.findViewWithTag("input")).setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                        }else{
                            ((EditText) editTextDecimal.findViewWithTag("input")).setKeyListener(DigitsKeyListener.getInstance("0123456789,"));
                        }

                        if(editable.toString() != null){
                            // split drops trailing empty strings. "12," gives 1 part and "1,5"
                            // gives 2, both kept. "1,2,3" gives 3 parts, so the field is cleared.
                            // This catches pasted text that gets past the key listener.
                            if( editable.toString().split(",").length>2){
                                editTextDecimal.setText("");
                            }
                            // A leading comma, as in ",5", is rejected as well. setText("") runs
                            // this watcher again with empty text, which passes both checks and
                            // restores the listener that allows a comma.
                            if( editable.toString().startsWith(",")){
                                editTextDecimal.setText("");
                            }
                        }
                    }
                });

                if(preview){
                    EditText editTextDecimalPass = finalInputRow.findViewWithTag("input");
                    editTextDecimalPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextDecimalPass = finalInputRow.findViewWithTag("input");
                    editTextDecimalPass.setFocusable(false);
                    editTextDecimalPass.setClickable(false);
                    editTextDecimalPass.setLongClickable(false);
                    editTextDecimalPass.setInputType(InputType.TYPE_NULL);
                }

                break;
            case 30:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_reconocimiento_objeto_imagen, null);
                if(preview && finalInputRow!=null && finalInputRow.findViewById(R.id.buttonTakePicture2) !=null){
                    Button button = finalInputRow.findViewById(R.id.buttonTakePicture2);
                    button.setEnabled(false);
                }
                
                // Aplicar modo revisión: deshabilitar todos los botones e imágenes
                if(reviewMode && finalInputRow != null){
                    Button buttonTakePicture = finalInputRow.findViewById(R.id.buttonTakePicture2);
                    if(buttonTakePicture != null){
                        buttonTakePicture.setEnabled(false);
                        buttonTakePicture.setClickable(false);
                    }
                    
                    // Deshabilitar todas las imágenes en el LinearLayout de imágenes
                    LinearLayout layoutImages = finalInputRow.findViewWithTag("images");
                    if(layoutImages != null){
                        // Only direct ImageView children of the "images" container present at
                        // build time are locked. This runs once, so images added to the container
                        // later keep their click handlers.
                        for(int i = 0; i < layoutImages.getChildCount(); i++){
                            View child = layoutImages.getChildAt(i);
                            if(child instanceof ImageView){
                                child.setClickable(false);
                                child.setLongClickable(false);
                            }
                        }
                    }
                }
                break;
            case 28:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_pdf417, null);
                // The scan button is enabled only when PDF417 tags are configured. Preview and
                // review run afterwards and can still disable it.
                if( input.getTagsPDF417()!=null && input.getTagsPDF417().size()>0){
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(true);
                }
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode.setEnabled(false);
                    buttonScanBarcode.setClickable(false);
                }

                break;
            case 29:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_matricula, null);
                // This button is enabled unconditionally here, unlike barcode and PDF417, which
                // depend on a configured list. The preview and review blocks below disable it
                // again.
                Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                buttonScanBarcode.setEnabled(true);
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode2 = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode2.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode2 = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode2.setEnabled(false);
                    buttonScanBarcode2.setClickable(false);
                }
                break;
            // Fallback for unknown type codes. In review mode it is disabled like the RUT, mail
            // and URL fields.
            default:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto, null);
                if(preview){
                    EditText editTextDefault = finalInputRow.findViewWithTag("input");
                    editTextDefault.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextDefault = finalInputRow.findViewWithTag("input");
                    editTextDefault.setFocusable(false);
                    editTextDefault.setClickable(false);
                    editTextDefault.setEnabled(false);
                }
                break;
        }


        return  finalInputRow;
    }

    /**
     * Rejects scanned text that doesn't contain any configured entry, and shows an error under the
     * row. It expects a non-null getQrCiUrlList(); the only caller here passes it only when the
     * list is non-empty.
     */
    public void addTextChangedListenerQRCI(final EditText editText, final LinearLayout finalInputRow, NtFormInputResponse input){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString() != null && !editable.toString().isEmpty()){
                    //Verficar si el QR es de los validos
                    boolean isValid = false;

                    for(String qrCI : input.getQrCiUrlList()){
                        if(editable.toString().contains(qrCI)){
                            isValid = true;
                        }
                    }

                    if(!isValid){
                        // Clearing runs this watcher again with empty text. The isEmpty check
                        // skips that pass, so it doesn't loop.
                        editText.getText().clear();

                        ErrorTextView errorTextView = new ErrorTextView(getActivity());
                        errorTextView.setText("El código escaneado no es válido para este tipo de documento");
                        errorTextView.setTag("error");
                        // Each rejected scan inserts a new view tagged "error" at index 1, right
                        // below the row's first child.
                        finalInputRow.addView(errorTextView, 1);
                    }
                }
            }
        });
    }
}
