/*
 * Tracks one player's moves, coin balance, level and started flag, and persists only the coin
 * balance to coins.txt in a given directory. The constructor reads the stored balance and then
 * calls reset, so play begins at level 1 with 300 moves, not started, and at least 10 coins. The
 * game counts as playing only after startPlay and until moves or coins drop below 1. saveCoins
 * writes the balance and also zeroes moves, which ends play.
 */
package app.maze;

import android.content.res.Resources;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.aircave.R;

public class GameScore {
    private int moves;
    private int coins;
    private boolean started;
    private int level;

    public GameScore(File directory) {
        // Load coins from persistent storage.
        this.coins = loadCoins(directory);
        reset();
    }

    public static int loadCoins(File directory) {
        // Used when the file is absent or the read fails; an exception from readInt leaves this
        // value in place, so an unreadable file also yields 10.
        int coins = 10;
        try {
            File file = new File(directory, "/coins.txt");
            if (file.exists()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    coins = in.readInt();
                }
            }
        } catch (Exception e) {
            Log.e("galvotor", e.toString(), e);
        }
        return coins;
    }

    public void addCoins(int v) {
        this.coins += v;
    }

    public int nextLevel() {
        this.level += 1;
        return this.level;
    }

    public void addMoves(int v) {
        moves += v;
    }

    public int getCoins() {
        return coins;
    }

    public int getLevel() {
        return level;
    }

    public String getScoreText(Resources r) {
        // The coin count is passed both as the plural selector and as the format argument, so 1
        // picks the singular form and prints 1.
        return r.getString(R.string.play_score, r.getQuantityString(R.plurals.play_coins_status, coins, coins));
    }

    /**
     * Moves drop by one only while the signal is not lost; the remaining count is returned either
     * way.
     */
    public int useMove(boolean signalLost) {
        if (!signalLost) moves -= 1;
        return moves;
    }

    public int getMoves() {
        return moves;
    }

    public boolean isPlaying() {
        return started && !isDepleted();
    }

    public boolean isDepleted() {
        // Running out of either ends play: 0 moves with 50 coins is depleted, and so is 1 move
        // with 0 coins.
        return moves < 1 || coins < 1;
    }

    public void reset() {
        moves = 300;
        started = false;
        level = 1;

        // Ensure player always has at least 10 coins in reserve.
        if (coins < 10) {
            coins = 10;
        }
    }

    public void saveCoins(File directory) {
        // Afterward isDepleted() is true and isPlaying() false. At least 10 is written to disk
        // without changing the in-memory balance.
        moves = 0;
        int coins = this.coins;
        if (coins < 10) {
            coins = 10;
        }

        try {
            File file = new File(directory, "/coins.txt");
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeInt(coins);
            }
        } catch (Exception e) {
            Log.e("galvotor", e.toString(), e);
        }
    }

    public void startPlay() {
        started = true;
    }
}
