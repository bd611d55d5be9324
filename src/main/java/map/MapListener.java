/*
 * The callbacks MapOverlay makes while rendering: tileAt during each ray's walk, setTileColor just
 * before each column's drawGridLine, then drawTile for each visible item.
 */
package map;

/**
 * What MapOverlay draws through. Tiles are in tile coordinates, screen positions in pixels.
 */
public interface MapListener {
    /**
     * Sets the colour of the next wall slice; side is 0 for a wall met across x, 1 across y.
     */
    void setTileColor(int x, int y, int side);

    void drawTile(int x1, int y1, int x2, int y2, int type);

    void drawGridLine(int x, int y1, int y2);

    /**
     * 0 for an open tile; anything else is a wall.
     */
    int tileAt(int x, int y);
}
