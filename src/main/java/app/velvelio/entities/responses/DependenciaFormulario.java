package app.velvelio.entities.responses;

/**
 * One dependency row of a form: the comma-separated ids that depend on the parent p. h1 inputs,
 * h2 choices, h3 images, h4 lists, h5 strings, h6 choice options.
 */
public class DependenciaFormulario {

    private String h1;
    private String h2;
    private String h3;
    private String h4;
    private String h5;
    private String h6;
    private String p;

    public String getH1() {
        return h1;
    }

    public String getH2() {
        return h2;
    }

    public String getH3() {
        return h3;
    }

    public String getH4() {
        return h4;
    }

    public String getH5() {
        return h5;
    }

    public String getH6() {
        return h6;
    }

    public String getP() {
        return p;
    }
}
