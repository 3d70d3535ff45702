/*
 * Holds one event: identity, descriptive text, timing, place and crowd counts. Most fields have
 * only getters. Only the male, female and check-in counts can be changed after the object is
 * built.
 */
package in.cylatia.socialize.model;

import java.util.Date;

public class Event {
    private Integer eventId;
    private String eventName;
    private String shortDesc;
    private String description;
    private Date eventDate;
    private Date startTime;
    private Date endTime;
    private Integer repeat;
    private String location;
    private Double latitude;
    private Double longitude;
    /**
     * Kept as a Double, while NamedGeofence stores its radius as a Float, so copying the value
     * across narrows it.
     */
    private Double radius;
    private String logo;
    private String eventVenue;
    /**
     * These counts are boxed and stay null until a setter or the source data fills them, so
     * unboxing an unset one throws.
     */
    private Integer maleCount;
    private Integer femaleCount;
    private Integer fbCount;
    private Integer checkIn;

    public Integer getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getDescription() {
        return description;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public String getLocation() {
        return location;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public String getLogo() {
        return logo;
    }

    public String getEventVenue() {
        return eventVenue;
    }

    public Integer getMaleCount() {
        return maleCount;
    }

    /**
     * The three count setters are the only way this class's code changes an event after it is
     * built.
     */
    public void setMaleCount(Integer maleCount) {
        this.maleCount = maleCount;
    }

    public Integer getFemaleCount() {
        return femaleCount;
    }

    public void setFemaleCount(Integer femaleCount) {
        this.femaleCount = femaleCount;
    }

    public Integer getFbCount() {
        return fbCount;
    }

    public Integer getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(Integer checkIn) {
        this.checkIn = checkIn;
    }
}
