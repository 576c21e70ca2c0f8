/*
 * Works out a cashout offer for a placed order from server-supplied cashout rules, tax tables and
 * a bet-type mapping, held in one lazily created shared instance. updateCashoutConfigurations must
 * run first: it parses the rules, sorts them by priority and fee, and stores taxes, currency, odds
 * threshold and mapping on the shared instance. getCashoutOfferFromRules then tries each rule in
 * that order. Each try checks every selection of the order JSON against the rule and against
 * event, bet type and odd records in the local Realm store. It then derives the amount from the
 * ratio of placed to current odds, the rule's fee, the product's tax tier and the rule's maximum.
 */
package com.galnorio.sportterminal.ui.payout.cashout;



import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galnorio.common.model.config.TaxDto;
import com.galnorio.common.model.config.TaxTierDto;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.payout.cashout.model.RuleDto;
import com.galnorio.sportterminal.ui.payout.cashout.model.Rules;

import app.data.AppContext;
import app.data.RealmProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashoutManager {
    /**
     * Rules in the order getSortedRules gives them; null until updateCashoutConfigurations runs,
     * so offers can't be computed before that.
     */
    private List<RuleDto> m_cashoutRules;
    private List<TaxDto> m_taxes;
    /**
     * An offer is refused when the product of placed-to-current odds ratios, fee included, exceeds
     * this value.
     */
    private double oddsThreshold;

    private static CashoutManager s_singletonInstance;
    private Integer loggedUserCurrencyId;
    private JSONObject m_jsonCashoutRules;
    private Gson gson;
    /**
     * Raw JSON text keyed by prematch bet type id; it is parsed again on each lookup in
     * getLiveBetIdFromPrematchBetId.
     */
    private String betTypeMappingJObject;
    private int taxRefundRate = 0;
    /**
     * Copied from AppContext's user token only when a non-null rule list is loaded.
     */
    private String cashoutToken;


    /**
     * Same arithmetic as the tail of getCashoutOfferForApplicableRule, but it takes odds lists
     * that are already gathered and never goes negative on tax. Example, percentage fee 5, market
     * 2.0 vs current 2.5: odds = 0.8 × 0.95 = 0.76; wager 10 gives 7.6 before tax and profit −2.4,
     * so tax is 0.
     */
    private CashoutOffer calculateCashoutOffer(RuleDto rule, JSONObject order, List<Double> betsMarketOdds, List<Double> betsActualOdds) throws JSONException {
        // Fee type 1 is fixed: the fee multiplier is applied once after the loop; any other type
        // multiplies it into every selection.
        boolean isFixed = rule.getFeeType() == 1;
        double fee = 1 - (rule.getFee() / 100);
        double wager =  Double.parseDouble(order.getString("amount"));
        int orderProd = order.getInt("orderProd");
        double odds = 1.0d;

        for (int i = 0; i < betsMarketOdds.size(); i++) {
            double oddPerc = isFixed ? 1 : fee;
            double marketOdds = betsMarketOdds.get(i);
            double actualOdds = betsActualOdds.get(i);
            odds *= (marketOdds / actualOdds) * (oddPerc);
        }

        if (odds > oddsThreshold) {
            return null;
        }

        // a fixed fee is applied once to the total, a percentage fee per selection above
        double cashoutAmountBeforeTax = odds * (isFixed ? fee : 1) * wager;
        double cashoutProfit = cashoutAmountBeforeTax - wager;
        double tax = getApplicableTaxRate(orderProd, cashoutProfit);
        double taxAmount = Math.max(0.0, cashoutProfit * tax / 100);

        double cashoutAmount = cashoutAmountBeforeTax - taxAmount;

        // When capped, tax is looked up for the cap itself. Example, cap 100 at 20%:
        // cashoutAfterTax 80, taxAmount 20, and the offer stays at 100.
        if (cashoutAmount > rule.getMaxCashOutAmount()) {
            tax = getApplicableTaxRate(orderProd, rule.getMaxCashOutAmount());
            double cashoutAfterTax = (1 - (tax / 100)) * rule.getMaxCashOutAmount();
            taxAmount = rule.getMaxCashOutAmount() - cashoutAfterTax;
            cashoutAmount = rule.getMaxCashOutAmount();
        }

        // The tax label is the rate's double text plus a percent sign, e.g. "20.0%".
        return new CashoutOffer(cashoutProfit, cashoutAmount, taxAmount, tax + "%", rule.getFee(), false);

    }

        private JSONArray filterOutRefundStatusFromBets(JSONArray orderBets) throws JSONException {
            JSONArray cleanedBetsArray = new JSONArray();
            for (int i = 0; i < orderBets.length(); i++) {
                JSONObject bet = orderBets.getJSONObject(i);

                // refunded selections are left out of a new array; the given array is not changed
                if (bet.getInt("winStatus") != 3) {
                    cleanedBetsArray.put(bet);
                }
            }
            return cleanedBetsArray;
        }

        /**
         * Profits that are negative or NaN fail the wager >= 0 test and pay no tax. Otherwise the
         * first tax entry whose product type equals orderProdType is used.
         */
        private double getApplicableTaxRate(Integer orderProdType, double wager) {
            if (!(wager >= 0) || m_taxes.isEmpty()) {
                return 0.0d;
            }
            TaxDto applicableTaxes = null;

            for (TaxDto taxes : m_taxes) {
                if (taxes.getProductTypeId().equals(orderProdType)) {
                    applicableTaxes = taxes;
                    break;
                }
            }

            if (applicableTaxes != null) {
                List<TaxTierDto> taxTiers = applicableTaxes.getTaxTiers();

                // A single tier applies its rate without checking floor or ceiling.
                if (taxTiers.size() == 1) {
                    return taxTiers.get(0).getRate();
                }

                for (TaxTierDto taxTier : taxTiers) {
                    // Tiers are scanned in list order; the floor is inclusive, the ceiling
                    // exclusive, and a ceiling of 0 means no upper bound. Example, tiers [0,1000)
                    // at 10 and [1000,0) at 20: profit 1500 gets 20.
                    if (wager >= taxTier.getTaxProfitFloor() && (wager < taxTier.getTaxProfitCeiling() || taxTier.getTaxProfitCeiling() == 0.0)) {
                        return taxTier.getRate();
                    }
                }
            }

            return 0.0d;
        }

    /**
     * Returns null when the rule doesn't apply, when any selection conflicts with local data or
     * rule limits, or when the JSON is malformed. The flags only record which check ended the
     * scan.
     */
    private CashoutOffer getCashoutOfferForApplicableRule(RuleDto rule, JSONObject order) {
        boolean conflict = false;
        boolean betRowBetsSelectionCountOutOfRange = false;
        boolean betRowBetsIsNotPending = false;
        boolean betRowBetsOddsValueOutOfRange = false;
        boolean betRowBetsCashoutOddsOutOfRange = false;

        if (!rule.getCurrencies().contains(loggedUserCurrencyId) || order == null) return null;
        // Parallel lists: index i holds the placed price and the current price of the same odd.
        List<Double> betsMarketOdds = new ArrayList<>();
        List<Double> betsActualOdds = new ArrayList<>();
        try {
            // Refunded selections (winStatus 3) are dropped per row before the selection count is
            // checked against the rule.
            JSONArray orderbets = order.getJSONArray("orderRows");
            // check for each row from a multiple order
            rows:
            for (int j = 0; j < orderbets.length(); j++) {
                JSONObject orderBet = orderbets.getJSONObject(j);
                JSONArray bets = orderBet.getJSONArray("bets");
                bets = filterOutRefundStatusFromBets(bets);
                if (bets.length() < rule.getMinSelections() || bets.length() > rule.getMaxSelections()) {
                    betRowBetsSelectionCountOutOfRange = true;
                    // This plain break leaves the rows loop directly, since it sits in that loop.
                    break;
                }
                for (int i = 0; i < bets.length(); i++) {
                    boolean isLive = false;
                    JSONObject bet = bets.getJSONObject(i);
                    int betWinStatus = bet.getInt("winStatus");
                    // Only winStatus 0 and 2 pass. Status 0 is checked against the local store;
                    // status 2 skips those lookups.
                    if (betWinStatus != 0 && betWinStatus != 2) {
                        betRowBetsIsNotPending = true;
                        break rows;
                    }
                    JSONObject event = bet.getJSONObject("event");
                    Event dbEvent = null;
                    if (betWinStatus == 0) {
                        Long eventId = Long.parseLong(event.getString("ck"));
                        dbEvent = RealmProvider.get().getRealm().where(Event.class).equalTo("id", eventId).findFirst();
                        // The event must exist locally with status 0 or 1; status 1 marks it live.
                        if (dbEvent == null || dbEvent.getStatus() != 0 && dbEvent.getStatus() != 1) {
                            conflict = true;
                            break rows;
                        }
                        isLive = dbEvent.getStatus() == 1;
                    }
                    JSONArray bts = event.getJSONArray("bts");
                    for (int k = 0; k < bts.length(); k++) {
                        JSONObject bt = bts.getJSONObject(k);
                        long betId = Long.parseLong(bt.getJSONObject("data").getString("id"));
                        // a prematch bet type id ending in 0 on a live event is mapped to its live bet type
                        if (isLive && Long.toString(betId).charAt(Long.toString(betId).length() - 1) == '0' && dbEvent != null && dbEvent.getStatus() == 1) {
                            betId = getLiveBetIdFromPrematchBetId(betId);
                            if (betId == -1) {
                                conflict = true;
                                break rows;
                            }
                        }
                        // The rule's bet types are matched after mapping, so a live rule must list
                        // the live id.
                        if (!rule.getBetTypes().contains(betId)) {
                            conflict = true;
                            break rows;
                        }
                        Bt dbBet = null;
                        if (betWinStatus == 0 && dbEvent != null) {
                            dbBet = dbEvent.getBts().where().equalTo("id", betId).findFirst();
                            if (dbBet == null || dbBet.getStatus() != 0) {
                                conflict = true;
                                break rows;
                            }
                        }
                        JSONArray odds = bt.getJSONArray("odds");
                        String line = bt.getJSONObject("data").getString("line");
                        for (int l = 0; l < odds.length(); l++) {
                            JSONObject odd = odds.getJSONObject(l);
                            String oddPrice = odd.getString("price");
                            String oddName = odd.getString("name");

                            // Bounds on the placed price; a null bound is not checked.
                            if ((rule.getOrigMinOddsPerSelection() != null && Double.parseDouble(oddPrice) < rule.getOrigMinOddsPerSelection()) ||
                                    (rule.getOrigMaxOddsPerSelection() != null && Double.parseDouble(oddPrice) > rule.getOrigMaxOddsPerSelection())) {
                                betRowBetsOddsValueOutOfRange = true;
                                break rows;
                            }

                            Odd dbOdd = null;
                            double cashoutOddPrice = 1.0d;
                            if (betWinStatus == 0) {
                                // A line is used in the lookup only when present and not the
                                // literal text "null".
                                if (!line.isEmpty() && !line.equals("null")) {
                                    dbOdd = dbBet.getOdds().where().equalTo("n", oddName).and().equalTo("l", line).findFirst();
                                } else {
                                    dbOdd = dbBet.getOdds().where().equalTo("n", oddName).findFirst();
                                }

                                if (dbOdd == null || dbOdd.getStatus() != 0) {
                                    conflict = true;
                                    break rows;
                                }

                                // Bounds on the current local price, checked only for selections
                                // looked up in the store.
                                if ((rule.getCashOutMinOddsPerSelection() != null && Double.parseDouble(dbOdd.getPrice()) < rule.getCashOutMinOddsPerSelection()) ||
                                        (rule.getCashOutMaxOddsPerSelection() != null && Double.parseDouble(dbOdd.getPrice()) > rule.getCashOutMaxOddsPerSelection())) {
                                    betRowBetsCashoutOddsOutOfRange = true;
                                    break rows;
                                }
                                cashoutOddPrice = Double.parseDouble(dbOdd.getPrice());
                            }

                            // For winStatus 2 the current price stays 1.0, so that selection's
                            // ratio is its full placed price.
                            betsActualOdds.add(cashoutOddPrice);
                            betsMarketOdds.add(Double.parseDouble(oddPrice));

                        }
                    }
                }
            }

            if (conflict || betRowBetsSelectionCountOutOfRange || betRowBetsIsNotPending || betRowBetsCashoutOddsOutOfRange || betRowBetsOddsValueOutOfRange) {
                return null;
            }

            boolean isFixed = rule.getFeeType() == 1;
            double fee = 1 - (rule.getFee() / 100);
            double odds = 1.0d;

            // Example, percentage fee 5, two selections 2.0/2.5 and 1.5/1.5: odds = (0.8 × 0.95) ×
            // (1 × 0.95) ≈ 0.722.
            for (int i = 0; i < betsMarketOdds.size(); i++) {
                double oddPerc = isFixed ? 1 : fee;
                double marketOdds = betsMarketOdds.get(i);
                double actualOdds = betsActualOdds.get(i);
                odds *= (marketOdds / actualOdds) * (oddPerc);
            }

            if (odds > oddsThreshold) {
                return null;
            }

            double wager = Double.parseDouble(order.getString("amount"));

            double cashoutAmountBeforeTax = odds * (isFixed ? fee : 1) * wager;
            double cashoutProfit = cashoutAmountBeforeTax - wager;

            double tax = getApplicableTaxRate(order.getInt("orderProd"), cashoutProfit);

            double taxAmount = tax / 100 * cashoutProfit;

            // A loss pays no tax; the rate lookup already returns 0 for negative profit.
            double cashoutAmount = cashoutProfit < 0 ? cashoutAmountBeforeTax : cashoutAmountBeforeTax - taxAmount;

            // there is a cashout amount limit which has priority over tax calculations

            if (cashoutAmount > rule.getMaxCashOutAmount()) {
                tax = getApplicableTaxRate(order.getInt("orderProd"), rule.getMaxCashOutAmount());

                // When capped, tax is derived from the cap and the wager. Example, cap 100, wager
                // 50, rate 20: 125 − 12.5 − 100 = 12.5, which equals (100 − 50) × 0.2 / 0.8.
                taxAmount = rule.getMaxCashOutAmount() / (1 - (tax/100)) - (wager * (tax / 100) / (1 - (tax/100))) - rule.getMaxCashOutAmount();

                cashoutAmount = rule.getMaxCashOutAmount();

            }


            // A negative tax amount is reported as 0.
            return new CashoutOffer(cashoutProfit, cashoutAmount, taxAmount < 0 ? 0 : taxAmount, tax + "%", rule.getFee(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The shared instance is created on first call; later calls return the same object.
     */
    public static CashoutManager getInstance(){
        if (s_singletonInstance == null) {
            initInstance();
        }
        return s_singletonInstance;
    }

    /**
     * Returns −1 when the mapping is absent or empty, when the id is not a key (JSONException), or
     * when the value is not an object (caught by the general handler).
     */
    private long getLiveBetIdFromPrematchBetId(long prematchBet) {
        if(betTypeMappingJObject == null) return -1;
        if (betTypeMappingJObject.isEmpty()) return -1;
        long liveBetId;
        try {
            JSONObject betTypeMap = new JSONObject(betTypeMappingJObject);
            JSONObject correspondingBetTypeIds = (JSONObject) betTypeMap.get(String.valueOf(prematchBet));
            liveBetId = correspondingBetTypeIds.getLong("liveBetTypeId");
        } catch (JSONException e) {
            e.printStackTrace();
            liveBetId = -1;
        } catch (Exception e){
            liveBetId = -1;
        }
        return liveBetId;
    }

    private static void initInstance() {
        s_singletonInstance = new CashoutManager();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // A default Gson is enough here; the rules and taxes are read into plain DTO types.
        s_singletonInstance.gson = gsonBuilder.create();

    }

    /**
     * The rules are already ordered by priority, then fee, so the first rule that yields an offer
     * wins; null means no rule applied.
     */
    public CashoutOffer getCashoutOfferFromRules(JSONObject data) {
        // go through all cashout offers in ascending order and return as soon as one can be calculated
        for (RuleDto rule : s_singletonInstance.m_cashoutRules) {
            CashoutOffer offer = getCashoutOfferForApplicableRule(rule, data);
            if (offer != null) return offer;
        }
        return null;
    }

    public void updateCashoutConfigurations(Integer loggedUserCurrencyId, double oddsTheshold, JSONObject cashoutRules, String betTypeMapping, String taxes) {
        // Kept as given so getJSONCashoutRules can return it unchanged.
        m_jsonCashoutRules = cashoutRules;

        s_singletonInstance.loggedUserCurrencyId = loggedUserCurrencyId;
        s_singletonInstance.oddsThreshold = oddsTheshold;
        s_singletonInstance.betTypeMappingJObject = betTypeMapping;

        try {
            if (cashoutRules != null) {
                Rules gsonCashoutRules = gson.fromJson(cashoutRules.toString(), Rules.class);

                List<RuleDto> rules = gsonCashoutRules.getRules();

                if (rules != null) {
                    for (RuleDto ruleDto : rules) {
                        // Priority must be set before sorting, because getSortedRules compares on
                        // it.
                        ruleDto.setUpPriority();
                    }
                    s_singletonInstance.m_cashoutRules = getSortedRules(rules);
                    s_singletonInstance.cashoutToken = AppContext.instance.userToken;
                } else {
                    // if rules is set to null, that means there are no rules for that cashout config
                    s_singletonInstance.m_cashoutRules = new ArrayList<>();
                }

            } else {
                s_singletonInstance.m_cashoutRules = new ArrayList<>();
            }

            if (taxes != null) {
                Type taxListType = new TypeToken<ArrayList<TaxDto>>(){}.getType();
                s_singletonInstance.m_taxes = gson.fromJson(taxes, taxListType);
            } else {
                s_singletonInstance.m_taxes = new ArrayList<>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            s_singletonInstance.m_cashoutRules = new ArrayList<>();
            s_singletonInstance.m_taxes = new ArrayList<>();
        }

    }

    /**
     * Sorts in place and returns the same list. Only the comparator's sign matters: lower priority
     * value first, then lower fee. Example, priorities 1 and 2 put the priority-1 rule first
     * whatever the fees.
     */
    private List<RuleDto> getSortedRules(List<RuleDto> cashoutOffers) {
        Collections.sort(cashoutOffers, (ruleDto, t1) -> {
            if (ruleDto.getPriority() < t1.getPriority()){
                return ruleDto.getFee() < t1.getFee() ? -4 : ruleDto.getFee().equals(t1.getFee()) ? -3 : -2;
            }
            if (ruleDto.getPriority() > t1.getPriority()) {
                return ruleDto.getFee() < t1.getFee() ? 2 : ruleDto.getFee().equals(t1.getFee()) ? +3 : +4;
            }
            return ruleDto.getFee().compareTo(t1.getFee());
        });
        return cashoutOffers;
    }

    private boolean isPrematchLiveConflict(long betId, Event dbEvent) {
        // True when the id's decimal form ends in 0 and the event has status 1.
        return Long.toString(betId).endsWith("0") && dbEvent != null && dbEvent.getStatus() == 1;
    }

    private boolean isWithinRange(double number, Double min, Double max) {
        // Both bounds are inclusive; a null bound leaves that side open.
        return (min == null || number >= min) && (max == null || number <= max);
    }

    public String getCashoutToken() {
        return s_singletonInstance.cashoutToken;
    }

    public JSONObject getJSONCashoutRules() {
        return m_jsonCashoutRules;
    }

    public int getTaxRefundRate() {
        // Only stored and returned; no offer computation here reads it.
        return taxRefundRate;
    }

    public void setTaxRefundRate(int taxRefundRate) {
        this.taxRefundRate = taxRefundRate;
    }

}
