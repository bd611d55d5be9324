/*
 * A Point that also carries the cost value Grid held for it.
 */
package app.maze;

public class Cell extends Point {

    private final int value;

    Cell(int x, int y, int value) {
        super(x, y);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
