package id.code.commons.android.util;

import java.util.List;

/**
 * Reads items out of an adapter's item list.
 */
public class ItemFactory {

    /**
     * The item at index, or fallback when the list is null or has no item there.
     */
    public static <T> T find(List<T> items, int index, T fallback) {
        return items != null && index >= 0 && index < items.size() ? items.get(index) : fallback;
    }
}
