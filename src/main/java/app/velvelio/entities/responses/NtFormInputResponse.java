/*
 * Holds one input field of a form as a plain data bean that Jackson can map to an XML root
 * element. The int constants define type codes that are not referenced inside the class, and
 * input_tipo defaults to 0, the TEXTO code. Among the field getters, only getInputSendResponse
 * changes what it returns, turning an unset flag into true.
 */
package app.velvelio.entities.responses;

import android.text.method.DigitsKeyListener;

import app.velvelio.helpers.MoneyTextWatcher;
import app.velvelio.helpers.NumberTextWatcher;
import app.velvelio.helpers.OnInputDecimalEditTextChange;
import app.velvelio.helpers.OnInputDecimalFormatEditTextChange;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;

@JacksonXmlRootElement
@SuppressWarnings("unused")
public class NtFormInputResponse extends NtFormObject {

    /**
     * The codes are not contiguous: 1, 11, 14, 16, 17, 21 and 23 have no constant here, so such a
     * value matches none of them.
     */
    public static final int FECHA = 4;
    public static final int HORA = 5;
    public static final int FECHA_HORA = 6;

    public static final int TEXTO = 0;
    public static final int NUMERO = 2;
    public static final int IMAGEN = 3;

    public static final int MAIL = 7;
    public static final int URL = 8;
    public static final int RUT = 9;
    public static final int FIRMA = 10;
    public static final int BARCODE = 12;

    /**
     * The formatted and unformatted number and money codes are separate values (18, 19, 13, 20 and
     * 15), so a check for one does not catch its sibling.
     */
    public static final int INTEGER_FORMAT = 18;
    public static final int DECIMAL_FORMAT = 19;

    public static final int DECIMAL_NO_FORMAT = 13;
    public static final int MONEY_NO_FORMAT = 20;
    public static final int MONEY_FORMAT = 15;

    public static final int CONTADOR_GRUPO_FORMULARIO = 24;
    public static final int VALIDADOR = 25;
    public static final int URL_APP = 26;

    public static final int IMAGEN_INTERNA = 22;
    public static final int CARGA_DE_ARCHIVOS = 27;
    public static final int PDF417 = 28;

    public static final int  MATRICULA = 29;

    public static final int  DETECCION_OBJETOS_IMAGENES = 30;


    /**
     * All int fields default to 0 when absent, so an unset input_tipo equals TEXTO and an unset
     * obligatorio equals 0.
     */
    private int input_id;
    private int obligatorio;
    private int input_tipo;
    private int input_posicion;
    private String input_etiqueta;
    /**
     * tipoLimite and valorLimite are stored as given, an int and a String, with no parsing or
     * range check here.
     */
    private int tipoLimite;
    private String valorLimite;
    private String inputPin;
    /**
     * obligatorio and obligatorioBoolean are independent fields, and setting one never updates the
     * other, so callers that read both must keep them in step.
     */
    private Boolean obligatorioBoolean;
    /**
     * These Boolean flags stay null until set, so unboxing them without a null check throws; only
     * inputSendResponse has a getter that supplies a default.
     */
    private Boolean inputReusableResponse;
    private Boolean inputHidden;
    private String inputValue;

    private Boolean inputUserInteraction;
    private Boolean inputSendResponse;
    private Boolean inputIndicator;
    private String inputIndicatorText;
    private String inputChoiceBarCodeIds;
    private String listResumenTitle; //Variable que tiene el title del list item
    private ArrayList<String> qrCiUrlList; // lista de la url de los codigos QR escaneados (RUT y Cedula de identidad)

    /**
     * Each entry is a String array kept as given, and the getter returns the same list, so edits
     * by a caller change this object.
     */
    private ArrayList<String[]> tagsPDF417;

    /**
     * This is an int, not a Boolean, so it defaults to 0 when absent.
     */
    private int inputImageFromGallery;

    /**
     * padresId and its count are set independently, and nothing here checks that the count agrees
     * with what padresId holds.
     */
    private String padresId;
    private int dependenciaNumPadres;
    private NtDependencia dependencia; //El objeto dependencia al cual pertenece

    /**
     * Unlike the image class, this class has no hijosId field, only the count.
     */
    private int dependenciaNumHijos;

    /**
     * configApp is kept as an opaque String and is never parsed in this class.
     */
    private String configApp;

    public NtFormInputResponse() {
    }

    public int getInputImageFromGallery() {
        return inputImageFromGallery;
    }

    public void setInputImageFromGallery(int inputImageFromGallery) {
        this.inputImageFromGallery = inputImageFromGallery;
    }

    /**
     * The list getters return the stored ArrayList itself, not a copy, so adding to it changes
     * this object; it is null until the setter runs.
     */
    public ArrayList<String> getQrCiUrlList() {
        return qrCiUrlList;
    }

    public void setQrCiUrlList(ArrayList<String> qrCiUrlList) {
        this.qrCiUrlList = qrCiUrlList;
    }

    public ArrayList<String[]> getTagsPDF417() {
        return tagsPDF417;
    }

    public void setTagsPDF417(ArrayList<String[]> tagsPDF417) {
        this.tagsPDF417 = tagsPDF417;
    }

    public String getConfigApp() {
        return configApp;
    }

    public void setConfigApp(String configApp) {
        this.configApp = configApp;
    }

    public String getListResumenTitle() {
        return listResumenTitle;
    }

    public void setListResumenTitle(String listResumenTitle) {
        this.listResumenTitle = listResumenTitle;
    }

    public String getInputChoiceBarCodeIds() {
        return inputChoiceBarCodeIds;
    }

    public void setInputChoiceBarCodeIds(String inputChoiceBarCodeIds) {
        this.inputChoiceBarCodeIds = inputChoiceBarCodeIds;
    }

    public int getDependenciaNumHijos() {
        return dependenciaNumHijos;
    }

    public void setDependenciaNumHijos(int dependenciaNumHijos) {
        this.dependenciaNumHijos = dependenciaNumHijos;
    }

    public String getPadresId() {
        return padresId;
    }

    public void setPadresId(String padresId) {
        this.padresId = padresId;
    }

    public int getDependenciaNumPadres() {
        return dependenciaNumPadres;
    }

    public void setDependenciaNumPadres(int dependenciaNumPadres) {
        this.dependenciaNumPadres = dependenciaNumPadres;
    }

    public NtDependencia getDependencia() {
        return dependencia;
    }

    public void setDependencia(NtDependencia dependencia) {
        this.dependencia = dependencia;
    }

    /**
     * NtFormInputUserResponse keeps input_id as a String, so copying this int into it needs a
     * conversion such as String.valueOf.
     */
    public int getInput_id() {
        return input_id;
    }

    public void setInput_id(int input_id) {
        this.input_id = input_id;
    }

    public String getInput_etiqueta() {
        return input_etiqueta;
    }

    public void setInput_etiqueta(String input_etiqueta) {
        this.input_etiqueta = input_etiqueta;
    }

    public int getInput_tipo() {
        return input_tipo;
    }

    public void setInput_tipo(int input_tipo) {
        this.input_tipo = input_tipo;
    }

    public int getInput_posicion() {
        return input_posicion;
    }

    public void setInput_posicion(int input_posicion) {
        this.input_posicion = input_posicion;
    }

    public int getObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(int obligatorio) {
        this.obligatorio = obligatorio;
    }

    public Boolean getObligatorioBoolean() {
        return obligatorioBoolean;
    }

    public void setObligatorioBoolean(Boolean obligatorioBoolean) {
        this.obligatorioBoolean = obligatorioBoolean;
    }

    public Boolean getInputReusableResponse() {
        return inputReusableResponse;
    }

    public void setInputReusableResponse(Boolean inputReusableResponse) {
        this.inputReusableResponse = inputReusableResponse;
    }

    public Boolean getInputHidden() {
        return inputHidden;
    }

    public void setInputHidden(Boolean inputHidden) {
        this.inputHidden = inputHidden;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public Boolean getInputUserInteraction() {
        return inputUserInteraction;
    }

    public void setInputUserInteraction(Boolean inputUserInteraction) {
        this.inputUserInteraction = inputUserInteraction;
    }

    public Boolean getInputSendResponse() {
        // A null flag, whether never set or set to null, reads as true, so this getter never
        // returns null and callers cannot tell an unset flag from an explicit true.
        if (inputSendResponse == null)
            return true;
        return inputSendResponse;
    }

    /**
     * Passing null here restores the default the getter reports, true.
     */
    public void setInputSendResponse(Boolean inputSendResponse) {
        this.inputSendResponse = inputSendResponse;
    }

    public Boolean getInputIndicator() {
        return inputIndicator;
    }

    public void setInputIndicator(Boolean inputIndicator) {
        this.inputIndicator = inputIndicator;
    }

    public String getInputIndicatorText() {
        return inputIndicatorText;
    }

    public void setInputIndicatorText(String inputIndicatorText) {
        this.inputIndicatorText = inputIndicatorText;
    }

    public int getTipoLimite() {
        return tipoLimite;
    }

    public void setTipoLimite(int tipoLimite) {
        this.tipoLimite = tipoLimite;
    }

    public String getValorLimite() {
        return valorLimite;
    }

    public void setValorLimite(String valorLimite) {
        this.valorLimite = valorLimite;
    }

    public String getInputPin() {
        return inputPin;
    }

    public void setInputPin(String inputPin) {
        this.inputPin = inputPin;
    }

    public void setKeyListener(DigitsKeyListener getInstance) {
    }

    public void setText(String text) {
    }

    public void addTextChangedListener(OnInputDecimalEditTextChange onInputDecimalEditTextChange) {
    }

    public void addTextChangedListener(OnInputDecimalFormatEditTextChange onInputDecimalFormatEditTextChange) {
    }

    public void addTextChangedListener(MoneyTextWatcher moneyTextWatcher) {
    }

    public void addTextChangedListener(NumberTextWatcher numberTextWatcher) {
    }

    public void removeTextChangedListener(OnInputDecimalEditTextChange onInputDecimalEditTextChange) {
    }

    public void removeTextChangedListener(OnInputDecimalFormatEditTextChange onInputDecimalFormatEditTextChange) {
    }

    public void removeTextChangedListener(NumberTextWatcher numberTextWatcher) {
    }

    public void removeTextChangedListener(MoneyTextWatcher moneyTextWatcher) {
    }

    public int getSelectionStart() {
        return 0;
    }

    public String getText() {
        return null;
    }

    public void setSelection(int selectionStart) {
    }
}
