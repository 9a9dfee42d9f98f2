package app.velvelio.entities.database;

/**
 * Row of table usuario: the logged-in user's name and type. userType "5" opens the side menu.
 */
public class Usuario extends BaseEntity {

    protected Integer id;
    protected String name;
    protected String lastname;
    protected String userType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
