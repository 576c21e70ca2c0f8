/*
 * Names four placement choices: top only, bottom only, both, or neither.
 */
package app.data;

public enum Position {
    TOP,
    BOTTOM,
    BOTH,
    NONE;
    private Position() {
    }
}
