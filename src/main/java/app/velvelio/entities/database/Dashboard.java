/*
 * Holds one dashboard record: an id plus its title, description, creator, dates, range, refresh
 * time and URL. All but the id are kept as strings, with simple accessors.
 */
package app.velvelio.entities.database;

public class Dashboard extends BaseEntity
{
    /**
     * These fields are protected, so BaseEntity can read them by reflection, using each field name
     * as its ContentValues key.
     */
    protected Integer dashboardId;
    protected String title;
    protected String description_dash;
    protected String creatorUserName;
    /**
     * createdAt is a String here, not a Date, so parseToContentValues passes it through toString
     * unchanged instead of reformatting it as UTC.
     */
    protected String createdAt;
    protected String dateOfAssignment;
    protected String dateRange;
    /**
     * refreshTime is text, not a number; callers that convert it must handle null or text that is
     * not a number.
     */
    protected String refreshTime;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    protected String url;


    public Integer getDashboardId()
    {
        return dashboardId;
    }

    public void setDashboardId(Integer dashboardId)
    {
        this.dashboardId = dashboardId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription_dash()
    {
        return description_dash;
    }

    public void setDescription_dash(String description_dash)
    {
        this.description_dash = description_dash;
    }

    public String getCreatorUserName()
    {
        return creatorUserName;
    }

    public void setCreatorUserName(String creatorUserName)
    {
        this.creatorUserName = creatorUserName;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public String getDateOfAssignment()
    {
        return dateOfAssignment;
    }

    public void setDateOfAssignment(String dateOfAssignment)
    {
        this.dateOfAssignment = dateOfAssignment;
    }

    public String getDateRange()
    {
        return dateRange;
    }

    public void setDateRange(String dateRange)
    {
        this.dateRange = dateRange;
    }

    public String getRefreshTime()
    {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime)
    {
        this.refreshTime = refreshTime;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
