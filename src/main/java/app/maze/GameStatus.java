/*
 * The game's phases, each flagged as running or not; only Started, Valid and Invalid count as
 * running. fromName turns a stored constant name back into its phase.
 */
package app.maze;

public enum GameStatus {
    Setup(false),
    Started(true),
    Valid(true),
    Invalid(true),
    Ended(false);

    private final boolean running;

    GameStatus(boolean running) {
        this.running = running;
    }

    /**
     * Unknown or null names yield Setup. Matching uses the exact constant name.
     */
    public static GameStatus fromName(String name) {
        GameStatus selected = Setup;
        for (GameStatus state : GameStatus.values()) {
            if (state.toString().equals(name)) {
                selected = state;
                break;
            }
        }
        return selected;
    }

    /**
     * Package-private, so only code in app.maze can read the flag.
     */
    boolean isRunning() {
        return running;
    }
}
