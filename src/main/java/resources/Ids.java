/*
 * Holds three integer resource ids, fixed by the static initializer when the class loads.
 */
package resources;

/**
 * Resource ids.
 */
public final class Ids {
    public static final int idOne;
    public static final int idTwo;
    public static final int idThree;

    static {
        idOne = 2131230814;
        idTwo = 2131230879;
        idThree = 2131230922;
    }
}
