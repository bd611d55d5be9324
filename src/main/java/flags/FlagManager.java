/*
 * Keeps one process-wide instance, created in the static initializer when the class loads, which
 * owns a flag registry and a flag state; getRegistry hands out that registry, and Flag's
 * constructor uses it to register each new flag.
 */
package flags;

/**
 * A singleton object containing the flag system's flag registry and current state.
 */
public final class FlagManager {

    private static FlagManager instance;
    private final FlagRegistry registry = new FlagRegistry();
    private final FlagState state = new FlagState();

    private FlagManager() {
    }

    public static FlagRegistry getRegistry() {
        return getInstance().registry;
    }

    private static FlagManager getInstance() {
        synchronized (FlagManager.class) {
            return instance;
        }
    }

    static {
        FlagManager fr = new FlagManager();
        synchronized (FlagManager.class) {
            instance = fr;
        }
    }
}
