package app.velvelio.entities.responses;

import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * One option shown in the choice search dialog, tied to the radio button or check box of the form
 * that it stands for. Local only, never sent.
 */
public class NtSearchEngineChoiceObject {

    private String name;
    private boolean checked;
    private boolean checkBox;
    private CheckBox checkbox;
    private RadioButton radio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public CheckBox getCheckbox() {
        return checkbox;
    }

    public void setCheckbox(CheckBox checkbox) {
        this.checkbox = checkbox;
    }

    public RadioButton getRadio() {
        return radio;
    }

    public void setRadio(RadioButton radio) {
        this.radio = radio;
    }
}
