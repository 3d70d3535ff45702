/*
 * Holds one interest with its name, colour code, image and sub-interests. Only the sub-interest
 * list can be replaced after loading.
 */
package in.cylatia.socialize.model;

import java.util.List;

public class Interest {
    private Integer interestId;
    private String name;
    private String colorCode;
    private String interestImage;
    private List<SubInterest> subInterests;

    public Integer getInterestId() {
        return interestId;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getInterestImage() {
        return interestImage;
    }

    public List<SubInterest> getSubInterests() {
        return subInterests;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setSubInterests(List<SubInterest> subInterests) {
        this.subInterests = subInterests;
    }
}
