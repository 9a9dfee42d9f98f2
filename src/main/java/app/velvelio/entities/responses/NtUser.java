package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * The user_login part of the login reply. The token is sent on every later call; user_type 5
 * opens the side menu.
 */
@JacksonXmlRootElement
public class NtUser {

    private String token;
    private String name;
    private String last_name;
    private int user_type;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getUser_type() {
        return user_type;
    }
}
