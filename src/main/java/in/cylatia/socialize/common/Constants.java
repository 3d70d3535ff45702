/*
 * Declares an empty class with no fields or methods to share.
 */
package in.cylatia.socialize.common;

public class Constants {
}
