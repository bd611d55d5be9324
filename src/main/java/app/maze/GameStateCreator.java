/*
 * Rebuilds a GameState from a Parcel through its Parcel constructor, so Android can restore it via
 * GameState.CREATOR.
 */
package app.maze;

import android.os.Parcel;
import android.os.Parcelable;

class GameStateCreator implements Parcelable.Creator<GameState> {

    @Override
    public GameState createFromParcel(Parcel in) {
        return new GameState(in);
    }

    @Override
    public GameState[] newArray(int size) {
        return new GameState[size];
    }
}
