/*
 * Holds one event's geofence data, with the event id as text for its id. geofence() turns it into
 * a Play Services Geofence. Equality and hash use the id alone, so a set keeps one entry per
 * event.
 */
package in.cylatia.socialize.location;

import com.google.android.gms.location.Geofence;

/**
 * An event's geofence: the event id is the request id; kept in prefs as JSON.
 */
public class NamedGeofence {

    public String id;
    public String name;
    public Long eventDate;
    public Long eventStartTIme;
    public Long eventEndTime;
    public Double latitude;
    public Double longitude;
    public Float radius;

    public NamedGeofence(Integer eventId) {
        this.id = eventId.toString();
    }

    /**
     * A circle around the event that expires when the event ends.
     */
    public Geofence geofence() {
        // Expiration is the time left until eventEndTime in milliseconds; an end two hours away
        // gives 7,200,000. latitude, longitude, radius and eventEndTime must all be set, since
        // they are unboxed here.
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(eventEndTime - System.currentTimeMillis())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof NamedGeofence) && id.equals(((NamedGeofence) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
