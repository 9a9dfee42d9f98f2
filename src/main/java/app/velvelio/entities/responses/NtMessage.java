/*
 * Represents one message with a numeric id, creator, text, release date and creator image string,
 * built empty for Jackson or filled at once through the five-argument constructor.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class NtMessage {

    /**
     * An int id, so a message read without it gets 0, which cannot be told apart from a real id of
     * 0.
     */
    private int messageId;
    private String messageCreator;
    private String messageText;
    /**
     * The release date is a string; no format or ordering is enforced.
     */
    private String messageReleaseDate;
    private String messageCreatorImage;

    public NtMessage () {

    }

    /**
     * Assigns all five fields in parameter order; the four String parameters can be swapped at a
     * call site without a compile error, so the order must be kept by hand.
     */
    public NtMessage(int messageId, String messageCreator, String messageText, String messageReleaseDate, String messageCreatorImage) {
        this.messageId  = messageId;
        this.messageCreator = messageCreator;
        this.messageText  = messageText;
        this.messageReleaseDate  = messageReleaseDate;
        this.messageCreatorImage = messageCreatorImage;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessageCreator() {
        return messageCreator;
    }

    public void setMessageCreator(String messageCreator) {
        this.messageCreator = messageCreator;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageReleaseDate() {
        return messageReleaseDate;
    }

    public void setMessageReleaseDate(String messageReleaseDate) {
        this.messageReleaseDate = messageReleaseDate;
    }

    public String getMessageCreatorImage() {
        return messageCreatorImage;
    }

    public void setMessageCreatorImage(String messageCreatorImage) {
        this.messageCreatorImage = messageCreatorImage;
    }
}
