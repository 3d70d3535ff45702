/*
 * One chat message: event, sender and recipient ids, text, type and time. messageType has a getter
 * but no setter.
 */
package in.cylatia.socialize.model;

import java.util.Date;

public class Message {
    private Integer eventId;
    /**
     * Primitive ints, so an unset sender or recipient reads as 0 rather than null.
     * ChatScreenActivity sets both before sending.
     */
    private int fromUser;
    private int toUser;
    private String message;
    private String messageType;
    private Date messageTime;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public int getFromUser() {
        return fromUser;
    }

    public void setFromUser(int fromUser) {
        this.fromUser = fromUser;
    }

    public int getToUser() {
        return toUser;
    }

    public void setToUser(int toUser) {
        this.toUser = toUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }
}
