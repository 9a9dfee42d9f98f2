package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Form-group title configuration carried by the form detail. The app reads none of its values.
 * The Jackson annotation lets the stored form detail be written with this empty bean as {}.
 */
@JacksonXmlRootElement
public class NtFormGroupTitleFormFieldConfig {
}
