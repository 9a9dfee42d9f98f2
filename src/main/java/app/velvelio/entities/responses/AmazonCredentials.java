package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Reply of the S3 credentials call: {state, accessKeyID, accessKey}, read by Jackson.
 */
@JacksonXmlRootElement
public class AmazonCredentials {

    private Integer state;
    private String accessKeyID;
    private String accessKey;

    public Integer getState() {
        return state;
    }

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
