/*
 * Exposes one shared, fixed-order table of integer attribute ids for lookups.
 */
package app.attrs;

public abstract class AttributeIds {
    public static final int[] attrIds = new int[]{16843071, 16843072, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821};
}
