package app.velvelio.entities.database;

/**
 * Row of table nt_version_app: the result of the last version and session check. tipo 0 valid, 1
 * connection type not allowed, 2 outdated application, 3 not authorized; error is the message
 * shown.
 */
public class VersionApp extends BaseEntity {

    protected Integer id;
    protected String error;
    protected String version;
    protected Integer valido;
    protected Integer tipo;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setValido(Integer valido) {
        this.valido = valido;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }
}
