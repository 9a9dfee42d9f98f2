/*
 * Holds one campaign record: a numeric id, a name, five token strings, an XML string and a
 * creation Date, each behind a plain getter and setter.
 */
package app.velvelio.entities.database;

import java.util.Date;

public class Campaign extends BaseEntity
{
    /**
     * Declared as int rather than Integer, so an id that was never set reads as 0, not null.
     */
    private int id;
    public int getId(){return id;}
    public void setId(int id){
        this.id = id;
    }

    private String campaignName;
    public String getCampaignName(){return campaignName;}
    public void setCampaignName(String name){
        this.campaignName = name;
    }

    private String tokenUser;
    public String getTokenUser(){return tokenUser;}
    public void setTokenUser(String tokenUser){
        this.tokenUser = tokenUser;
    }

    private String tokenPlatform;
    public String getTokenPlatform(){return tokenPlatform;}
    public void setTokenPlatform(String tokenPlatform){
        this.tokenPlatform = tokenPlatform;
    }

    private String tokenCategory;
    public String getTokenCategory(){return tokenCategory;}
    public void setTokenCategory(String tokenCategory){
        this.tokenCategory = tokenCategory;
    }

    private String tokenService;
    public String getTokenService(){return tokenService;}
    public void setTokenService(String tokenService){
        this.tokenService = tokenService;
    }

    private String tokenForm;
    public String getTokenForm(){return tokenForm;}
    public void setTokenForm(String tokenForm){
        this.tokenForm = tokenForm;
    }

    /**
     * Holds the text as given; no parsing or checking of its content happens here.
     */
    private String XML;
    public String getXML(){return XML;}
    public void setXML(String XML){
        this.XML = XML;
    }

    /**
     * Date is the one field type that BaseEntity.parseToContentValues formats with
     * BaseSQLiteDAC.formatDateToUTC instead of toString.
     */
    private Date createdAt;
    public Date getCreatedAt() {
        return createdAt;
    }
    public  void setCreatedAt(Date _value){
        createdAt = _value;
    }

}
