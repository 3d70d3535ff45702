/*
 * Groups the views and state of one profile image slot: the image with its card and frame, the
 * edit, default and delete buttons, the slot's image id, and flags for whether an image is set, is
 * the default or is to be added. ProfileImages creates four of these with a context. Callers fill
 * the view references through the setters, then toggle the three buttons together with
 * hideControls and showControls.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ProfileImageView {
    private Integer containerId;
    private ImageView image;
    private ImageView editButton;
    private ImageView defaultButton;
    private ImageView deleteButton;
    private CardView cardView;
    private FrameLayout imageContainer;
    private Integer imageId;
    /**
     * toAdd, isDefault and isImageSet all start false, while imageId and containerId stay null
     * until set.
     */
    private boolean  toAdd = false;
    private boolean isDefault = false;
    private boolean isImageSet = false;
    private Context context;

    public ProfileImageView(Context context){
        this.context = context;
    }

    /**
     * Leaves context null, unlike the constructor that ProfileImages uses.
     */
    public ProfileImageView() {

    }

    /**
     * All three button references must be set first; GONE hides the buttons so they also take no
     * layout space.
     */
    public void hideControls(){
        this.deleteButton.setVisibility(View.GONE);
        this.editButton.setVisibility(View.GONE);
        this.defaultButton.setVisibility(View.GONE);
    }

    /**
     * Shows the three buttons together; this class has no way to show only one of them.
     */
    public void showControls(){
        this.deleteButton.setVisibility(View.VISIBLE);
        this.editButton.setVisibility(View.VISIBLE);
        this.defaultButton.setVisibility(View.VISIBLE);
    }

    public void setButtonListeners(){

    }

    public Integer getContainerId() {
        return containerId;
    }

    public void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public ImageView getEditButton() {
        return editButton;
    }

    public void setEditButton(ImageView editButton) {
        this.editButton = editButton;
    }

    public ImageView getDefaultButton() {
        return defaultButton;
    }

    public void setDefaultButton(ImageView defaultButton) {
        this.defaultButton = defaultButton;
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public void setDeleteButton(ImageView deleteButton) {
        this.deleteButton = deleteButton;
    }

    public CardView getCardView() {
        return cardView;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public FrameLayout getImageContainer() {
        return imageContainer;
    }

    public void setImageContainer(FrameLayout imageContainer) {
        this.imageContainer = imageContainer;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public boolean isToAdd() {
        return toAdd;
    }

    public void setToAdd(boolean toAdd) {
        this.toAdd = toAdd;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isImageSet() {
        return isImageSet;
    }

    public void setIsImageSet(boolean isImageSet) {
        this.isImageSet = isImageSet;
    }
}
