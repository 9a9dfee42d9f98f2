/*
 * Wraps the ChoiceResume entries under the property ntListChoiceOptionResume. The list stays null
 * when the input omits it, so callers must check before iterating.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement
public class NtChoiceResume {

    private List<ChoiceResume> ntListChoiceOptionResume;

    public List<ChoiceResume> getNtListChoiceOptionResume() {
        return ntListChoiceOptionResume;
    }

    public void setNtListChoiceOptionResume(List<ChoiceResume> ntListChoiceOptionResume) {
        this.ntListChoiceOptionResume = ntListChoiceOptionResume;
    }
}
