/*
 * Read-only holder for one chat partner at an event, with their messages. It has only getters, so
 * its values must come from outside this class, such as a reflective JSON mapper.
 */
package in.cylatia.socialize.model;

import java.util.List;

public class ChatHistory {
    private Integer eventId;
    private Integer userId;
    private String firstName;
    private String gender;
    private String userFbImageUrl;
    private List<Message> messages;

    public Integer getEventId() {
        return eventId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getUserFbImageUrl() {
        return userFbImageUrl;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
