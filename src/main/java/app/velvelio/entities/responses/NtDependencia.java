package app.velvelio.entities.responses;

/**
 * Names a form element that depends on another one: its id and the class name of its kind
 * (NtFormInputResponse, NtFormChoiceResponse, NtFormChoiceOptionResponse, NtFormListResponse,
 * NtFormStringResponse, NtFormImageResponse or NtFormConsultResponse).
 */
public class NtDependencia {

    private int elementoId;
    private String elementoNombre;

    public NtDependencia() {
    }

    public NtDependencia(String elementoNombre, int elementoId) {
        this.elementoNombre = elementoNombre;
        this.elementoId = elementoId;
    }

    public int getElementoId() {
        return elementoId;
    }

    public void setElementoId(int elementoId) {
        this.elementoId = elementoId;
    }

    public String getElementoNombre() {
        return elementoNombre;
    }

    public void setElementoNombre(String elementoNombre) {
        this.elementoNombre = elementoNombre;
    }
}
