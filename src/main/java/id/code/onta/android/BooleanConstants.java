package id.code.onta.android;

/**
 * Constant values for boolean
 */
public final class BooleanConstants {
    /**
     * These are autoboxed, so they are the shared Boolean.TRUE and Boolean.FALSE objects.
     */
    public static final Boolean DEFAULT_TRUE = true;
    public static final Boolean DEFAULT_FALSE = false;
}
