/*
 * Holds one entry of the ntListChoiceOptionResume list in NtChoiceResume: four numeric ids and one
 * text value. Jackson reads and writes it under property names taken from the accessors. There is
 * no constructor beyond the implicit one, which Jackson uses before calling the setters.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class ChoiceResume {

    /**
     * The ids are boxed Integer rather than int, so an id absent from the input stays null instead
     * of becoming 0. Unboxing a null id into an int throws a NullPointerException.
     */
    private Integer ntListChoiceOptionResumeListaItemId;
    private Integer ntListChoiceOptionResumeNtChoiceId;
    private Integer ntListChoiceOptionResumeNtChoiceOptionId;
    private Integer ntListChoiceOptionResumeNtListId;
    private String ntListChoiceOptionResumeText;

    public Integer getNtListChoiceOptionResumeListaItemId() {
        return ntListChoiceOptionResumeListaItemId;
    }

    public void setNtListChoiceOptionResumeListaItemId(Integer ntListChoiceOptionResumeListaItemId) {
        this.ntListChoiceOptionResumeListaItemId = ntListChoiceOptionResumeListaItemId;
    }

    public Integer getNtListChoiceOptionResumeNtListId() {
        return ntListChoiceOptionResumeNtListId;
    }

    public void setNtListChoiceOptionResumeNtListId(Integer ntListChoiceOptionResumeNtListId) {
        this.ntListChoiceOptionResumeNtListId = ntListChoiceOptionResumeNtListId;
    }

    public Integer getNtListChoiceOptionResumeNtChoiceOptionId() {
        return ntListChoiceOptionResumeNtChoiceOptionId;
    }

    public void setNtListChoiceOptionResumeNtChoiceOptionId(Integer ntListChoiceOptionResumeNtChoiceOptionId) {
        this.ntListChoiceOptionResumeNtChoiceOptionId = ntListChoiceOptionResumeNtChoiceOptionId;
    }

    public Integer getNtListChoiceOptionResumeNtChoiceId() {
        return ntListChoiceOptionResumeNtChoiceId;
    }

    public void setNtListChoiceOptionResumeNtChoiceId(Integer ntListChoiceOptionResumeNtChoiceId) {
        this.ntListChoiceOptionResumeNtChoiceId = ntListChoiceOptionResumeNtChoiceId;
    }

    public String getNtListChoiceOptionResumeText() {
        return ntListChoiceOptionResumeText;
    }

    public void setNtListChoiceOptionResumeText(String ntListChoiceOptionResumeText) {
        this.ntListChoiceOptionResumeText = ntListChoiceOptionResumeText;
    }
}
