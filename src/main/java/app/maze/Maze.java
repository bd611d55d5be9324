/*
 * Holds wall flags for a grid in two same-sized arrays and answers movement queries on them:
 * whether a one-cell step is open, how many open steps run in a straight line, and whether a
 * straight path is clear. toString packs both dimensions and the flags into a compact string, and
 * the string constructor reverses it. toPixelGrid renders the walls as bytes, and setWall and
 * copyWallsBetween edit the walls in place.
 */
package app.maze;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Maze implements Serializable {
    private final Boolean[][] horizontalWalls;  // Walls separating left/right neighbors of cells
    private final Boolean[][] verticalWalls;    // Walls separating top/bottom neighbors of cells

    /**
     * Expects the toString layout: digits 0-3 give the first array dimension and digits 4-7 the
     * second. The rest splits into equal halves, horizontal walls then vertical, because both
     * arrays encode to the same length.
     */
    Maze(String serialized) {
        int width = Integer.parseInt(serialized.substring(0, 4));
        int height = Integer.parseInt(serialized.substring(4, 8));

        serialized = serialized.substring(8);
        int length = serialized.length() / 2;

        String horizontalWalls = serialized.substring(0, length);
        String verticalWalls = serialized.substring(length);

        this.horizontalWalls = decodeWalls(horizontalWalls, width, height);
        this.verticalWalls = decodeWalls(verticalWalls, width, height);
    }

    Maze(Boolean[][] horizontalWalls, Boolean[][] verticalWalls) {
        this.horizontalWalls = horizontalWalls;
        this.verticalWalls = verticalWalls;
    }

    private int width() {
        return horizontalWalls[0].length;
    }

    private int height() {
        return verticalWalls.length;
    }

    private String padDimension(int v) {
        return String.format(Locale.US, "%04d", v);
    }

    // Packs the wall flags into characters of 7 bits each.
    private String encodeWalls(Boolean[][] data) {
        int width = data.length;
        int height = data[0].length;

        byte[] buf = new byte[width * height];

        int i = 0;
        int bits = 0;
        for (int b = 0; b < height; b++) {
            for (int a = 0; a < width; a++) {
                if (bits > 0) {
                    buf[i] <<= 1;
                }
                if (data[a][b]) {
                    buf[i] |= 1;
                }

                bits += 1;
                if (bits == 7) {
                    i++;
                    bits = 0;
                }
            }
        }
        if (bits != 0) {
            buf[i] <<= (7 - bits);
        }

        // Each byte holds at most 7 bits, so it stays below 128 and decodes as one ASCII
        // character. For example, an 11 by 11 array has 121 flags, which gives 17 full characters
        // plus one holding 2 bits shifted left by 5, or 18 characters.
        return new String(buf, 0, bits != 0 ? i + 1 : i, StandardCharsets.UTF_8);
    }

    private Boolean[][] decodeWalls(String s, int width, int height) {
        Boolean[][] walls = new Boolean[width][height];
        int limit = height * width;
        int idx = 0;
        for (char ch : s.toCharArray()) {
            // Bits are read from bit 6 down to bit 0, as encodeWalls wrote them. Once idx reaches
            // width*height the loop stops, so the padding bits of the last character are ignored.
            for (int i = 6; i >= 0 && idx < limit; i--, idx++) {
                int j = idx / width;
                walls[idx % width][j] = ((ch >> i & 1) > 0) ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return walls;
    }

    public byte[][] toPixelGrid() {
        // For n by m arrays the output is 2n-1 by 2m-1. Border pixels are 1, and the other pixels
        // start as 0b10 except odd-column pixels of odd rows, which start as 0. The loop below
        // sets a pixel to 0 for each false flag [x][y]: row 2y, column 2x+1 for a vertical flag,
        // and row 2y+1, column 2x for a horizontal one.
        int width = 2 * height() - 1;
        int height = 2 * width() - 1;

        byte[][] pixels = new byte[height][width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y != 0 && y + 1 != height && x != 0 && x + 1 != width) {
                    if (y % 2 == 1) {            // Odd rows
                        pixels[y][x] = (x % 2 == 0) ? (byte) 0b10 : 0;
                    } else {
                        pixels[y][x] = 0b10;
                    }
                } else {
                    pixels[y][x] = 1;
                }
            }
        }

        for (int y = 0; y < width() - 1; y++) {
            for (int x = 0; x < height() - 1; x++) {
                if (!verticalWalls[x][y]) {
                    pixels[y * 2][x * 2 + 1] = 0;
                }
                if (!horizontalWalls[x][y]) {
                    pixels[y * 2 + 1][x * 2] = 0;
                }
            }
        }
        return pixels;
    }

    int openCellsAfter(Point pt) {
        int count = 0;
        for (int y = pt.y; y < width() - 1 && isPassable(pt.x, y, false); y++)
            count++;
        return count;
    }

    int openCellsBefore(Point pt) {
        int count = 0;
        // Starts one cell to the left, so each step counted enters the cell to its right. Counting
        // stops at the first wall or after x reaches 0.
        for (int x = pt.x - 1; x >= 0 && isPassable(x, pt.y, true); x--)
            count++;
        return count;
    }

    int openCellsRight(Point pt) {
        int count = 0;
        for (int x = pt.x; x < height() - 1 && isPassable(x, pt.y, true); x++)
            count++;
        return count;
    }

    int openCellsLeft(Point pt) {
        int count = 0;
        for (int y = pt.y - 1; y >= 0 && isPassable(pt.x, y, false); y--)
            count++;
        return count;
    }

    boolean isPathClear(Point src, Point dst) {
        // Only straight lines qualify, and each unit step between the ends is tested. So src equal
        // to dst returns true, and any diagonal pair returns false.
        if (src.x == dst.x || src.y == dst.y) {
            boolean passable = true;
            if (src.x == dst.x) {
                for (int y = Math.min(src.y, dst.y), end = Math.max(src.y, dst.y); passable && y < end; y++) {
                    passable = isPassable(src.x, y, false);
                }
            } else {
                for (int x = Math.min(src.x, dst.x), end = Math.max(src.x, dst.x); passable && x < end; x++) {
                    passable = isPassable(x, src.y, true);
                }
            }
            return passable;
        }
        return false;
    }

    /**
     * A horizontal query tests the step from (x, y) to (x+1, y), which MazeGenerator opens by
     * clearing horizontalWalls[x+1][y]. A vertical query tests the step from (x, y) to (x, y+1).
     * Cells in the last row or column report false, which ends the openCells loops.
     */
    public boolean isPassable(int x, int y, boolean horizontal) {
        if (x < height() - 1 && y < width() - 1) {
            return !(horizontal ? horizontalWalls[x + 1][y] : verticalWalls[x][y + 1]);
        }
        return false;
    }

    // Copy all walls between two points.
    void copyWallsBetween(Maze data, Point pt1, Point pt2) {
        if (pt1.x == pt2.x) {
            // Follows pt1's column when the x values match, otherwise pt1's row, clamped to the
            // grid. Each step gets a wall exactly where the same step in data is blocked.
            for (int y = Math.min(pt1.y, pt2.y), end = Math.min(width() - 1, Math.max(pt1.y, pt2.y)); y < end; y++) {
                boolean passable = !data.isPassable(pt1.x, y, false);
                setWall(pt1.x, y, false, passable);
            }
        } else {
            for (int x = Math.min(pt1.x, pt2.x), end = Math.min(height() - 1, Math.max(pt1.x, pt2.x)); x < end; x++) {
                boolean passable = !data.isPassable(x, pt1.y, true);
                setWall(x, pt1.y, true, passable);
            }
        }
    }

    // Adds or removes a wall segment.
    void setWall(int x, int y, boolean horizontal, boolean wall) {
        if (x + 1 < height() && y + 1 < width()) {
            if (horizontal) {
                horizontalWalls[x + 1][y] = wall;
            } else {
                verticalWalls[x][y + 1] = wall;
            }
        }
    }

    @Override
    public String toString() {
        return padDimension(height()) + padDimension(width()) + encodeWalls(horizontalWalls) + encodeWalls(verticalWalls);
    }
}
