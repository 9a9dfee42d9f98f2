/*
 * Holds one record linking a form token to list, list-item, choice and choice-option ids, plus a
 * text value, with plain accessors.
 */
package app.velvelio.entities.database;

public class ChoiceResume extends BaseEntity
{


    /**
     * These fields are protected, so BaseEntity, in the same package, can read them by reflection,
     * and their names become the ContentValues keys.
     */
    protected String form_token;
    public String getForm_token()
    {
        return form_token;
    }
    public void setForm_token(String _value)
    {
        this.form_token = _value;
    }

    /**
     * Every id is a boxed Integer. Any left null is omitted by parseToContentValues rather than
     * stored as zero.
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

    protected Integer list_id;
    public Integer getList_id()
    {
        return list_id;
    }
    public void setList_id(Integer _value)
    {
        this.list_id = _value;
    }

    protected Integer lista_item_id;
    public Integer getLista_item_id()
    {
        return lista_item_id;
    }
    public void setLista_item_id(Integer _value)
    {
        this.lista_item_id = _value;
    }

    protected Integer choice_option_id;
    public Integer getChoice_option_id()
    {
        return choice_option_id;

    }
    public void setChoice_option_id(Integer _value)
    {
        this.choice_option_id = _value;
    }

    protected Integer choice_id;
    public Integer getChoice_id()
    {

        return choice_id;

    }
    public void setChoice_id(Integer _value)
    {
        this.choice_id = _value;
    }

    protected String text;
    public String getText()
    {

        return text;

    }
    public void setText(String _value)
    {
        this.text = _value;
    }
}
