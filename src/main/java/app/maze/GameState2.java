package app.maze;

public enum GameState2 {
    Setup(false),
    Started(true),
    Valid(true),
    Invalid(true),
    Ended(false);

    private final boolean running;

    GameState2(boolean running) {
        this.running = running;
    }

    /**
     * Unknown or null names yield Setup. Matching uses the exact constant name.
     */
    public static GameState2 fromName(String name) {
        GameState2 selected = Setup;
        for (GameState2 state : GameState2.values()) {
            if (state.toString().equals(name)) {
                selected = state;
                break;
            }
        }
        return selected;
    }

    boolean isRunning() {
        return running;
    }
}
