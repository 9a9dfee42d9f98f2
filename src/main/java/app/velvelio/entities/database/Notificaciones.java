package app.velvelio.entities.database;

/**
 * Row of table notificaciones: a form that has a pending notification.
 */
public class Notificaciones extends BaseEntity {

    protected Integer id;
    protected Integer form_id;

    /**
     * Used by Jackson when a backup is restored.
     */
    public Notificaciones() {
    }

    public Notificaciones(Integer id, Integer form_id) {
        this.id = id;
        this.form_id = form_id;
    }

    public Integer getForm_id() {
        return form_id;
    }

    public void setForm_id(Integer form_id) {
        this.form_id = form_id;
    }
}
