/*
 * Holds up to four ProfileImageView slots for a user's profile images, built eagerly in the
 * constructor, along with the default image id, a changed-default flag, a running image count and
 * a list of image ids to remove. Callers reach a slot by index through getImageCardView.
 */
package in.cylatia.socialize.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProfileImages {
    private Integer maxUserImages = 4;
    private Context context;
    private Integer defaultImageId;
    private boolean isDefaultChanged = false;
    public Integer totalImages = 0;

    /**
     * The array is sized from maxUserImages, which is 4, when the object is built, so later calls
     * to setMaxUserImages do not resize it.
     */
    private ProfileImageView userPics[] = new ProfileImageView[maxUserImages];
    public List<Integer> removeImageIds;

    public ProfileImages(Context context){
        this.context = context;

        for(int i = 0; i < maxUserImages; i++){
            userPics[i] = new ProfileImageView(context);
        }

        // Starts empty and is public, so it can be read and changed without a setter.
        removeImageIds = new ArrayList<Integer>();
    }

    public ProfileImageView getImageCardView(int index){
        // Example: index 3 returns the fourth slot and index 4 returns null; a negative index is
        // not checked here and throws ArrayIndexOutOfBoundsException.
        if(index < maxUserImages){
            return userPics[index];
        }
        else return null;
    }

    public Integer getMaxUserImages() {
        return maxUserImages;
    }

    public void setMaxUserImages(Integer maxUserImages) {
        this.maxUserImages = maxUserImages;
    }

    public Integer getDefaultImageId() {
        return defaultImageId;
    }

    public void setDefaultImageId(Integer defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public Integer getTotalImages() {
        return totalImages;
    }

    public void setTotalImages(Integer totalImages) {
        this.totalImages = totalImages;
    }

    public ProfileImageView[] getUserPics() {
        return userPics;
    }

    public void setUserPics(ProfileImageView[] userPics) {
        this.userPics = userPics;
    }

    public boolean isDefaultChanged() {
        return isDefaultChanged;
    }

    public void setIsDefaultChanged(boolean isDefaultChanged) {
        this.isDefaultChanged = isDefaultChanged;
    }
}
