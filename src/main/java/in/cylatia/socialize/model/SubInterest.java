/*
 * Holds one sub-interest's id, name, image string and status; the id has a getter and setter, the
 * name and image only getters, and the status only a setter.
 */
package in.cylatia.socialize.model;

public class SubInterest {
    private Integer subInterestId;
    private String name;
    private String subInterestImage;
    private Integer status;

    public Integer getSubInterestId() {
        return subInterestId;
    }

    public void setSubInterestId(Integer subInterestId) {
        this.subInterestId = subInterestId;
    }

    public String getName() {
        return name;
    }

    public String getSubInterestImage() {
        return subInterestImage;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
