/*
 * Holds one interest pairing: a parent and a child, each with an id, a name and an icon string,
 * plus a colour string and a state. Its identity is the child id alone. equals and hashCode both
 * use childInterestId, so two objects with the same child id but a different parent or name count
 * as equal. That affects List.contains, List.remove and any hash-based set or map.
 */
package in.cylatia.socialize.util;

public class InterestObject {

    private int parentInterestId;
    private String parentInterestName;
    private String parentInterestIcon;
    private int childInterestId;
    private String childInterestName;
    private String childInterestIcon;
    private String interestColor;
    /**
     * -1 until setState is called.
     */
    private int state = -1;

    @Override
    public boolean equals(Object obj) {
        // A null or a non-InterestObject argument fails the instanceof test and gives false.
        return obj instanceof InterestObject && (this.childInterestId == ((InterestObject) obj).childInterestId);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, which keeps the equals and hashCode contract.
        return childInterestId;
    }

    public String getChildInterestIcon() {
        return childInterestIcon;
    }

    public void setChildInterestIcon(String childInterestIcon) {
        this.childInterestIcon = childInterestIcon;
    }

    public int getParentInterestId() {
        return parentInterestId;
    }

    public void setParentInterestId(int parentInterestId) {
        this.parentInterestId = parentInterestId;
    }

    public String getInterestColor() {
        return interestColor;
    }

    public void setInterestColor(String interestColor) {
        this.interestColor = interestColor;
    }

    public String getChildInterestName() {
        return childInterestName;
    }

    public void setChildInterestName(String childInterestName) {
        this.childInterestName = childInterestName;
    }

    public int getChildInterestId() {
        return childInterestId;
    }

    /**
     * Changing the child id while the object sits in a HashSet or HashMap changes its hash, so
     * that collection will no longer find it.
     */
    public void setChildInterestId(int childInterestId) {
        this.childInterestId = childInterestId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getParentInterestName() {
        return parentInterestName;
    }

    public void setParentInterestName(String parentInterestName) {
        this.parentInterestName = parentInterestName;
    }

    public String getParentInterestIcon() {
        return parentInterestIcon;
    }

    public void setParentInterestIcon(String parentInterestIcon) {
        this.parentInterestIcon = parentInterestIcon;
    }
}
