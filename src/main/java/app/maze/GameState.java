/*
 * Holds one maze game laid over a real-world rectangle that the player walks out. Corners are
 * captured in turn: setPendingPoint supplies a position, advancePhase stores it as topLeft,
 * topRight and then bottomRight, and addSample averages readings into rawDistance, the length of
 * one cell in metres. start() squares those corners into a rectangle, converts the side lengths
 * into a width and height in cells, and prepares primaryWalls, the goal and secondaryWalls. After
 * that, handleTouch and acceptCandidate move lastValidCell through the maze and report MoveEvents,
 * with columnOf and rowOf mapping positions to cells. The state travels by Parcel or as a
 * ':'-separated string read back from a Barcode.
 */
package app.maze;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.Random;

public class GameState implements Parcelable {

    /**
     * Board size that start() falls back to when the walked corners fail isGeometryValid.
     */
    private static final int DEFAULT_WIDTH = 5;
    private static final int DEFAULT_HEIGHT = 7;
    /**
     * Each distance passed to addSample is multiplied by this before it enters the running mean.
     */
    private static final float SAMPLE_WEIGHT = 1.8F;
    public static final Parcelable.Creator<GameState> CREATOR = new GameStateCreator();
    private static final int UNKNOWN_PHASE = 0;
    private static final int FIRST_SIDE_PHASE = 1;
    private static final int SECOND_SIDE_PHASE = 2;
    private static final int STEADY_PHASE = 3;
    /**
     * Walking phase: advancePhase moves it through 0, 1, 2, 3 and back to 0, storing a corner at
     * each of the first three steps.
     */
    private int phase;
    private GeoPoint topLeft;
    private GeoPoint topRight;
    private GeoPoint bottomLeft;
    private GeoPoint bottomRight;
    private int sampleCount;
    /**
     * Metres per cell, the running mean built by addSample; toCellCount divides distances by it,
     * using at least 1.
     */
    private float rawDistance;
    /**
     * Kept at rawDistance / 1.15 wherever rawDistance is set; isBelowThreshold compares against
     * it.
     */
    private float smoothedDistance;
    /**
     * Latest position from setPendingPoint; advancePhase copies it into the next corner and
     * getCurrentPosition maps it to a cell.
     */
    private GeoPoint pendingPoint;
    private GameStatus status;
    /**
     * Cell the player last reached legally; handleTouch checks paths starting from here.
     */
    private Point lastValidCell;
    private Point goalCell;
    /**
     * Full maze that isPathClear and costAt read.
     */
    private Maze primaryWalls;
    /**
     * Second maze, started by buildClosedMaze, into which handleTouch copies the walls between a
     * blocked pair of cells.
     */
    private Maze secondaryWalls;
    private int width;
    private int height;
    /**
     * Set by the Barcode constructor and carried through the parcel as 1 or 0.
     */
    private boolean isLocked;
    /**
     * Set by start() when the third corner lay to the left of the first side, so topRight and
     * bottomRight were exchanged.
     */
    private boolean isSwapped;

    public GameState() {
        topLeft = null;
        topRight = null;
        bottomLeft = null;
        bottomRight = null;
        primaryWalls = null;
        secondaryWalls = null;
        phase = UNKNOWN_PHASE;
        sampleCount = 0;
        rawDistance = 0;
        smoothedDistance = 0;
        pendingPoint = null;
        status = GameStatus.Setup;
        goalCell = null;
        isLocked = false;
        isSwapped = false;
    }

    /**
     * Used by GameStateCreator; phase, sampleCount and isSwapped are not in the parcel, so they
     * start at 0 or false and phase restarts as UNKNOWN_PHASE.
     */
    protected GameState(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeFields writes; changing one side without the other shifts
     * every later field.
     */
    private void readFromParcel(Parcel in) {
        topLeft = new GeoPoint(in.readDouble(), in.readDouble());
        topRight = new GeoPoint(in.readDouble(), in.readDouble());
        bottomLeft = new GeoPoint(in.readDouble(), in.readDouble());
        // The third corner, written from bottomRight, is read into bottomLeft, and bottomRight
        // refers to that same object.
        bottomRight = bottomLeft;
        primaryWalls = (Maze) in.readSerializable();
        secondaryWalls = (Maze) in.readSerializable();
        // A null lastValidCell was written as 0,0, so it comes back as cell (0,0).
        lastValidCell = new Point(in.readInt(), in.readInt());
        // A goal written as -1,-1 means no goal; start() replaces any negative goal.
        goalCell = new Point(in.readInt(), in.readInt());
        pendingPoint = new GeoPoint(in.readDouble(), in.readDouble());
        rawDistance = in.readFloat();
        // Recomputed rather than stored, with the same ratio addSample uses.
        smoothedDistance = rawDistance / 1.15f;
        width = in.readInt();
        height = in.readInt();
        isLocked = in.readInt() > 0;
        status = GameStatus.fromName(in.readString());
    }

    /**
     * Expects ten ':'-separated fields in serialize() order; the wall text, last, may hold ':'.
     * A loaded game is locked, so addSample leaves rawDistance unchanged.
     */
    public GameState(Barcode save) throws IOException {
        this();
        // With a limit of 10, split returns at most ten parts, so fewer than ten means a field is
        // missing.
        String[] splitBarcode = save.rawValue.split(":", 10);
        if (splitBarcode.length != 10) {
            throw new IOException("invalid barcode");
        }
        try {
            topLeft = new GeoPoint(Double.valueOf(splitBarcode[0]), Double.valueOf(splitBarcode[1]));
            topRight = new GeoPoint(Double.valueOf(splitBarcode[2]), Double.valueOf(splitBarcode[3]));
            bottomLeft = new GeoPoint(Double.valueOf(splitBarcode[4]), Double.valueOf(splitBarcode[5]));
            // Only three corners are saved; bottomRight shares the third.
            bottomRight = bottomLeft;
            rawDistance = Float.valueOf(splitBarcode[6]);
            smoothedDistance = rawDistance / 1.15f;
            goalCell = new Point(Integer.valueOf(splitBarcode[7]), Integer.valueOf(splitBarcode[8]));
            primaryWalls = new Maze(splitBarcode[9]);
            this.status = GameStatus.Setup;
            isLocked = true;
        } catch (NumberFormatException nfe) {
            // Wrapped so callers handle one checked exception for any malformed number.
            throw new IOException(nfe);
        }
    }

    /**
     * Null corners and a null pendingPoint are written as 0,0 and a null goal as -1,-1, so every
     * numeric slot is filled.
     */
    private void writeFields(Parcel parcel) {
        parcel.writeDouble(topLeft == null ? 0 : topLeft.getLatitude());
        parcel.writeDouble(topLeft == null ? 0 : topLeft.getLongitude());
        parcel.writeDouble(topRight == null ? 0 : topRight.getLatitude());
        parcel.writeDouble(topRight == null ? 0 : topRight.getLongitude());
        parcel.writeDouble(bottomRight == null ? 0 : bottomRight.getLatitude());
        parcel.writeDouble(bottomRight == null ? 0 : bottomRight.getLongitude());
        parcel.writeSerializable(primaryWalls);
        parcel.writeSerializable(secondaryWalls);
        parcel.writeInt(lastValidCell == null ? 0 : lastValidCell.x);
        parcel.writeInt(lastValidCell == null ? 0 : lastValidCell.y);
        parcel.writeInt(goalCell == null ? -1 : goalCell.x);
        parcel.writeInt(goalCell == null ? -1 : goalCell.y);
        parcel.writeDouble(pendingPoint == null ? 0 : pendingPoint.getLatitude());
        parcel.writeDouble(pendingPoint == null ? 0 : pendingPoint.getLongitude());
        parcel.writeFloat(rawDistance);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(isLocked ? 1 : 0);
        parcel.writeString(status.toString());
    }

    // Converts a distance into a number of cells of size rawDistance.
    private int toCellCount(double distance) {
        // Rounds, drops the sign, then truncates: 23.6 m with rawDistance 5 gives 24 / 5 = 4.8, so
        // 4 cells; a rawDistance below 1 counts as 1.
        return (int) (Math.abs(Math.round(distance)) / Math.max(1, rawDistance));
    }

    /**
     * Cells 0 or 1 steps from the goal return that Manhattan distance; farther cells score from 2
     * to 8, lower when the four openCells counts add up higher.
     */
    private int costAt(Point cell, int width, int height) {
        final int MIN_COST = 2;
        final int MAX_COST = 8;
        int cost = cell.manhattanDistance(goalCell);
        if (cost >= 2) {
            int left = primaryWalls.openCellsBefore(cell);
            int top = primaryWalls.openCellsRight(cell);
            int right = primaryWalls.openCellsLeft(cell);
            int bottom = primaryWalls.openCellsAfter(cell);
            // Side of a square with the board's area, truncated: 5 by 7 gives (int) sqrt(35) = 5.
            int size = (int) Math.sqrt(width * height);
            // With size 5, counts summing to 3 give 8 - 24/5 = 8 - 4 = 4; a sum of 5 or more gives
            // 0, raised to 2.
            cost = Math.max(MIN_COST, MAX_COST - Math.min(size, left + top + right + bottom) * MAX_COST / size);
            // On a board narrower or shorter than 4 cells, a cost of 3 is raised to 4.
            if (cost == MIN_COST + 1 && (width < MIN_COST + 2 || height < MIN_COST + 2)) {
                cost++;
            }
        }
        return cost;
    }

    /**
     * Rejects the -1 that columnOf and rowOf return for off-board points.
     */
    private boolean isOnBoard(Point cell) {
        return cell.isNonNegative() && cell.x < width && cell.y < height;
    }

    /**
     * Looks up the cell under pendingPoint; only an on-board cell becomes lastValidCell and sets
     * status to Valid.
     */
    public boolean acceptCandidate(Point candidate) {
        boolean valid = false;
        Point cell = getCurrentPosition();
        if (isOnBoard(cell)) {
            lastValidCell = cell;
            status = GameStatus.Valid;
            valid = true;
        }
        return valid;
    }

    /**
     * Builds a new maze, a new second maze and a new goal for the current width and height; if the
     * goal lands on start, it recurses and regenerates everything until they differ.
     */
    public void restart(Point start) {
        primaryWalls = new MazeGenerator(width, height).generate();
        secondaryWalls = new MazeGenerator(width, height).buildClosedMaze();
        goalCell = Point.randomWithin(new Random(System.currentTimeMillis()), width, height);
        if (goalCell.equals(start)) {
            restart(start);
        } else {
            lastValidCell = start;
            status = GameStatus.Valid;
        }
    }

    /**
     * Running mean of distance × 1.8 over all samples: with no prior samples a 5 m reading sets
     * rawDistance to 9, and a second 5 m reading keeps it at (9×1 + 9)/2 = 9. Ignored in
     * STEADY_PHASE or when locked.
     */
    public void addSample(float distance) {
        if (phase != STEADY_PHASE && !isLocked) {
            rawDistance = (rawDistance * sampleCount + distance * SAMPLE_WEIGHT) / (sampleCount + 1);
            smoothedDistance = rawDistance / 1.15f;
            sampleCount++;
        }
    }

    public void setPendingPoint(GeoPoint pendingPoint) {
        this.pendingPoint = pendingPoint;
    }

    /**
     * Stores pendingPoint in the corner for the current phase and moves on: UNKNOWN sets topLeft,
     * FIRST_SIDE sets topRight, SECOND_SIDE sets bottomRight; from STEADY it clears those three
     * corners and the sample count to start over. Returns the new phase.
     */
    public int advancePhase() {
        switch(phase) {
            case FIRST_SIDE_PHASE:
                topRight = pendingPoint;
                phase = SECOND_SIDE_PHASE;
                break;
            case SECOND_SIDE_PHASE:
                bottomRight = pendingPoint;
                phase = STEADY_PHASE;
                break;
            case STEADY_PHASE:
                topLeft = null;
                topRight = null;
                bottomRight = null;
                sampleCount = 0;
                phase = UNKNOWN_PHASE;
                break;
            default: //UNKNOWN_PHASE
                topLeft = pendingPoint;
                phase = FIRST_SIDE_PHASE;
        }
        return phase;
    }

    /**
     * Does nothing unless status.isRunning(). When firstDown is false, any on-board cell becomes
     * lastValidCell without a path check and reports Ready. When it is true, a move along a clear
     * path reports Set, or Reset when recovering from Invalid, and Goal wins on the goal cell; a
     * blocked move from Valid turns Invalid and reports InvalidMove.
     */
    public MoveEvent handleTouch(Point currentCell, boolean firstDown) {
        MoveEvent event = MoveEvent.None;
        if (status.isRunning()) {
            if (isOnBoard(currentCell)) {
                if (firstDown) {
                    // Touching the same cell while Valid changes nothing and returns None.
                    if (!lastValidCell.equals(currentCell) || !status.equals(GameStatus.Valid)) {
                        if (primaryWalls.isPathClear(lastValidCell, currentCell)) {
                            lastValidCell = currentCell;
                            if (status.equals(GameStatus.Invalid)) {
                                status = GameStatus.Valid;
                                if (!lastValidCell.equals(goalCell)) {
                                    event = MoveEvent.Reset;
                                }
                            } else if (!lastValidCell.equals(goalCell)) {
                                event = MoveEvent.Set;
                            }
                            if (lastValidCell.equals(goalCell)) {
                                event = MoveEvent.Goal;
                            }
                        } else if (status.equals(GameStatus.Valid)) {
                            status = GameStatus.Invalid;
                            secondaryWalls.copyWallsBetween(primaryWalls, lastValidCell, currentCell);
                            event = MoveEvent.InvalidMove;
                        }
                    }
                } else {
                    lastValidCell = currentCell;
                    status = GameStatus.Valid;
                    event = MoveEvent.Ready;
                }
            } else if (firstDown) {
                status = GameStatus.Invalid;
                event = MoveEvent.MovedOutside;
            }
        }
        return event;
    }

    /**
     * Turns the three walked corners into a rectangle: the first side length is laid out at right
     * angles to the second side to place topLeft and bottomLeft, and width and height come from
     * the side lengths in cells.
     */
    public void start() {
        if (isGeometryValid()) {
            double firstSide = topLeft.distanceTo(topRight);
            double secondSide = topRight.distanceTo(bottomRight);
            double azimuth = topLeft.bearingTo(topRight);
            // Points one second-side length from topRight at right angles on each side of the
            // first side; whichever lies nearer bottomRight shows which way the walker turned.
            GeoPoint left = topRight.destinationPoint(secondSide, azimuth - 90);
            GeoPoint right = topRight.destinationPoint(secondSide, azimuth + 90);
            // Nearer the left point, so topRight and bottomRight are exchanged and the rectangle
            // is rebuilt from the swapped pair.
            if (left.distanceTo(bottomRight) < right.distanceTo(bottomRight)) {
                // Taken before the swap, from the original bottomRight toward the original
                // topRight.
                double swapAzimuth = bottomRight.bearingTo(topRight) + 90;
                GeoPoint swap = new GeoPoint(bottomRight);
                bottomRight = new GeoPoint(topRight);
                topRight = swap;
                topLeft = topRight.destinationPoint(firstSide, swapAzimuth);
                bottomLeft = bottomRight.destinationPoint(firstSide, swapAzimuth);
                isSwapped = true;
            } else {
                double azimuthBumped = topRight.bearingTo(bottomRight) + 90;
                topLeft = topRight.destinationPoint(firstSide, azimuthBumped);
                bottomLeft = bottomRight.destinationPoint(firstSide, azimuthBumped);
            }
            // The second side gives the column count and the first side gives the row count.
            width = toCellCount(secondSide);
            height = toCellCount(firstSide);
        } else {
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }
        // A maze or goal loaded from a Barcode is kept; only a missing one is generated.
        if (primaryWalls == null) {
            primaryWalls = new MazeGenerator(width, height).generate();
        }
        // The -1 goal restored from a parcel counts as missing.
        if (goalCell == null || !goalCell.isNonNegative()) {
            goalCell = Point.randomWithin(new Random(System.currentTimeMillis()), width, height);
        }
        secondaryWalls = new MazeGenerator(width, height).buildClosedMaze();
        status = GameStatus.Started;
    }

    /**
     * Bearing in degrees, 0 to 360, from topRight to topLeft.
     */
    public double getBearing() {
        return topRight.bearingTo(topLeft);
    }

    public GeoPoint getPendingPoint() {
        return pendingPoint;
    }

    /**
     * Returns 0 when pending maps to a board cell; otherwise returns the smallest
     * projectedDistance to the four edges.
     */
    public double distanceToBoundary(GeoPoint pending) {
        if (columnOf(pending) == -1 || rowOf(pending) == -1) {
            double top = pending.projectedDistance(topLeft, topRight);
            double right = pending.projectedDistance(topRight, bottomRight);
            double bottom = pending.projectedDistance(bottomRight, bottomLeft);
            double left = pending.projectedDistance(bottomLeft, topLeft);
            top = Math.min(top, right);
            top = Math.min(top, bottom);
            return Math.min(top, left);
        }
        return 0;
    }

    public Point getGoal() {
        return goalCell;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return height;
    }

    /**
     * With afterFirst during FIRST_SIDE_PHASE, measures to pendingPoint instead of the stored
     * topRight, giving the side length so far; returns 0 while either end is missing.
     */
    public int getFirstSideSize(boolean afterFirst) {
        GeoPoint end = phase == FIRST_SIDE_PHASE && afterFirst ? pendingPoint : topRight;
        return (topLeft != null && end != null) ? toCellCount(topLeft.distanceTo(end)) : 0;
    }

    public double getFirstSideDistance() {
        return topLeft.distanceTo(topRight);
    }

    public Point getCurrentPosition() {
        return new Point(columnOf(pendingPoint), rowOf(pendingPoint));
    }

    /**
     * Signed distance in metres of pendingPoint from the great circle through the first side.
     */
    public double getFirstSideDeviation() {
        return pendingPoint.crossTrackDistance(topLeft, topRight);
    }

    public double getSecondSideDeviation() {
        return pendingPoint.crossTrackDistance(topLeft, bottomLeft);
    }

    /**
     * true gives the full maze; false gives the second maze that handleTouch fills in.
     */
    public Maze getWalls(boolean finishedOnly) {
        return finishedOnly ? primaryWalls : secondaryWalls;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * Must keep the field order that the constructor from a Barcode reads.
     */
    String serialize() {
        return topLeft.getLatitude() + ":" + topLeft.getLongitude()
                + ":" + topRight.getLatitude() + ":" + topRight.getLongitude()
                + ":" + bottomRight.getLatitude() + ":" + bottomRight.getLongitude()
                + ":" + rawDistance + ":" + goalCell.x + ":" + goalCell.y + ":"
                + primaryWalls.toString();
    }

    /**
     * Indexed [column][row]; costAt needs primaryWalls and goalCell set first, as start() does.
     */
    int[][] createCostGrid(int width, int height) {
        int[][] cost = new int[width][height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Point cell = new Point(i, j);
                cost[i][j] = costAt(cell, width, height);
            }
        }
        return cost;
    }

    public float getRawDistance() {
        return rawDistance;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Same as getFirstSideSize for the second side, measured from topRight.
     */
    public int getSecondSideSize(boolean afterFirst) {
        GeoPoint end = phase == SECOND_SIDE_PHASE && afterFirst ? pendingPoint : bottomRight;
        return (topRight != null && end != null) ? toCellCount(topRight.distanceTo(end)) : 0;
    }

    public double getSecondSideDistance() {
        return topRight.distanceTo(bottomRight);
    }

    /**
     * Cell count from the line topLeft–topRight, checked against the distance from the opposite
     * line; toCellCount drops the sign, so requiring both to be under width rejects points beyond
     * either line. With width 5 and rawDistance 2, distances of 9 m and 12 m give 4 and 6, and 6 +
     * 1 > 5 returns -1.
     */
    int columnOf(GeoPoint pending) {
        int column = toCellCount(pending.crossTrackDistance(topLeft, topRight));
        int expectedAdjacent = toCellCount(pending.crossTrackDistance(bottomLeft, bottomRight));
        return column + 1 > width || expectedAdjacent + 1 > width ? -1 : column;
    }

    /**
     * Same check as columnOf across the other pair of sides, against height.
     */
    int rowOf(GeoPoint pending) {
        int row = toCellCount(pending.crossTrackDistance(topRight, bottomRight));
        int expectedAdjacent = toCellCount(pending.crossTrackDistance(topLeft, bottomLeft));
        return row + 1 > height || expectedAdjacent + 1 > height ? -1 : row;
    }

    /**
     * With rawDistance 9, the threshold is 9 / 1.15, about 7.83.
     */
    public boolean isBelowThreshold(float value) {
        return value < smoothedDistance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeFields(parcel);
    }

    public boolean isSwapped() {
        return isSwapped;
    }

    /**
     * Both sides must be at least 3 cells and their product under 10000, so 4 by 5 passes while 2
     * by 50 does not.
     */
    public boolean isGeometryValid() {
        final int MIN_CELL = 3;
        int secondSide = getSecondSideSize(false);
        int firstSide = getFirstSideSize(false);
        return secondSide >= MIN_CELL && firstSide >= MIN_CELL && secondSide * firstSide < 10000;
    }
}
