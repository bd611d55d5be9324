/*
 * Seven move event constants, none carrying fields or behavior.
 */
package app.maze;

public enum MoveEvent {
    Set,
    Ready,
    Reset,
    Goal,
    InvalidMove,
    MovedOutside,
    None;
}
