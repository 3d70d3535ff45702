package in.cylatia.socialize.util;

import java.util.List;

/**
 * List helpers that ignore a null list and compare items with equals().
 */
public class CommonUtils {

	/**
	 * Adds item to the list only if it is not already present
	 * @param list
	 * @param item
	 */
	public static <T> void addToList(List<T> list, T item){
		if (list != null) {
			if (!list.contains(item)) {
				list.add(item);
			}
		}
	}
	

	/**
	 * Removes an object from the list only if it exists
	 * @param list
	 * @param item
	 */
	public static <T> void removeFromList(List<T> list, T item) {
		if (list != null) {
			// remove item if already present
			if (list.contains(item))
				list.remove(item);
		}
	}
	
	/**
	 * Moves the item to the end and replaces an equal element. For example, [a,b,c] with b gives
	 * [a,c,b].
	 */
	public static <T> void addOrReplaceFromList(List<T> list, T item){
		removeFromList(list, item);
		addToList(list, item);
	}
}
