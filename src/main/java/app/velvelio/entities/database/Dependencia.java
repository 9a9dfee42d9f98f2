/*
 * Holds one dependency record: its id, the internal form id and form token it belongs to, a padre
 * value with its tipo_padre, and six nt_ string fields under the HIJOS heading, each with plain
 * accessors.
 */
package app.velvelio.entities.database;

public class Dependencia extends BaseEntity
{
    /**
     * These fields are protected, so BaseEntity in the same package can read them by reflection,
     * and each field name becomes its ContentValues key.
     */
    protected Integer id;
    public Integer getId()
    {

        return id;

    }
    public void setId(Integer _value)
    {
        this.id = _value;
    }


    /**
     * Kept alongside token_form, so a record can carry both the numeric and the token form of its
     * reference.
     */
    protected Integer id_interno_form;
    public Integer getId_interno_form()
    {

        return id_interno_form;

    }
    public void setId_interno_form(Integer _value)
    {
        this.id_interno_form = _value;
    }

    protected String token_form;
    public String getToken_form()
    {

        return token_form;

    }
    public void setToken_form(String _value)
    {
        this.token_form = _value;
    }

    /**
     * tipo_padre and padre are boxed Integers; when either is null, parseToContentValues omits it
     * instead of writing zero.
     */
    protected Integer tipo_padre;
    public Integer getTipo_padre()
    {

        return tipo_padre;

    }
    public void setTipo_padre(Integer _value)
    {
        this.tipo_padre = _value;
    }

    protected Integer padre;
    public Integer getPadre()
    {

        return padre;

    }
    public void setPadre(Integer _value)
    {
        this.padre = _value;
    }



    //HIJOS
    protected String nt_input_text;
    public String getNt_input_text()
    {

        return nt_input_text;

    }
    public void setNt_input_text(String _value)
    {
        this.nt_input_text = _value;
    }

    /**
     * The nt_ fields are Strings, so parseToContentValues stores whatever text was set, unchanged,
     * through toString.
     */
    protected String nt_choice;
    public String getNt_choice()
    {

        return nt_choice;

    }
    public void setNt_choice(String _value)
    {
        this.nt_choice = _value;
    }

    protected String nt_image;
    public String getNt_image()
    {

        return nt_image;

    }
    public void setNt_image(String _value)
    {
        this.nt_image = _value;
    }

    protected String nt_lista;
    public String getNt_lista()
    {

        return nt_lista;

    }
    public void setNt_lista(String _value)
    {
        this.nt_lista = _value;
    }

    protected String nt_string;
    public String getNt_string()
    {

        return nt_string;

    }
    public void setNt_string(String _value)
    {
        this.nt_string = _value;
    }

    protected String nt_choice_option;
    public String getNt_choice_option()
    {

        return nt_choice_option;

    }
    public void setNt_choice_option(String _value)
    {
        this.nt_choice_option = _value;
    }
}
