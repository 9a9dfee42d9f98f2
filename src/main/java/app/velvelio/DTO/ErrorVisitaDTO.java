package app.velvelio.DTO;

/**
 * A form of a visit that does not have the answers it needs: how many it needs (maximoConsulta),
 * its title and, when known, how many it has.
 */
public class ErrorVisitaDTO {

    private String maximoConsulta;
    private String nombreFormulario;
    private String numeroRespondido;

    public ErrorVisitaDTO(String maximoConsulta, String nombreFormulario) {
        this.maximoConsulta = maximoConsulta;
        this.nombreFormulario = nombreFormulario;
    }

    public ErrorVisitaDTO(String maximoConsulta, String nombreFormulario, String numeroRespondido) {
        this(maximoConsulta, nombreFormulario);
        this.numeroRespondido = numeroRespondido;
    }

    public String getMaximoConsulta() {
        return maximoConsulta;
    }

    public String getNombreFormulario() {
        return nombreFormulario;
    }

    public String getNumeroRespondido() {
        return numeroRespondido;
    }
}
