/*
 * Stores flags in an ArrayList in the order register is called, which is from each Flag
 * constructor; registering the same flag twice keeps both entries.
 */
package flags;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collects the flags created so far.
 */
public class FlagRegistry {
    private final Collection<Flag> flags;
    private final Collection<Object> overrides;
    private final Collection<Object> cache;

    public FlagRegistry() {
        this.flags = new ArrayList();
        this.overrides = new ArrayList();
        this.cache = new ArrayList();
    }

    public final void register(Flag flag) {
        this.flags.add(flag);
    }
}
