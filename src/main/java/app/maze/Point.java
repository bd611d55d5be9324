/*
 * Immutable integer grid coordinate, compared by x and y, used for board cells.
 */
package app.maze;

import java.util.Random;

public class Point {
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * Returns (0,0) when either dimension is zero or negative, since nextInt needs a positive
     * bound.
     */
    static Point randomWithin(Random randomizer, int width, int height) {
        return (width > 0 && height > 0) ? new Point(randomizer.nextInt(width), randomizer.nextInt(height)) : new Point(0, 0);
    }

    public boolean isNonNegative() {
        return x >= 0 && y >= 0;
    }

    /**
     * Sum of the column and row differences: (1,2) to (4,0) gives 3 + 2 = 5.
     */
    int manhattanDistance(Point other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y);
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj == this) || ((obj instanceof Point) && (((Point)obj).x == this.x) && (((Point)obj).y == this.y)));
    }
}
