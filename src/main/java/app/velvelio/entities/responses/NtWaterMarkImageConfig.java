package app.velvelio.entities.responses;

import java.util.List;

/**
 * Watermark drawn on the form's images: the element ids whose answers are written, the text
 * colour ("#rrggbb"), the size ("small", "medium" or "large") and whether the user is added.
 */
public class NtWaterMarkImageConfig {

    private List<String> inputs;
    private List<String> listas;
    private List<String> choiceSeleccionUnica;
    private String colorHex;
    private String size;
    private boolean addUser;

    public List<String> getInputs() {
        return inputs;
    }

    public List<String> getListas() {
        return listas;
    }

    public List<String> getChoiceSeleccionUnica() {
        return choiceSeleccionUnica;
    }

    public String getColorHex() {
        return colorHex;
    }

    public String getSize() {
        return size;
    }

    public boolean isAddUser() {
        return addUser;
    }
}
