/*
 * Holds one dashboard from a reply. It has no setters, so its values are filled only by
 * deserialization.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A dashboard assigned to the user. All values are kept as the server sends them.
 */
@JacksonXmlRootElement
public class Dashboard {

    private String title;
    private String description;
    private String creatorUserName;
    private String createdAt;
    private String dateOfAssignment;
    /**
     * Kept as raw text. Neither dateRange nor refreshTime is parsed into a date or a number here.
     */
    private String dateRange;
    private String refreshTime;
    /**
     * Returned as received. Nothing here checks that it is a well-formed URL.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDateOfAssignment() {
        return dateOfAssignment;
    }

    public String getDateRange() {
        return dateRange;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public String getUrl() {
        return url;
    }
}
