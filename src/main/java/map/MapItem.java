/*
 * Holds an item's maze-cell position and type, taken from a Cell's coordinates and value or given
 * directly. MapOverlay reads the package-private fields.
 */
package map;

import app.maze.Cell;

/**
 * An item in a maze cell; its type is the cell's value, and 0 is the level's exit.
 */
public class MapItem {
    final int x;
    final int y;
    final int type;

    public MapItem(Cell cell) {
        this(cell.x, cell.y, cell.getValue());
    }

    public MapItem(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
