/*
 * Holds one lazily created shared record of the data needed to reprint a Lotto5_90 ticket, plus a
 * static place-process flag that lives on the class rather than the instance. Callers fill the
 * record through getReprintGame and empty it with clearReprintGame.
 */
package com.galnorio.sportterminal;

public class GSportsLotto5_90Manager {
    /**
     * All fields are boxed or references, so each one is null until a caller sets it; the empty
     * constructor sets nothing.
     */
    public static class Lotto5_90GameData {
        public String gameName;
        public Integer drawId;
        public String drawDate;
        public String m_barcode;
        public Integer m_numberOfLines;
        public Integer totalStake;
        public Integer maxPayout;

        public Lotto5_90GameData() {
        }
    }

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Singleton instance.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    public static boolean s_isInLotto5_90PlaceProcess;
    /**
     * Created on the first getInstance call; the record is attached in initInstance, so callers
     * must go through getInstance to get a non-null record.
     */
    private static GSportsLotto5_90Manager s_singletonInstance;

    private Lotto5_90GameData m_reprintLotto5_90GameData;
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
    public static GSportsLotto5_90Manager getInstance() {
        if (null == s_singletonInstance) {
            initInstance();
        }

        return s_singletonInstance;
    }

    /**
     * Builds the instance first and then its reprint record, since the record is assigned onto the
     * new instance.
     */
    private static void initInstance() {
        s_singletonInstance = new GSportsLotto5_90Manager();

        s_singletonInstance.m_reprintLotto5_90GameData = new Lotto5_90GameData();
    }
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // END: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************

    public void clearReprintGame() {
        // Resets each field of the shared record to null instead of making a new record, so a
        // reference obtained earlier from getReprintGame sees the cleared values too.
        this.m_reprintLotto5_90GameData.gameName = null;
        this.m_reprintLotto5_90GameData.drawId  = null;
        this.m_reprintLotto5_90GameData.drawDate = null;
        this.m_reprintLotto5_90GameData.m_barcode = null;
        this.m_reprintLotto5_90GameData.m_numberOfLines = null;
        this.m_reprintLotto5_90GameData.totalStake = null;
        this.m_reprintLotto5_90GameData.maxPayout = null;
    }

    /**
     * Returns the shared record itself, not a copy. Nothing is refilled here, so after
     * clearReprintGame every field reads null until set again.
     */
    public Lotto5_90GameData getReprintGame() {
        return this.m_reprintLotto5_90GameData;
    }
}
