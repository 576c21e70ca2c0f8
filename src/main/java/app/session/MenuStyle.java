/*
 * Three constants, header, item and none, with no fields or behavior.
 */
package app.session;

public enum MenuStyle {
    header, item,none
}
