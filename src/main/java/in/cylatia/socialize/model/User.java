/*
 * Profile of a user: identity, Facebook data, personal details, images, interests and an isLiked
 * value. Some fields can only be read (userId, defaultImgUrl, appDataVersion, isLiked) and some
 * can only be written (facebookId, lastName). Any of these fields may be null when unset.
 */
package in.cylatia.socialize.model;

import java.util.Date;
import java.util.List;

public class User {
    private Integer userId;
    private String facebookId;
    private String firstName;
    private String lastName;
    private String emailId;
    private String gender;
    private Date birthDate;
    private String aboutMe;
    private String fbImageUri;
    private String defaultImgUrl;
    private String appDataVersion;
    private Integer isLiked;
    private List<Image> imageSet;
    private List<Interest> interestSet;

    /**
     * Builds an empty user to be filled in field by field through the setters.
     */
    public User() {
    }

    /**
     * Shallow copy. Strings and boxed numbers are immutable, so those fields are independent
     * afterwards. imageSet, interestSet and the mutable birthDate still refer to the same objects
     * as in user, so changing a list or the Date through one copy shows in the other. A null
     * argument throws NullPointerException.
     */
    public User(User user) {
        this.userId = user.userId;
        this.facebookId = user.facebookId;
        this.firstName = user.firstName;
        this.lastName = user.lastName;
        this.emailId = user.emailId;
        this.gender = user.gender;
        this.birthDate = user.birthDate;
        this.aboutMe = user.aboutMe;
        this.fbImageUri = user.fbImageUri;
        this.defaultImgUrl = user.defaultImgUrl;
        this.appDataVersion = user.appDataVersion;
        this.isLiked = user.isLiked;
        this.imageSet = user.imageSet;
        this.interestSet = user.interestSet;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getFbImageUri() {
        return fbImageUri;
    }

    public void setFbImageUri(String fbImageUri) {
        this.fbImageUri = fbImageUri;
    }

    public String getDefaultImgUrl() {
        return defaultImgUrl;
    }

    public String getAppDataVersion() {
        return appDataVersion;
    }

    public Integer getIsLiked() {
        return isLiked;
    }

    public List<Image> getImageSet() {
        return imageSet;
    }

    /**
     * Stores the given list itself, so the caller and this user share it.
     */
    public void setImageSet(List<Image> imageSet) {
        this.imageSet = imageSet;
    }

    public List<Interest> getInterestSet() {
        return interestSet;
    }

    /**
     * Stores the given list itself; in a copy made with the copy constructor, both users keep
     * pointing at the same list until one of them is given a new one.
     */
    public void setInterestSet(List<Interest> interestSet) {
        this.interestSet = interestSet;
    }
}
