package app.maze;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Randomized depth-first carve: starts with every wall set, removes one wall per step into an
 * unvisited neighbor, and backtracks through the stack.
 */
public class MazeGenerator {

    private final int columns;        // Number of maze columns
    private final int rows;              // Number of maze rows
    private Boolean[][] horizontalWalls;  // Walls separating left/right neighbors of cells
    private Boolean[][] verticalWalls;    // Walls separating top/bottom neighbors of cells

    public MazeGenerator(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    // Gather all unvisited cells adjacent to the cell.
    private List<Point> unvisitedNeighbors(boolean[][] visited, Point pt) {
        List<Point> neighbors = new ArrayList<>();
        int x = pt.x;
        int y = pt.y;

        if (x > 0 && !visited[x - 1][y]) {
            neighbors.add(new Point(x - 1, y));
        }
        if (x + 1 < columns && !visited[x + 1][y]) {
            neighbors.add(new Point(x + 1, y));
        }
        if (y > 0 && !visited[x][y - 1]) {
            neighbors.add(new Point(x, y - 1));
        }
        if (y + 1 < rows && !visited[x][y + 1]) {
            neighbors.add(new Point(x, y + 1));
        }

        return neighbors;
    }

    /**
     * Sized one larger than the cell counts so both outer boundaries have a slot. Fresh arrays on
     * each call mean an earlier Maze keeps its own.
     */
    private void fillWalls(Boolean v) {
        horizontalWalls = new Boolean[columns + 1][rows + 1];
        verticalWalls = new Boolean[columns + 1][rows + 1];

        for (int x = 0; x < columns + 1; x++) {
            for (int y = 0; y < rows + 1; y++) {
                horizontalWalls[x][y] = v;
                verticalWalls[x][y] = v;
            }
        }
    }

    public Maze generate() {
        boolean[][] visited = new boolean[columns + 1][rows + 1];
        int visitedCells = 0;
        int cells = this.columns * this.rows;
        Stack<Point> stack = new Stack<>();
        // Seeded from the clock, so generators created in the same millisecond produce the same
        // maze.
        Random rnd = new Random(System.currentTimeMillis());
        Point pt = Point.randomWithin(rnd, this.columns, this.rows);
        visited[pt.x][pt.y] = true;
        visitedCells++;
        fillWalls(true);
        while (visitedCells < cells) {
            List<Point> unvisited = unvisitedNeighbors(visited, pt);
            if (!unvisited.isEmpty()) {
                // Select randomly one of the unvisited neighbor cells
                Point neighbor = unvisited.get(rnd.nextInt(unvisited.size()));

                // Push the current cell to the stack
                stack.push(pt);

                // Eliminate the wall between the current cell and the selected neighbor cell
                if (neighbor.x == pt.x) {
                    // The wall is stored at the larger cell index, so index 0 and the last index
                    // stay set as the border.
                    int y = Math.max(neighbor.y, pt.y);
                    verticalWalls[neighbor.x][y] = false;
                } else {
                    int x = Math.max(neighbor.x, pt.x);
                    horizontalWalls[x][neighbor.y] = false;
                }
                // Add the selected neighbor cell as current cell and mark as visited
                visited[neighbor.x][neighbor.y] = true;
                visitedCells++;
                pt = neighbor;
            } else if (!stack.isEmpty()) {
                // Pop the last cell added to the stack and make it the current cell
                pt = stack.pop();
            } else {
                // An empty stack with no unvisited neighbor ends the loop even when visitedCells
                // is below cells.
                break;
            }
        }

        return new Maze(horizontalWalls, verticalWalls);
    }

    /**
     * All flags false: every in-range step passes isPassable.
     */
    public Maze buildClosedMaze() {
        fillWalls(false);
        return new Maze(horizontalWalls, verticalWalls);
    }
}
