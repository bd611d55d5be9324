/*
 * Holds the cost grid from GameState.createCostGrid and picks out the cells whose cost maps to a
 * weight; callers can list them, average their weights and consume them one by one.
 */
package app.maze;

import java.util.ArrayList;
import java.util.List;

public class Grid {
    private final int[][] cells;

    public Grid(GameState gameState, int width, int height) {
        cells = gameState.createCostGrid(width, height);
    }

    public List<Cell> listCells() {
        List<Cell> cellList = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                // Only costs 4 and 7 have a weight, so every other cell is left out.
                if (weightOf(cells[i][j]) > 0) {
                    cellList.add(new Cell(i, j, cells[i][j]));
                }
            }
        }
        return cellList;
    }

    /**
     * Cost 4 weighs 1 and cost 7 weighs 10; every other value, including the -1 left by consumeAt,
     * weighs 0.
     */
    public static int weightOf(int value) {
        switch(value) {
            case 4:
                return 1;
            case 7:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * The mean of the positive weights, truncated: weights 10, 1, 10 give 7. No such cell gives 0.
     */
    public int weightedAverage() {
        double weight = 0;
        double count = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                int value = weightOf(cells[i][j]);
                if (value > 0) {
                    count++;
                    weight += value;
                }
            }
        }
        return (int) (weight / count);
    }

    public int valueAt(Point cell) {
        // Off-grid cells read as 0.
        return isInside(cell) ? cells[cell.x][cell.y] : 0;
    }

    boolean isInside(Point cell) {
        return cell.isNonNegative() && cell.x < cells.length && cell.y < cells[0].length;
    }

    // Marks the cell as used and reports whether it carried a positive weight.
    public boolean consumeAt(Point cell) {
        boolean found = false;
        if (isInside(cell)) {
            found = weightOf(cells[cell.x][cell.y]) > 0;
            // Storing -1 makes weightOf return 0, so a second call on the same cell returns false
            // and listCells skips it.
            cells[cell.x][cell.y] = -1;
        }
        return found;
    }

}
