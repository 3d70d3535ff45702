/*
 * Callback through which the async tasks hand back their result as a plain Object.
 */
package in.cylatia.socialize.util;

public interface AsyncResponse {
	   void processFinish(Object output);
}
