/*
 * A latitude, longitude and user id fixed at construction; only the user can be read back.
 */
package in.cylatia.socialize.model;

public class Location {
    private Double latitude;
    private Double longitude;
    private Integer user;

    public Location(Double latitude, Double longitude, Integer user) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.user = user;
    }

    public Integer getUser() {
        return user;
    }
}
