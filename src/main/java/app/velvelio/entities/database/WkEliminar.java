package app.velvelio.entities.database;

/**
 * Row of table wkeliminar: the token of a workflow form already answered, so its reminder is
 * dropped.
 */
public class WkEliminar extends BaseEntity {

    protected Integer id;
    protected String token;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
