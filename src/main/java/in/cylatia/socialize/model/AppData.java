/*
 * Holds the list of interests parsed from the app-data response; it is Serializable with a fixed
 * serialVersionUID, so the list it holds must also be serializable for it to be written.
 */
package in.cylatia.socialize.model;

import java.io.Serializable;
import java.util.List;

public class AppData implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Interest> interestSet;

    public List<Interest> getInterestSet() {
        return interestSet;
    }

    public void setInterestSet(List<Interest> interestSet) {
        this.interestSet = interestSet;
    }

    @Override
    public String toString() {
        return "AppData{" +
                "interestSet=" + interestSet +
                '}';
    }
}
