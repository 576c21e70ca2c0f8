/*
 * Keeps the shared instant-win state: the list of available fast games, the selected one, the
 * number of tickets chosen, the game to print and a reprint record. Apart from the reprint record,
 * each field is just stored and returned by its accessor pair. The static
 * s_isInInstantWinPlaceBetProcess flag lives on the class, apart from any instance.
 */
package com.galnorio.sportterminal;

import com.galnorio.common.model.instantWin.FastGame;

import java.util.List;

import org.json.JSONArray;

public class GSportsInstantWinManager {
    /**
     * Reprint record for a fast game ticket. The constructor starts the game and all three JSON
     * arrays non-null, while barcode, theme URL, maxAmountToWin and order id start null.
     */
    public static class FastGameData {
        public String m_barcode;
        public FastGame m_reprintGame;
        public JSONArray m_lines;
        public JSONArray m_gameEvents;
        public Long maxAmountToWin;
        public String m_themeUrl;
        public JSONArray m_winningEvents;
        public Integer m_orderId;

        public FastGameData() {
            m_reprintGame = new FastGame();
            m_lines = new JSONArray();
            m_gameEvents = new JSONArray();
            m_winningEvents = new JSONArray();
        }

    }

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Singleton instance.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    private static GSportsInstantWinManager s_singletonInstance;
    private boolean m_isInRequestProcess;
    /**
     * Created in initInstance, not the constructor, so it exists only on the instance given out by
     * getInstance.
     */
    private FastGameData m_reprintFastGameData;
    private List<FastGame> m_fastGamesList;
    private FastGame m_selectedFastGame;
    private Integer m_numberOfSelectedTickets;
    private FastGame m_fastGameToPrint;

    /**
     * Static and public, so it is shared process-wide and can be read or set without getInstance;
     * it starts false.
     */
    public static boolean s_isInInstantWinPlaceBetProcess;

    public GSportsInstantWinManager() {
        this.m_isInRequestProcess = false;
        m_fastGameToPrint = null;
    }
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // END: Singleton instance.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    public static GSportsInstantWinManager getInstance() {
        if (null == s_singletonInstance) {
            initInstance();
        }

        return s_singletonInstance;
    }

    private static void initInstance() {
        s_singletonInstance = new GSportsInstantWinManager();

        s_singletonInstance.m_reprintFastGameData = new FastGameData();
    }
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // END: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************

    public void clearReprintGame() {
        // Nulls every field, including the game and the JSON arrays. The next getReprintGame call
        // recreates those four, but the barcode, theme URL, maximum amount and order id stay null
        // until set again.
        this.m_reprintFastGameData.m_barcode = null;
        this.m_reprintFastGameData.m_reprintGame = null;
        this.m_reprintFastGameData.maxAmountToWin = null;
        this.m_reprintFastGameData.m_lines = null;
        this.m_reprintFastGameData.m_gameEvents = null;
        this.m_reprintFastGameData.m_themeUrl = null;
        this.m_reprintFastGameData.m_winningEvents = null;
        this.m_reprintFastGameData.m_orderId = null;
    }

    /**
     * Returns the shared record itself after replacing any null game or JSON array with an empty
     * one, so callers can append to the arrays without null checks.
     */
    public FastGameData getReprintGame() {
        if (this.m_reprintFastGameData.m_reprintGame == null) {
            this.m_reprintFastGameData.m_reprintGame = new FastGame();
        }

        if (this.m_reprintFastGameData.m_lines == null) {
            this.m_reprintFastGameData.m_lines = new JSONArray();
        }

        if (this.m_reprintFastGameData.m_gameEvents == null) {
            this.m_reprintFastGameData.m_gameEvents = new JSONArray();
        }

        if (this.m_reprintFastGameData.m_winningEvents == null) {
            this.m_reprintFastGameData.m_winningEvents = new JSONArray();
        }

        return this.m_reprintFastGameData;
    }

    public FastGame getFastGameToPrint() {
        return this.m_fastGameToPrint;
    }

    /**
     * Returns the stored list reference, which is null until setInstantWinGames is called.
     */
    public List<FastGame> getInstantWinGames() {
        return m_fastGamesList;
    }

    public boolean getIsInRequestProcess() {
        return this.m_isInRequestProcess;
    }

    /**
     * Boxed, so it stays null until setNumberOfSelectedTIckets is called.
     */
    public Integer getNumberOfSelectedTickets() {
        return m_numberOfSelectedTickets;
    }

    public FastGame getSelectedFastGame() {
        return m_selectedFastGame;
    }

    public void setFastGameToPrint(FastGame p_fastGame) {
        m_fastGameToPrint = p_fastGame;
    }

    /**
     * Keeps the caller's list, so later changes to it show up in getInstantWinGames.
     */
    public void setInstantWinGames(List<FastGame> instantWins) {
        m_fastGamesList = instantWins;
    }

    public void setIsInRequestProcess(boolean p_isInRequestProcess) {
        this.m_isInRequestProcess = p_isInRequestProcess;
    }

    public void setNumberOfSelectedTIckets(Integer p_numberOfSelectedTickets) {
        m_numberOfSelectedTickets = p_numberOfSelectedTickets;
    }

    public void setSelectedFastGame(FastGame p_fastGame) {
        m_selectedFastGame = p_fastGame;
    }
}
