/*
 * Holds the values a pool ticket printout needs: the game, the chosen odds, the stored odd checks,
 * the barcodes, and preformatted strings for lines, stakes and jackpot.
 * PoolDataMapper.preparePoolData fills every field once through the constructor. There are no
 * setters. The getters hand back the stored references as they are.
 */
package com.galnorio.sportterminal.print.print_data.pool;

import android.util.LongSparseArray;

import com.galnorio.common.model.pool.Game;

import java.util.Map;
import java.util.Set;

/**
 * Content data for the pool print view.
 */
public class PoolContentData {
    //region Private fields
    private String barcode;
    private Game game;
    private String jackpotVal;
    /**
     * Long keys to sets of strings, taken as-is from the jackpot manager's reprint game.
     */
    private Map<Long, Set<String>> m_oddCks;
    /**
     * US-grouped count such as "1,000", not a plain integer string.
     */
    private String numberOfLines;
    /**
     * Null on a fresh print and set on a reprint, since the mapper copies the reprint game's
     * barcode directly.
     */
    private String reprintBarcode;
    private LongSparseArray<Map<String, String>> selectedOdds;
    private String stakePerLine;
    /**
     * Already prefixed with the currency name, as are stakePerLine and jackpotVal.
     */
    private String totalStake;
    //endregion

    public PoolContentData(final Game game, final LongSparseArray<Map<String, String>> selectedOdds, final Map<Long, Set<String>> m_oddCks, final String reprintBarcode, final String numberOfLines, final String stakePerLine, final String totalStake, final String jackpotVal, final String barcode) {
        this.game = game;
        this.selectedOdds = selectedOdds;
        this.m_oddCks = m_oddCks;
        this.reprintBarcode = reprintBarcode;
        this.numberOfLines = numberOfLines;
        this.stakePerLine = stakePerLine;
        this.totalStake = totalStake;
        this.jackpotVal = jackpotVal;
        this.barcode = barcode;
    }

    //region Getters
    public String getBarcode() {
        return this.barcode;
    }

    public Game getGame() {
        return this.game;
    }

    public String getJackpotVal() {
        return this.jackpotVal;
    }

    public Map<Long, Set<String>> getM_oddCks() {
        return this.m_oddCks;
    }

    public String getNumberOfLines() {
        return this.numberOfLines;
    }

    public String getReprintBarcode() {
        return this.reprintBarcode;
    }

    public LongSparseArray<Map<String, String>> getSelectedOdds() {
        return this.selectedOdds;
    }

    public String getStakePerLine() {
        return stakePerLine;
    }

    public String getTotalStake() {
        return totalStake;
    }
    //endregion
}
