/*
 * Keeps the viewer's tile position, view angle and item list, which render reads every frame.
 * render steps each column's ray through the grid one tile line at a time and records each
 * column's wall distance. It then passes those depths to drawItems, which projects the items
 * nearest last and skips any whose centre column has a nearer wall. An item in cell n is placed at
 * the centre of tile 2n+1, which is 2n+1.5.
 */
package map;

import java.util.ArrayList;
import java.util.List;

/**
 * First-person ray caster over the tiles that its listener gives. Each frame casts one ray a
 * screen column from the cursor at the ray angle; walls are drawn as vertical slices, taller when
 * nearer, and items as tiles sized by their distance, unless a wall stands before them.
 */
public class MapOverlay {
    // Half the width of the view plane at distance 1, about 66 degrees of view.
    private static final double PLANE = 0.66;
    // An item's height against a wall's at the same distance.
    private static final double ITEM_SIZE = 0.5;

    private final MapListener listener;
    private final List<MapItem> items = new ArrayList<>();
    private double cursorX;
    private double cursorY;
    private double angle;

    public MapOverlay(MapListener listener) {
        this.listener = listener;
    }

    /**
     * Places the viewer in the middle of tile (x, y).
     */
    public void setCursor(int x, int y) {
        cursorX = x + 0.5;
        cursorY = y + 0.5;
    }

    public void setRayAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Items stand in maze cells; cell n is tile 2n+1.
     */
    public void setItems(List<MapItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Takes the items of either type in cell (x, y) off the map, once they are collected.
     */
    public void removeItems(int x, int y, int type, int otherType) {
        items.removeIf(item -> item.x == x && item.y == y && (item.type == type || item.type == otherType));
    }

    /**
     * Renders one frame of the given size in pixels.
     */
    public void render(int width, int height) {
        final double dirX = Math.cos(angle);
        final double dirY = Math.sin(angle);
        // The plane is the view direction turned a quarter turn and scaled by PLANE: at angle 0
        // the direction is (1, 0) and the plane is (0, 0.66).
        final double planeX = -dirY * PLANE;
        final double planeY = dirX * PLANE;
        final double[] depth = new double[width];
        for (int column = 0; column < width; column++) {
            // Runs from -1 at column 0 to just under 1 at the last column; at width 100, column 50
            // gives 0, the centre ray.
            double camera = 2.0 * column / width - 1;
            double rayX = dirX + planeX * camera;
            double rayY = dirY + planeY * camera;
            int tileX = (int) Math.floor(cursorX);
            int tileY = (int) Math.floor(cursorY);
            double deltaX = Math.abs(1 / rayX);
            double deltaY = Math.abs(1 / rayY);
            // Ray length to the first grid line on each axis, from the part of the tile left in
            // the ray's direction: 0.5 at a tile's centre.
            double sideX = (rayX < 0 ? cursorX - tileX : tileX + 1 - cursorX) * deltaX;
            double sideY = (rayY < 0 ? cursorY - tileY : tileY + 1 - cursorY) * deltaY;
            int side;
            // Tiles outside the maze are walls, so every ray ends.
            do {
                if (sideX < sideY) {
                    sideX += deltaX;
                    tileX += rayX < 0 ? -1 : 1;
                    side = 0;
                } else {
                    sideY += deltaY;
                    tileY += rayY < 0 ? -1 : 1;
                    side = 1;
                }
            } while (listener.tileAt(tileX, tileY) == 0);
            // Taking one step back gives the distance along the view direction rather than along
            // the ray, which keeps flat walls from bowing. From x 1.5 looking along +x, sideX goes
            // 0.5, 1.5 … 4.5 and stops at the wall tile 5, so the depth is 3.5.
            depth[column] = side == 0 ? sideX - deltaX : sideY - deltaY;
            // At height 100 and depth 3.5 the slice is about 28.6 pixels, drawn from row 35 to row
            // 64. Walls nearer than 1 overflow the frame, hence the clamps below.
            double slice = height / depth[column];
            listener.setTileColor(tileX, tileY, side);
            listener.drawGridLine(column, (int) Math.max(0, (height - slice) / 2), (int) Math.min(height - 1, (height + slice) / 2));
        }
        drawItems(width, height, dirX, dirY, planeX, planeY, depth);
    }

    private void drawItems(int width, int height, double dirX, double dirY, double planeX, double planeY, double[] depth) {
        // Because the plane is the direction turned and scaled, this determinant is always -PLANE,
        // so inverse is -1/0.66.
        final double inverse = 1 / (planeX * dirY - dirX * planeY);
        List<MapItem> sorted = new ArrayList<>(items);
        // The farthest first, so that nearer items cover them.
        sorted.sort((a, b) -> Double.compare(distance(b), distance(a)));
        for (MapItem item : sorted) {
            double relX = 2 * item.x + 1.5 - cursorX;
            double relY = 2 * item.y + 1.5 - cursorY;
            // Camera-space coordinates: across runs along the plane, and ahead is the forward
            // depth that is compared with the wall depths. At angle 0, ahead is just relX.
            double across = inverse * (dirY * relX - dirX * relY);
            double ahead = inverse * (planeX * relY - planeY * relX);
            if (ahead <= 0) {
                continue;
            }
            int centre = (int) (width / 2.0 * (1 + across / ahead));
            // Only the item's centre column is tested against the wall depth, so an item is drawn
            // whole or not at all. An item 2 ahead is drawn in front of a wall at 3.5, and one 6
            // ahead is skipped.
            if (centre < 0 || centre >= width || depth[centre] <= ahead) {
                continue;
            }
            int size = (int) (height * ITEM_SIZE / ahead);
            listener.drawTile(centre - size / 2, (height - size) / 2, centre + size / 2, (height + size) / 2, item.type);
        }
    }

    private double distance(MapItem item) {
        double relX = 2 * item.x + 1.5 - cursorX;
        double relY = 2 * item.y + 1.5 - cursorY;
        return relX * relX + relY * relY;
    }
}
