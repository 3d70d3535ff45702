/*
 * Read-only record of one candidate: id, name, picture, birth date, gender and an isLiked value.
 * With getters only, its fields must be set from outside this code.
 */
package in.cylatia.socialize.model;

import java.util.Date;

public class MatchList {
    private Integer userId;
    private String name;
    private String profilePic;
    private Date dateOfBirth;
    private String gender;
    private Integer isLiked;

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public Integer getIsLiked() {
        return isLiked;
    }
}
