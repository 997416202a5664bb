/*
 * Three-way comparison of two longs, giving -1, 0 or 1.
 */
package id.code.commons.android.util;

public class LongComparator
{
    public static int compare(long lhs, long rhs)
    {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
