/*
 * Holds one record tying a form response, through formulario_respuesta_id and nt_form_response_id,
 * to a form-group response through nt_form_groups_response_id, under a form token, with plain
 * accessors.
 */
package app.velvelio.entities.database;

public class FormGroupResponseFormResponse extends BaseEntity
{
	/**
	 * All fields are protected and boxed, so BaseEntity reads them by reflection and skips any
	 * that are still null.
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

	protected Integer formulario_respuesta_id;
	public Integer getFormulario_respuesta_id()
	{

		return formulario_respuesta_id;

	}
	public void setFormulario_respuesta_id(Integer _value)
	{
		this.formulario_respuesta_id = _value;
	}


	protected Integer nt_form_groups_response_id;
	public Integer getNt_form_groups_response_id()
	{

		return nt_form_groups_response_id;

	}
	public void setNt_form_groups_response_id(Integer _value)
	{
		this.nt_form_groups_response_id = _value;
	}


	protected Integer nt_form_response_id;
	public Integer getNt_form_response_id()
	{

		return nt_form_response_id;

	}
	public void setNt_form_response_id(Integer _value)
	{
		this.nt_form_response_id = _value;
	}



	/**
	 * The only String field here; it keeps the form token next to the numeric ids.
	 */
	protected String nt_form_token;
	public String getNt_form_token()
	{

		return nt_form_token;

	}
	public void setNt_form_token(String _value)
	{
		this.nt_form_token = _value;
	}


}
