/*
 * Keeps the state of a traditional lotto bet in one lazily created singleton: the selected lotto
 * data, the line count and its limit, the special jackpot flag, prepared bet numbers, draw
 * results, prizes and reprint data. Quick pick, shuffle and jackpot updates look up the selected
 * LottoData in Realm by m_selectedLottoDataId, so setSelectedLottoDataId must run first; it also
 * sets the line limit. Generated lines reach the screen through the registered LottoInterface, and
 * the manager calls it only when one is set. Before a bet is placed,
 * prepareTraditionnalLottoPlaceBet turns the screen's lines into a JSON array and records which
 * lines repeat an earlier one.
 */
package com.galnorio.sportterminal;

import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.DrawResult;
import com.galnorio.common.model.lotto.LinePrice;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.lotto.LotteryPrize;
import com.galnorio.sportterminal.lotto.LotteryUserOrder;
import com.galnorio.sportterminal.ui.bookingBet.BookingBetDialogFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;

import app.data.RealmProvider;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSportsLottoTraditionnalManager {

    /**
     * Groups a user order, its bet numbers as JSON and the special jackpot flag; the singleton
     * keeps one of these for reprinting a lotto game.
     */
    public static class LottoOrderData {

        public LotteryUserOrder m_lotteryUserOrder;
        public JSONArray        m_betNumbers;
        public boolean          m_isSpecialJackpot;

    }

    public static boolean s_isInLottoPlaceProcess = false;

    private static GSportsLottoTraditionnalManager s_singletonInstance = null;

    private List<LotteryUserOrder>                        m_lotteryUserOrders;
    private LottoBettingDetailItem                        m_selectedLottoBetType;
    private LotteryTypeDetailItem                         m_selectedLine;
    private Integer                                       m_selectedDrawsNumber           = 1;
    private LottoInterface                                m_lottoInterface;
    /**
     * Raised by quick pick, lowered by removeLine, reset by clearLottoLines and overwritten by
     * setLineCount; it is compared against m_maxLines.
     */
    private Integer                                       m_lineCount                     = 0;
    private boolean                                       m_isEditLineFragmentShown       = false;
    /**
     * Stays 50 until setSelectedLottoDataId finds lotto data, then becomes the highest
     * endLineCount of its line prices, or 0 when it has none.
     */
    private Number                                        m_maxLines                      = 50;
    private Long                                          m_selectedLottoDataId;
    private LottoProductItem.ELottoProductItemType        m_selectedLottoProductType;
    private boolean                                       m_isPayTableShown               = false;
    private boolean                                       m_isSpecialJackpot              = false;
    private JSONArray                                     m_betNumbers;
    private Double                                        m_payment;
    private BookingBetDialogFragment.LottoBooked          m_lottoBooked                   = null;
    /**
     * Keyed by the id given to setDrawResults and read back with the id given to getDrawResults.
     */
    private Map<Long, List<DrawResult>>                   m_drawResults;
    private Map<Long, Date>                               m_timestampLottoResults         = new HashMap<Long, Date>();
    private boolean                                       m_isResultsFragmentShown        = false;
    private List<LotteryPrize>                            m_lotteryPrizes;
    private Long                                          m_selectedDrawId;                       

    // Variable for lotto game reprint
    private LottoOrderData m_reprintLottoGame;

    /**
     * Indexes of lines whose sorted number list equals that of an earlier line; the first
     * occurrence is never listed.
     */
    private List<Integer>   m_betNumbersDoublonIndexes;

    public interface LottoInterface {
        public void addLine(List<Integer> mainNumbers, List<Integer> bonusNumbers, LotteryTypeDetailItem.ELottoCreationType creationType);
        public void removeLines(Integer number);
        public void clearLines();
        public void shuffleLine(LotteryTypeDetailItem lineData);
    }

    public static GSportsLottoTraditionnalManager getInstance() {

        if (s_singletonInstance == null) {
            GSportsLottoTraditionnalManager.initInstance();
        }

        return s_singletonInstance;
    }

    /**
     * The reprint holder, prize list and result map are created only here, so an instance made
     * with the public constructor keeps them null.
     */
    private static void initInstance() {
        s_singletonInstance = new GSportsLottoTraditionnalManager();

        s_singletonInstance.m_reprintLottoGame = new LottoOrderData();
        s_singletonInstance.m_lotteryPrizes = new ArrayList<LotteryPrize>();
        s_singletonInstance.m_drawResults = new HashMap<Long, List<DrawResult>>();
    }

    public GSportsLottoTraditionnalManager()
    {}

    /**
     * Drops the booking as well, so a cleared set of lines never keeps an old LottoBooked.
     */
    public void clearLottoLines() {
        m_lineCount     = 0;
        m_selectedLine  = null;

        LottoInterface lottoInterface = m_lottoInterface;

        if (lottoInterface != null) {
            lottoInterface.clearLines();
        }

        setLottoBooked(null);
    }

    /**
     * Filters draws whose closeBetTime is still in the future, then returns the one among them
     * with the earliest drawDate, or null when betting on every draw has closed.
     */
    public Draw getNextDrawForLottoData(LottoData lottoData) {

        RealmQuery<Draw> query = lottoData.getDraws().where().greaterThan("closeBetTime", new Date());

        if (query.count() > 0) {
            return query.equalTo("drawDate", query.minimumDate("drawDate")).findFirst();
        }

        return null;
    }

    /**
     * Payment becomes 0 rather than null, and the duplicate line indexes are left as they are.
     */
    public void clearLottoSelections()
    {
        m_payment = 0d;
        m_betNumbers        = null;
        m_lotteryUserOrders = null;
    }

    /**
     * Leaves m_isSpecialJackpot of the reprint data untouched.
     */
    public void clearReprintLottoGame() {

        m_reprintLottoGame.m_lotteryUserOrder   = null;
        m_reprintLottoGame.m_betNumbers         = null;
    }

    /**
     * Replaces a null order or null bet numbers with empty ones, so callers always get non-null
     * values for both.
     */
    public LottoOrderData getReprintLottoGame() {

        if (m_reprintLottoGame.m_betNumbers == null) {
            m_reprintLottoGame.m_betNumbers = new JSONArray();
        }

        if (m_reprintLottoGame.m_lotteryUserOrder == null) {
            m_reprintLottoGame.m_lotteryUserOrder = new LotteryUserOrder();
        }

        return m_reprintLottoGame;
    }

    /**
     * Rebuilds m_betNumbers and the duplicate indexes from scratch on each call, one JSON entry
     * per line in list order.
     */
    public void prepareTraditionnalLottoPlaceBet(List<LotteryTypeDetailItem> lotteryData) {

        Set<List<Integer>> uniqueBets = new HashSet<>();

        m_betNumbers                = new JSONArray();
        m_betNumbersDoublonIndexes  = new ArrayList();

        for (int index = 0; index < lotteryData.size(); ++index) {

            LotteryTypeDetailItem lottoBetNumbers = lotteryData.get(index);

            List<Integer> combinedBet = new ArrayList<>(lottoBetNumbers.getMainNumbers());
            List<Integer> bonusNumbers = new ArrayList<>(lottoBetNumbers.getBonusNumbers());

            // Sorting applies only to the copies used for duplicate checks; the JSON string keeps
            // each line's own order.
            if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO) {
                Collections.sort(combinedBet);
                Collections.sort(bonusNumbers);
            }

            combinedBet.addAll(bonusNumbers);

            // Main and bonus numbers are compared as one list, so for the LOTTO product
            // [9,3,5]&[2] and [3,5,9]&[2] are the same bet and the second line's index is
            // recorded.
            if (!uniqueBets.add(combinedBet)) {
                m_betNumbersDoublonIndexes.add(index);
            }

            JSONObject object = new JSONObject();

            StringBuilder builder = new StringBuilder();

            // Joins main numbers with commas and no trailing comma; for example, main numbers 5,
            // 3, 9 give 5,3,9.
            for (int numberIndex = 0; numberIndex < lottoBetNumbers.getMainNumbers().size(); ++numberIndex) {

                if (numberIndex < lottoBetNumbers.getMainNumbers().size() - 1) {
                    builder.append(lottoBetNumbers.getMainNumbers().get(numberIndex));
                    builder.append(",");                    
                } else {
                    builder.append(lottoBetNumbers.getMainNumbers().get(numberIndex));
                }
            }
            
            // The bonus part is written only when bonus numbers exist, after an ampersand, so main
            // 5, 3, 9 with bonus 2 becomes 5,3,9&2.
            if (!lottoBetNumbers.getBonusNumbers().isEmpty()) {
            
                builder.append("&");
            
                for (int bonusIndex = 0; bonusIndex < lottoBetNumbers.getBonusNumbers().size(); ++bonusIndex) {

                    if (bonusIndex < lottoBetNumbers.getBonusNumbers().size() - 1) {
                        builder.append(lottoBetNumbers.getBonusNumbers().get(bonusIndex));
                        builder.append(",");
                    } else {
                        builder.append(lottoBetNumbers.getBonusNumbers().get(bonusIndex));
                    }
                }
            }

            // A JSONException is only printed, and the entry is still added to the array.
            try {
                object.put("n", builder.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_betNumbers.put(object);
        }
    }

    /**
     * Only updates the local count and selection; the UI is not told, so the caller must remove
     * the line from its own list.
     */
    public void removeLine(LotteryTypeDetailItem lineToRemove) {
        m_lineCount--;

        if (m_selectedLine != null && lineToRemove.getId().equals(m_selectedLine.getId())) {
            m_selectedLine  = null;
        }
    }

    /**
     * With reset, the old list for the id is emptied and replaced; without reset, old results are
     * put in front of the given list, which must therefore be mutable. For example, old [A, B] and
     * new [C] give [A, B, C].
     */
    public void setDrawResults(List<DrawResult> drawResults, boolean resetDrawResults, Long timestampLottoResultsId) {
        if (resetDrawResults && m_drawResults.get(timestampLottoResultsId) != null) {
            m_drawResults.get(timestampLottoResultsId).clear();
        } else if (! resetDrawResults && m_drawResults.get(timestampLottoResultsId) != null) {
            drawResults.addAll(0, m_drawResults.get(timestampLottoResultsId));
        }

        m_drawResults.put(timestampLottoResultsId, drawResults);
    }

    /**
     * Brings the number of lines toward lineNumber: fewer lines are requested from the UI, and
     * more are generated here up to the m_maxLines limit.
     */
    public void setLineNumberByQuickPick(Integer lineNumber, LotteryTypeDetailItem.ELottoCreationType creationType) {

        // Shrinking only asks the UI to remove the difference, for example removeLines(2) when
        // going from 5 to 3, and leaves m_lineCount for the caller to adjust.
        if (m_lineCount > lineNumber) {
            LottoInterface lottoInterface = m_lottoInterface;

            if (lottoInterface != null) {
                lottoInterface.removeLines(m_lineCount - lineNumber);
            }
            return;
        }

        // Open Realm for this thread
        Realm realm = RealmProvider.getInstance().getRealm();

        LottoData lottoData;

        try {
            lottoData = realm.where(LottoData.class).equalTo("id", m_selectedLottoDataId).findFirst();

            if (lottoData == null)
                return;

            // A detached copy is kept so the numbers can still be read after the Realm is closed
            // below.
            lottoData = realm.copyFromRealm(lottoData);
        } finally {
            // Close Realm on this thread
            RealmProvider.closeRealm(realm);
        }

        // The cap is checked on each pass; with 2 lines, a target of 5 and a limit of 4, two lines
        // are added and the third pass is skipped.
        for (Integer lineIndex = m_lineCount; lineIndex < lineNumber; lineIndex++) {
            if (m_lineCount < m_maxLines.intValue()) {
                List<Integer> mainNumbers = new ArrayList<>();
                List<Integer> bonusNumbers = new ArrayList<>();

                // Draws from 1 to getMaxNumber and rejects repeats with no attempt limit, so
                // getSelectNumbers must not exceed getMaxNumber.
                while (mainNumbers.size() < lottoData.getSelectNumbers()) {

                    int newNumber = new Random().nextInt(lottoData.getMaxNumber()) + 1;

                    if (!mainNumbers.contains(newNumber)) {
                        mainNumbers.add(newNumber);
                    }
                }

                // Bet type 1 draws distinct bonus numbers from their own range. A special jackpot
                // instead draws distinct numbers that are not among the main numbers. This loop
                // has no attempt limit.
                if (lottoData.getBetTypeId() == 1 || m_isSpecialJackpot)
                {
                    while (bonusNumbers.size() < lottoData.getSelectBonusNumbers()) {
                        int newNumber = new Random().nextInt(lottoData.getMaxBonusNumber()) + 1;
                        if (lottoData.getBetTypeId() == 1 && !bonusNumbers.contains(newNumber)) {
                            bonusNumbers.add(newNumber);
                        } else if (m_isSpecialJackpot && !mainNumbers.contains(newNumber) && !bonusNumbers.contains(newNumber)) {
                            bonusNumbers.add(newNumber);
                        }
                    }
                }

                // The count is raised even when no LottoInterface is registered to show the line.
                m_lineCount++;

                LottoInterface lottoInterface = m_lottoInterface;

                if (lottoInterface != null) {
                    lottoInterface.addLine(mainNumbers, bonusNumbers, creationType);
                }
            }
        }
    }

    /**
     * The list held until now is emptied before the reference is replaced, so a list obtained
     * earlier from getLotteryPrizes becomes empty.
     */
    public void setLotteryPrizes(List<LotteryPrize> lotteryPrizes) {
        
        m_lotteryPrizes.clear();

        m_lotteryPrizes = lotteryPrizes;
    }

    /**
     * A non-null id that matches no LottoData leaves every field unchanged, and a null id clears
     * the id and product type but keeps m_maxLines.
     */
    public void setSelectedLottoDataId(Long selectedLottoDataId) {

        if (selectedLottoDataId != null)
        {
            Realm realm = null;
            
            try {
                realm = RealmProvider.getInstance().getRealm();
                
                LottoData lottoData = realm.where(LottoData.class).equalTo("id", selectedLottoDataId).findFirst();

                if (lottoData != null) {
                    m_selectedLottoDataId = selectedLottoDataId;

                    RealmList<LinePrice> linePrices = lottoData.getLinePrices();

                    if (linePrices != null && !linePrices.isEmpty()) {
                        // For example, line prices ending at 10, 20 and 50 lines give a limit of
                        // 50.
                        Number maxValue = linePrices.where().max("endLineCount");
                        m_maxLines      = (maxValue != null ? maxValue.intValue() : 0);
                    } else {
                        m_maxLines      = 0;
                    }
                }            
            } finally {
                if (realm != null)
                    RealmProvider.closeRealm(realm);
            }
        } else {
            m_selectedLottoDataId       = null;
            m_selectedLottoProductType  = null;
        }
    }

    /**
     * The item's lists are cleared before the lookup, so when no LottoData matches, the item is
     * returned with no numbers.
     */
    public LotteryTypeDetailItem shuffleLine(LotteryTypeDetailItem item) {

        item.getMainNumbers().clear();
        item.getBonusNumbers().clear();

        Realm realm = RealmProvider.getInstance().getRealm();

        try {
            LottoData lottoData = realm.where(LottoData.class).equalTo("id", m_selectedLottoDataId).findFirst();

            if (lottoData != null) {
                Random rnd = new Random();

                Set<Integer> mainNumberList = new HashSet<>();

                // Collecting into a HashSet removes repeats, so the stored order follows the set
                // and not the order of drawing.
                while (mainNumberList.size() < lottoData.getSelectNumbers()) {
                    mainNumberList.add(rnd.nextInt(lottoData.getMaxNumber()) + 1);
                }

                item.getMainNumbers().addAll(mainNumberList);

                if (lottoData.getBetTypeId() == 1 || m_isSpecialJackpot)
                {
                    Set<Integer> specialNumberList = new HashSet<>();

                    // Caps the bonus draws at three times the bonus range; for example, a range of
                    // 10 allows 30 tries, so a line can end with fewer bonus numbers than
                    // required.
                    int maxAttempts = lottoData.getMaxBonusNumber() * 3;
                    int attempts = 0;

                    while (specialNumberList.size() < lottoData.getSelectBonusNumbers() && attempts < maxAttempts) {
                        attempts++;
                        int newNumber = rnd.nextInt(lottoData.getMaxBonusNumber()) + 1;

                        if (lottoData.getBetTypeId() == 1) {
                            if (!specialNumberList.contains(newNumber)) {
                                specialNumberList.add(newNumber);
                            }
                        } else if (m_isSpecialJackpot) {
                            if (!mainNumberList.contains(newNumber) && !specialNumberList.contains(newNumber)) {
                                specialNumberList.add(newNumber);
                            }
                        }
                    }

                    item.getBonusNumbers().addAll(specialNumberList);
                }
            }
        } finally {
            RealmProvider.closeRealm(realm);
        }

        return item;
    }

    /**
     * Only hands the item to the UI; this method changes no numbers itself.
     */
    public void startShuffleLine(LotteryTypeDetailItem item) {
        LottoInterface lottoInterface = m_lottoInterface;

        if (lottoInterface != null) {
            lottoInterface.shuffleLine(item);
        }
    }

    /**
     * Updates the bonus/special numbers of the given lines.
     *
     * @param mode Operation mode:
     *             - 0: Fills the special numbers of each line, taking the pending special numbers
     *               first and random ones afterwards, skipping numbers already used as main or
     *               special numbers. Numbers are only added for a special jackpot.
     *             - 1: Stores the current special numbers of each line as pending ones and clears them.
     * @param list List of lines to update
     */
    public void updateLinesForJackpot(Integer mode, List<LotteryTypeDetailItem> list) {
    // A null mode or list and missing lotto data return before any line changes; any mode other
    // than 0 or 1 changes nothing.
    if (mode == null || list == null) {
        return;
    }

    Realm realm = null;
    try {
        realm = RealmProvider.getInstance().getRealm();
        LottoData lottoData = realm.where(LottoData.class).equalTo("id", m_selectedLottoDataId).findFirst();

        if (lottoData == null) {
            return;
        }

        Random rnd = new Random();

        for (int i = 0; i < list.size(); i++) {
            LotteryTypeDetailItem line = list.get(i);
            switch (mode) {
                case 0:
                    int maxAttempts = lottoData.getMaxBonusNumber() * 3;
                    int attempts = 0;

                    while (line.getBonusNumbers().size() < lottoData.getSelectBonusNumbers() && attempts < maxAttempts) {
                        attempts++;
                        int newNumber;

                        // A pending number is removed even when it is then not added, for example
                        // when it is already a bonus number or the special jackpot flag is off.
                        if (line.getPendingSpecialNumbers() != null && !line.getPendingSpecialNumbers().isEmpty()) {
                            Integer candidate = line.getPendingSpecialNumbers().get(0);
                            if (!line.getMainNumbers().contains(candidate)) {
                                newNumber = candidate;
                                line.getPendingSpecialNumbers().remove(0);
                            } else {
                                // Once the first pending number clashes with a main number, the
                                // whole pending list is dropped and every remaining pick is
                                // random.
                                line.setPendingSpecialNumbers(null);
                                newNumber = rnd.nextInt(lottoData.getMaxBonusNumber()) + 1;
                            }
                        } else {
                            line.setPendingSpecialNumbers(null);
                            newNumber = rnd.nextInt(lottoData.getMaxBonusNumber()) + 1;
                        }

                        if (m_isSpecialJackpot) {
                            if (!line.getMainNumbers().contains(newNumber) && !line.getBonusNumbers().contains(newNumber)) {
                                line.getBonusNumbers().add(newNumber);
                            }
                        }
                    }
                    break;

                // The copy keeps the pending numbers after the bonus list is cleared; an empty
                // list is stored when there were no bonus numbers.
                case 1:
                    if (line.getBonusNumbers() != null && !line.getBonusNumbers().isEmpty()) {
                        line.setPendingSpecialNumbers(new ArrayList<>(line.getBonusNumbers()));
                    } else {
                        line.setPendingSpecialNumbers(new ArrayList<>());
                    }
                    line.getBonusNumbers().clear();
                    break;
            }
        }
    } finally {
        RealmProvider.closeRealm(realm);
    }
}

    public JSONArray getBetNumbers() {
        return m_betNumbers;
    }

    public List<Integer> getBetNumbersDoublonIndexes() {
        return m_betNumbersDoublonIndexes;
    }

    /**
     * Returns the stored list itself, or null when no results were set for that id.
     */
    public List<DrawResult> getDrawResults(Long lottoDataId) {
        return  m_drawResults.get(lottoDataId);
    }

    public boolean getIsEditLineFragmentShown() {
        return m_isEditLineFragmentShown;
    }

    public boolean getIsPayTableShown() {
        return m_isPayTableShown;
    }

    public boolean getIsResultsFragmentShown() {
        return m_isResultsFragmentShown;
    }

    public boolean getIsSpecialJackpot() {
        return m_isSpecialJackpot;
    }

    public Integer getLineCount() {
        return m_lineCount;
    }

    public List<LotteryPrize> getLotteryPrizes() {
        return m_lotteryPrizes;
    }

    public List<LotteryUserOrder> getLotteryUserOrders() {
        return m_lotteryUserOrders;
    }

    public BookingBetDialogFragment.LottoBooked getLottoBooked() {
        return m_lottoBooked;
    }

    /**
     * Reflects the default of 50 until a lotto selection sets the limit.
     */
    public Integer getMaxRandomLines() {
        return m_maxLines.intValue();
    }

    public Double getPayment() {
        return m_payment;
    }

    public Long getSelectedDrawId() {
        return m_selectedDrawId;
    }

    public Integer getSelectedDrawsNumber() {
        return m_selectedDrawsNumber;
    }

    public LotteryTypeDetailItem getSelectedLotteryTypeDetailItem() {
        return m_selectedLine;
    }

    public LottoBettingDetailItem getSelectedLottoBettingDetailItem() {
        return m_selectedLottoBetType;
    }

    public Long getSelectedLottoDataId() {
        return m_selectedLottoDataId;
    }

    public LottoProductItem.ELottoProductItemType getSelectedLottoProductType() {
        return m_selectedLottoProductType;
    }

    public Date getTimestampLottoResult(Long lottoDataId) {
        return m_timestampLottoResults.get(lottoDataId);
    }

    public void setBetNumbersDoublonIndexes(List<Integer> betNumbersDoublonIndexes) {
        m_betNumbersDoublonIndexes = betNumbersDoublonIndexes;
    }

    public void setIsEditLineFragmentShown(boolean isShown) {
        m_isEditLineFragmentShown = isShown;
    }

    public void setIsPayTableShown(boolean isShown) {
        m_isPayTableShown = isShown;
    }

    public void setIsResultsFragmentShown(boolean isShown) {
        m_isResultsFragmentShown = isShown;
    }

    public void setIsSpecialJackpot(boolean isSpecialJackpot) {
        m_isSpecialJackpot = isSpecialJackpot;
    }

    /**
     * Overwrites the count without informing the UI or checking it against m_maxLines.
     */
    public void setLineCount(int lineCount) {
        m_lineCount = lineCount;
    }

    public void setLotteryUserOrders(List<LotteryUserOrder> lotteryUserOrders) {
        m_lotteryUserOrders = lotteryUserOrders;
    }

    public void setLottoBooked(BookingBetDialogFragment.LottoBooked lottoBooked) {
        m_lottoBooked = lottoBooked;
    }

    public void setLottoInterface(LottoInterface lottoInterface) {
        m_lottoInterface = lottoInterface;
    }

    public void setPayment(Double payment) {
        m_payment = payment;
    }

    public void setSelectedDrawId(Long selectedDrawId) {
        m_selectedDrawId = selectedDrawId;
    }

    public void setSelectedDrawsNumber(Integer selectedDrawsNumber) {
        m_selectedDrawsNumber = selectedDrawsNumber;
    }

    public void setSelectedLotteryTypeDetailItem(LotteryTypeDetailItem selectedLine) {
        m_selectedLine = selectedLine;
    }

    public void setSelectedLottoBettingDetailItem(LottoBettingDetailItem selectedLottoBetType) {
        m_selectedLottoBetType = selectedLottoBetType;
    }

    public void setSelectedLottoProductType(LottoProductItem.ELottoProductItemType selectedLottoProductType) {
        m_selectedLottoProductType = selectedLottoProductType;
    }

    public void setTimestampLottoResult(Date timestampLottoResult, Long lottoDataId) {
        m_timestampLottoResults.put(lottoDataId, timestampLottoResult);
    }

}
