package app.velvelio.entities.database;

/**
 * Row of table nt_package_name: a package name and whether it is blocked.
 */
public class PackageName extends BaseEntity {

    protected Integer id;
    protected String nombre;
    protected String bloqueado;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setBloqueado(String bloqueado) {
        this.bloqueado = bloqueado;
    }
}
