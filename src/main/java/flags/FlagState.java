package flags;

/**
 * Holds the flag provider and whether it has been set up.
 */
public final class FlagState {

    /**
     * Both fields start unset, and this class never changes them.
     */
    private boolean initialized = false;
    private FlagProvider provider = null;
}
