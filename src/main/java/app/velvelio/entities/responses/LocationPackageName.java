package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * An item of LocationPackegeList. The app reads none of its values; the Jackson annotation lets
 * an empty bean be written as {}.
 */
@JacksonXmlRootElement
public class LocationPackageName {
}
