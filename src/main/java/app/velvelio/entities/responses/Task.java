package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A task as sent to the server in the task upload. All values are text: flags are "0"/"1" or
 * "true"/"false" as String.valueOf gives them, and dates are dd/MM/yyyy HH:mm:ss in UTC.
 * Jackson writes the fields themselves, so the wire keys are the field names.
 */
@JacksonXmlRootElement
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Task {

    private String taskId;
    private String task;
    private String tokenUser;
    private String tokenForm;
    private String type;
    private String completed;
    private String draft;
    private String locationReminder;
    private String elementId;
    private String elementType;
    private String formResponseId;
    private String dateReminder;
    private String dateCompleted;
    private String createdAt;
    private String formResponseCreatedAt;

    public Task() {
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    public void setTokenForm(String tokenForm) {
        this.tokenForm = tokenForm;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setLocationReminder(String locationReminder) {
        this.locationReminder = locationReminder;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public void setFormResponseId(String formResponseId) {
        this.formResponseId = formResponseId;
    }

    public void setDateReminder(String dateReminder) {
        this.dateReminder = dateReminder;
    }

    public void setDateCompleted(String dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFormResponseCreatedAt(String formResponseCreatedAt) {
        this.formResponseCreatedAt = formResponseCreatedAt;
    }
}
