/*
 * Adds workflow details to whatever NtFormObject holds: a user, a date, a name, a last element
 * value and a time limit and date limit. It is a plain bean with private fields and direct
 * accessors, all strings except the last element.
 */
package app.velvelio.entities.responses;

public class NtFormWorkflowInfo extends NtFormObject {

    private String workflowUser;
    private String workflowDate;
    private String workflowName;
    /**
     * Boxed Integer, so an absent value stays null instead of becoming 0; code that unboxes it to
     * int must check for null first.
     */
    private Integer workflowLastElement;
    private String workflowLimitTime;
    private String workflowLimitDate;

    public String getWorkflowUser() {
        return workflowUser;
    }

    public void setWorkflowUser(String workflowUser) {
        this.workflowUser = workflowUser;
    }

    public String getWorkflowDate() {
        return workflowDate;
    }

    public void setWorkflowDate(String workflowDate) {
        this.workflowDate = workflowDate;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public Integer getWorkflowLastElement() {
        return workflowLastElement;
    }

    public void setWorkflowLastElement(Integer workflowLastElement) {
        this.workflowLastElement = workflowLastElement;
    }

    public String getWorkflowLimitTime() {
        return workflowLimitTime;
    }

    public void setWorkflowLimitTime(String workflowLimitTime) {
        this.workflowLimitTime = workflowLimitTime;
    }

    public String getWorkflowLimitDate() {
        return workflowLimitDate;
    }

    public void setWorkflowLimitDate(String workflowLimitDate) {
        this.workflowLimitDate = workflowLimitDate;
    }
}
