/*
 * Declares one callback, fragmentBecameVisible, which takes no arguments and returns nothing, for
 * implementers to run on that event.
 */
package in.cylatia.socialize.util;

public interface FragmentCallback {

    void fragmentBecameVisible();

}
