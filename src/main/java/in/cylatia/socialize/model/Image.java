/*
 * Mutable data holder for one image record: its ids, the image string and its URL, an operation
 * type and a default flag. Equality and hashing rest on sequenceId alone.
 */
package in.cylatia.socialize.model;

public class Image {
    private Integer imageId;
    private Integer sequenceId;
    private String image;
    private String imgUrl;
    private String opType;
    private boolean defaultImg;

    public Image() {
    }

    /**
     * Leaves sequenceId null, so any two images built this way compare equal under equals,
     * whatever their ids.
     */
    public Image(int imgId, String img) {
        this.imageId = imgId;
        this.image = img;
    }

    /**
     * The only constructor that sets sequenceId, defaultImg and imgUrl; the others leave
     * defaultImg false and imgUrl null.
     */
    public Image(int imgId, Integer sequenceId, boolean defaultImg, String img, String imgUrl) {
        this.imageId = imgId;
        this.image = img;
        this.defaultImg = defaultImg;
        this.sequenceId = sequenceId;
        this.imgUrl = imgUrl;
    }

    public Image(String img) {
        this.image = img;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getSequenceId() {
        return sequenceId;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSequenceId(Integer sequenceId) {

        this.sequenceId = sequenceId;
    }

    public boolean isDefaultImg() {
        return defaultImg;
    }

    public void setDefaultImg(boolean defaultImg) {
        this.defaultImg = defaultImg;
    }

    /**
     * Compares only sequenceId, so an image with id 1 and one with id 2 that both have sequenceId
     * 5 are equal, as are two with null sequenceId; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        return sequenceId != null ? sequenceId.equals(image.sequenceId) : image.sequenceId == null;
    }

    @Override
    public int hashCode() {
        // Same field as equals, so equal images share a hash code.
        return sequenceId != null ? sequenceId.hashCode() : 0;
    }
}
