package flags;

/**
 * A value identified by an index and a name; each flag registers itself when created.
 */
@Deprecated
public abstract class Flag<T> {

    /**
     * Flag object for {@link Boolean} values.
     */
    @Deprecated
    public static class BooleanFlag extends Flag<Boolean> {

        /**
         * Create a new BooleanFlag with given specifications.
         */
        public BooleanFlag(int index, String name, Boolean defaultValue) {
            super(index, name, defaultValue);
        }
    }
    private final int index;
    private final String name;
    private final T defaultValue;

    /**
     * Defines a new Boolean flag.
     *
     * @param index        The index of the new flag.
     * @param name         The name of the flag.
     * @param defaultValue The default value of the flag.
     * @return the Flag object.
     */
    @Deprecated
    public static BooleanFlag defineBoolean(int index, String name, Boolean defaultValue) {
        return new BooleanFlag(index, name, defaultValue);
    }

    /**
     * Private, so only the nested BooleanFlag can extend Flag.
     */
    private Flag(int index, String name, T defaultValue) {
        this.index = index;
        this.name = name;
        this.defaultValue = defaultValue;
        // Every construction registers in the shared registry with no duplicate check, so building
        // the same flag twice registers it twice.
        FlagManager.getRegistry().register(this);
    }
}
