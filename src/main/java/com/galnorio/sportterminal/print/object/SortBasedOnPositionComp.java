/*
 * Orders print entities by ascending verticalPosition, comparing the values instead of subtracting
 * them so extreme values cannot overflow.
 */
package com.galnorio.sportterminal.print.object;

import java.util.Comparator;

public class SortBasedOnPositionComp implements Comparator<PrintEntity> {

    @Override
    public int compare(PrintEntity o1, PrintEntity o2) {
        int x1 = o1.getVerticalPosition();
        int x2 = o2.getVerticalPosition();
        return (x1 == x2) ? 0 : (x1 < x2) ? -1 : 1;
    }
}
