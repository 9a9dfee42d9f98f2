package app.velvelio.entities.database;

/**
 * Row of table nt_location_package: a location package name and whether it is blocked.
 */
public class LocationPackage extends BaseEntity {

    protected Integer id;
    protected String nombre;
    protected Integer bloqueado;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setBloqueado(Integer bloqueado) {
        this.bloqueado = bloqueado;
    }
}
