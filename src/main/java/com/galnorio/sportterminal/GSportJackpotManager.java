/*
 * Keeps the shared jackpot state: available pool games grouped by sport and bet type, the odds
 * picked per event, and data for printing or reprinting a ticket. Every way of picking odds,
 * whether by hand, by favourite or at random, goes through updateJackpotBettingSlip. That method
 * toggles the pick in m_selectedJackpotOdds, then pushes the new line count and the stake per line
 * of BettingConfig.instance.currentGame to every slip listener. The current game must therefore be
 * set before odds are picked.
 */
package com.galnorio.sportterminal;

import android.util.LongSparseArray;

import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;

import config.BettingConfig;
import io.realm.Realm;
import io.realm.RealmList;
import app.data.RealmProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class GSportJackpotManager {
    /**
     * Told after each change to the picks with the line count and the current game's stake per
     * line; it receives -1 when an update arrives without an event or odd.
     */
    public interface JackpotBettingSlipInterface {
        void updateJackpotBettingSlip(int p_nbOfLines, int p_betAmountPerLine);
    }

    /**
     * The Realm passed here is closed as soon as updateView returns, so the listener must not keep
     * it.
     */
    public interface JackpotGamesInterface {
        void updateView(Realm realm);
    }

    public enum EJackpotViewType {
        pools, results
    }

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Singleton instance.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    private static GSportJackpotManager s_singletonInstance;

    private JackpotGamesInterface m_jackpotGamesListener;
    private List<JackpotBettingSlipInterface> m_bettingSlipListeners;

    private Game m_gameToPrint;
    private boolean m_isInRequestProcess;
    private JackpotDetailItem m_selectedJackpotDetailItem;
    /**
     * Keyed by sport type id and bet type id joined with an underscore, for example 1_5. Because
     * the TreeMap has string keys, they iterate in text order, so 10_1 comes before 2_1.
     */
    private Map<String, List<Game>> m_gameListGroupedByBetIdAndSportId;
    /**
     * Maps each event id to the odds picked on it, as odd name to display name. An event with no
     * picks has no entry, so size() is the number of events with at least one pick.
     */
    private LongSparseArray<Map<String, String>> m_selectedJackpotOdds;
    private EJackpotViewType m_jackpotViewType;
    private PoolGameData m_reprintPoolGameData;

    /**
     * Holder for reprint data: barcode, line count, the game, and a map from Long keys to string
     * sets, shared through getReprintGame.
     */
    public static class PoolGameData {
        public String m_barcode;
        public Integer m_numberOfLines;
        public Game m_reprintGame;
        public Map<Long, Set<String>> m_oddCks;

        public PoolGameData() {
            m_reprintGame = new Game();
            m_oddCks = new HashMap<>();
        }
    }

    public GSportJackpotManager() {
        this.m_selectedJackpotDetailItem = null;
        this.m_isInRequestProcess = false;
        this.m_gameToPrint = null;
    }

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    public static GSportJackpotManager getInstance() {
        if (null == s_singletonInstance) {
            initInstance();
        }

        return s_singletonInstance;
    }

    /**
     * The collections are created here, not in the constructor, so only the instance from
     * getInstance is ready for use.
     */
    private static void initInstance() {
        s_singletonInstance = new GSportJackpotManager();

        s_singletonInstance.m_gameListGroupedByBetIdAndSportId = new TreeMap<>();
        s_singletonInstance.m_selectedJackpotOdds = new LongSparseArray<>();
        s_singletonInstance.m_bettingSlipListeners = new ArrayList<>();
        s_singletonInstance.m_reprintPoolGameData = new PoolGameData();
    }
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // END: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************

    public void clearReprintGame() {
        // The game is set to null rather than emptied; getReprintGame creates a fresh Game the
        // next time it is asked for.
        this.m_reprintPoolGameData.m_barcode = null;
        this.m_reprintPoolGameData.m_numberOfLines = null;
        this.m_reprintPoolGameData.m_reprintGame = null;
        this.m_reprintPoolGameData.m_oddCks.clear();
    }

    public void clearSelectedJackpotOdds() {
        this.m_selectedJackpotOdds.clear();
        this.m_selectedJackpotDetailItem = null;
    }

    /**
     * Returns the product of how many odds are picked on each event, but only once every event
     * that is not cancelled has a pick; otherwise it returns 0. With p_printGame false it reads
     * BettingConfig's current game, else the print game. It also returns 0 when that game is null.
     */
    public int getNumberOfLine(boolean p_printGame) {
        int resInt = 0;
        Game currentGame;
        if (!p_printGame) currentGame = BettingConfig.instance.currentGame;
        else currentGame = m_gameToPrint;

        if (currentGame != null) {
            final int canceledEventNb = this.getCanceledEventNbInGame(currentGame);
            // Counts are compared, not ids. For example, 4 events with 1 cancelled need exactly 3
            // events picked; picks of 2, 1 and 3 odds then give 2 * 1 * 3 = 6 lines.
            if (currentGame.getEvents().size() - canceledEventNb == m_selectedJackpotOdds.size()) {
                for (int i = 0; i < m_selectedJackpotOdds.size(); i++) {
                    Map<String, String> jackpotOddsList = m_selectedJackpotOdds.valueAt(i);
                    if (resInt == 0) {
                        resInt = jackpotOddsList.size();
                    } else {
                        resInt = resInt * jackpotOddsList.size();
                    }
                }
            }
        }
        return resInt;
    }

    /**
     * Refills a null game or a null event list before returning, so callers can add events
     * straight away; the object returned is the shared one.
     */
    public PoolGameData getReprintGame() {
        if (this.m_reprintPoolGameData.m_reprintGame == null) {
            this.m_reprintPoolGameData.m_reprintGame = new Game();
        }

        if (this.m_reprintPoolGameData.m_reprintGame.getEvents() == null) {
            this.m_reprintPoolGameData.m_reprintGame.setEvents(new RealmList<PoolEvent>());
        }

        return this.m_reprintPoolGameData;
    }

    public boolean poolGameSelection(Long selectedEventId) {
        return BettingConfig.instance.selectPoolEvent(selectedEventId);
    }

    /**
     * Clears all picks, then for each event whose status is not 3 it picks the lowest-priced odd
     * through updateJackpotBettingSlip, so listeners are told once per event. Such an event needs
     * at least one odd, since index 0 is read first.
     */
    public void selectOddsByFavorite() {
        clearSelectedJackpotOdds();

        if (BettingConfig.instance.currentGame != null) {
            for (int i = 0; i < BettingConfig.instance.currentGame.getEvents().size(); i++) {
                PoolEvent event = BettingConfig.instance.currentGame.getEvents().get(i);
                if (event.getEventStatusId() != 3) {

                    int favoriteOdds = 0;
                    Float oddFavoritePrice = event.getOdds().get(0).getPrice();
                    for (int oddIndex = 1; oddIndex < event.getOdds().size(); oddIndex++) {
                        // The strict comparison keeps the earliest of equal prices: prices 2.1,
                        // 1.5, 1.5 select index 1.
                        if (oddFavoritePrice > event.getOdds().get(oddIndex).getPrice()) {
                            oddFavoritePrice = event.getOdds().get(oddIndex).getPrice();
                            favoriteOdds = oddIndex;
                        }
                    }

                    updateJackpotBettingSlip(event, event.getOdds().get(favoriteOdds));
                }
            }
        }
    }

    /**
     * Clears all picks, then for each event whose status is not 3 it picks one odd at random,
     * going through updateJackpotBettingSlip like the favourite selection.
     */
    public void selectOddsRandomally() {
        clearSelectedJackpotOdds();

        if (BettingConfig.instance.currentGame != null) {
            for (int i = 0; i < BettingConfig.instance.currentGame.getEvents().size(); i++) {
                PoolEvent event = BettingConfig.instance.currentGame.getEvents().get(i);
                if (event.getEventStatusId() != 3) {
                    Random rand = new Random();
                    // nextInt needs a positive bound, so an event with no odds makes this throw
                    // IllegalArgumentException.
                    int randomOdds = rand.nextInt(event.getOdds().size());

                    updateJackpotBettingSlip(event, event.getOdds().get(randomOdds));
                }
            }
        }
    }

    /**
     * Stores the type first so the listener sees the new value. The Realm is opened only when a
     * listener is set, and it is closed in finally even if updateView throws.
     */
    public void setJackpotViewType(EJackpotViewType p_selectedButton) {
        this.m_jackpotViewType = p_selectedButton;

        if (this.m_jackpotGamesListener != null) {
            Realm realm = null;
            try {
                realm = RealmProvider.getInstance().getRealm();
                this.m_jackpotGamesListener.updateView(realm);
            } finally {
                RealmProvider.close(realm);
            }
        }
    }

    /**
     * The detail item is dropped only when a selected game is being cleared. Passing null also
     * clears the selected pool event, while passing another game keeps both.
     */
    public void setSelectedGame(Game p_selectedGame) {
        BettingConfig bettingConfig = BettingConfig.instance;
        if (bettingConfig.currentGame != null && p_selectedGame == null) {
            m_selectedJackpotDetailItem = null;
        }

        bettingConfig.currentGame = p_selectedGame;
        if (p_selectedGame == null) {
            bettingConfig.selectedPoolEvent = null;
        }
    }

    /**
     * Rebuilds the grouped map from scratch. Games are first bucketed by sport type id in
     * ascending numeric order; each bucket is then split by bet type into keys such as 2_7, with
     * games keeping their input order within a key.
     */
    public void sortAvailablePools(List<Game> p_gamesToSort) {
        TreeMap<Long, List<Game>> sortedGamesBySport = new TreeMap<Long, List<Game>>();
        List<Game> gamesList;
        String gameId;

        m_gameListGroupedByBetIdAndSportId.clear();
        for (Game game : p_gamesToSort) {
            if (!sortedGamesBySport.containsKey(game.getSportTypeId())) {
                gamesList = new ArrayList<>();
                gamesList.add(game);

                sortedGamesBySport.put(game.getSportTypeId(), gamesList);
            } else {
                gamesList = sortedGamesBySport.get(game.getSportTypeId());
                gamesList.add(game);
            }
        }

        for (Map.Entry<Long, List<Game>> entry : sortedGamesBySport.entrySet()) {
            for (Game game : entry.getValue()) {
                gameId = game.getSportTypeId().toString() + "_" + game.getBetTypeId().toString();

                if (m_gameListGroupedByBetIdAndSportId.containsKey(gameId) == false) {
                    gamesList = new ArrayList<>();
                    gamesList.add(game);

                    m_gameListGroupedByBetIdAndSportId.put(gameId, gamesList);
                } else {
                    m_gameListGroupedByBetIdAndSportId.get(gameId).add(game);
                }
            }
        }
    }

    /**
     * Toggles one odd on one event, then notifies listeners. For example, if event 7 holds {1}:
     * picking X gives {1, X}, picking 1 again gives {X}, and picking X again removes event 7, so
     * no event keeps an empty map.
     */
    public void updateJackpotBettingSlip(PoolEvent p_eventInBetslip, PoolOdd p_selectedOdd) {
        if (p_eventInBetslip != null && p_selectedOdd != null) {
            Long eventId = p_eventInBetslip.getEventId();
            Map<String, String> jackpotEventItemBet;

            if (m_selectedJackpotOdds.get(eventId) != null) {
                jackpotEventItemBet = m_selectedJackpotOdds.get(eventId);

                if (jackpotEventItemBet.containsKey(p_selectedOdd.getName()) == true) {
                    // If the same bet is selected again, it is removed from the ticket.
                    if (jackpotEventItemBet.size() == 1) {
                        // If it is the last bet in the betslip, we remove the event from the betslip.
                        m_selectedJackpotOdds.remove(eventId);
                    } else {
                        jackpotEventItemBet.remove(p_selectedOdd.getName());
                    }
                } else {
                    jackpotEventItemBet.put(p_selectedOdd.getName(), p_selectedOdd.getDisplayName());
                }
            } else {
                // A TreeMap keeps an event's picked odds ordered by odd name.
                jackpotEventItemBet = new TreeMap<>();
                jackpotEventItemBet.put(p_selectedOdd.getName(), p_selectedOdd.getDisplayName());

                m_selectedJackpotOdds.put(p_eventInBetslip.getEventId(), jackpotEventItemBet);
            }

            // Null listener entries are skipped; each other listener gets the recomputed line
            // count, which stays 0 until every event that is not cancelled has a pick.
            for (int i = 0; i < m_bettingSlipListeners.size(); i++) {
                if (m_bettingSlipListeners.get(i) != null) {
                    // This dereferences currentGame without a null check, unlike the branch
                    // below.
                    m_bettingSlipListeners.get(i).updateJackpotBettingSlip(getNumberOfLine(false), BettingConfig.instance.currentGame.getBetAmountPerLine());
                }
            }
        } else {
            // With a null event or odd the picks stay unchanged; listeners are sent -1, but only
            // when a current game exists.
            for (int i = 0; i < m_bettingSlipListeners.size(); i++) {
                if (m_bettingSlipListeners.get(i) != null && BettingConfig.instance.currentGame != null) {
                    m_bettingSlipListeners.get(i).updateJackpotBettingSlip(-1, BettingConfig.instance.currentGame.getBetAmountPerLine());
                }
            }
        }
    }

    /**
     * Stores the caller's map as is, replacing any earlier picks for that event without toggling
     * or telling listeners; later toggles on this event change the caller's map.
     */
    public void addToJackpotBettingSlip(Long p_eventId, Map<String, String> p_eventItemBet) {
        this.m_selectedJackpotOdds.put(p_eventId, p_eventItemBet);
    }

    public Map<String, List<Game>> getGameListGroupedByBetIdAndSportId() {
        return this.m_gameListGroupedByBetIdAndSportId;
    }

    public Game getGameToPrint() {
        return m_gameToPrint;
    }

    public boolean getIsInRequestProcess() {
        return this.m_isInRequestProcess;
    }

    public EJackpotViewType getJackpotViewType() {
        return this.m_jackpotViewType;
    }

    public JackpotDetailItem getSelectedJackpotDetailItem() {
        return this.m_selectedJackpotDetailItem;
    }

    public LongSparseArray<Map<String, String>> getSelectedJackpotOdds() {
        return this.m_selectedJackpotOdds;
    }

    public void setGameToPrint(Game p_gameToPrint) {
        m_gameToPrint = p_gameToPrint;
    }

    public void setIsInRequestProcess(boolean p_isInRequestProcess) {
        this.m_isInRequestProcess = p_isInRequestProcess;
    }

    /**
     * Listeners are appended, so registering one twice makes it notified twice per update.
     */
    public void setJackpotBettingSlipListener(JackpotBettingSlipInterface p_listener) {
        this.m_bettingSlipListeners.add(p_listener);
    }

    public void setJackpotGamesListener(JackpotGamesInterface p_listener) {
        this.m_jackpotGamesListener = p_listener;
    }

    public void setSelectedJackpotDetailItem(JackpotDetailItem p_selectedJackpotDetailItem) {
        this.m_selectedJackpotDetailItem = p_selectedJackpotDetailItem;
    }

    /**
     * Counts the cancelled events of p_game so getNumberOfLine knows how many events need a pick.
     */
    private int getCanceledEventNbInGame(Game p_game) {
        int canceledEventNb = 0;
        for (int i = 0; i < p_game.getEvents().size(); i++) {
            // Event status 3 marks a cancelled event.
            if (p_game.getEvents().get(i).getEventStatusId() == 3) {
                ++canceledEventNb;
            }
        }

        return canceledEventNb;
    }
}
