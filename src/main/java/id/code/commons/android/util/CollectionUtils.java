/*
 * List and array checks that treat null as empty or out of range.
 */
package id.code.commons.android.util;

import java.util.List;

public class CollectionUtils {

    public static <T> T getOrDefault(List<T> list, int index, T defaultValue){
        // For a list of size 2, index 2 or -1 returns defaultValue.
        return (list != null && index >= 0 && list.size() > index) ? list.get(index) : defaultValue;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }
}
