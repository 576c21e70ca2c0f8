/*
 * Checks the cashout offer built from one rules entry and one tax tier for a single won selection
 * at odds 2.0 with a stake of 10. Each call of offer reconfigures the shared CashoutManager
 * instance, so the second call in the test replaces the first configuration before it asks again.
 */
package com.galnorio.sportterminal.ui.payout.cashout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import android.app.Application;

import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AppContext;

@RunWith(RobolectricTestRunner.class)
public class CashoutManagerTest {
    private static final String RULES = "{rules:[{id:1,branches:[-1],currencies:[1],betTypes:[10],fee:5,feeType:2,"
            + "minSelections:1,maxSelections:5,maxCashOutAmount:1000}]}";
    private static final String TAXES = "[{ProductTypeId:1,TaxTiers:[{Rate:10,TaxProfitFloor:0,TaxProfitCeiling:0}]}]";
    // A stake of 10 on one selection already won at 2.0.
    private static final String ORDER = "{amount:'10',orderProd:1,orderRows:[{bets:[{winStatus:2,"
            + "event:{ck:'5',bts:[{data:{id:'10',line:''},odds:[{price:'2.0',name:'1'}]}]}}]}]}";

    /**
     * Initialises AppContext before the manager is fetched, then loads the rules and tax table and
     * asks for an offer on ORDER; only the odds threshold differs between calls.
     */
    private static CashoutOffer offer(double oddsThreshold) throws Exception {
        AppContext.init(ApplicationProvider.<Application>getApplicationContext());
        CashoutManager manager = CashoutManager.getInstance();
        manager.updateCashoutConfigurations(1, oddsThreshold, new JSONObject(RULES), null, TAXES);
        return manager.getCashoutOfferFromRules(new JSONObject(ORDER));
    }

    @Test
    public void offerTakesTheFeePerSelectionAndTaxesTheProfit() throws Exception {
        // 2.0 x 0.95 = 1.9 on a stake of 10 gives 19, a profit of 9 taxed at 10%.
        CashoutOffer cashoutOffer = offer(100);
        // Gross 19 minus tax 0.9 leaves 18.1, and the rate string is Rate 10 shown with one
        // decimal.
        assertEquals(18.1, cashoutOffer.getNakedPayout(), 1e-9);
        assertEquals(0.9, cashoutOffer.getWinningTax(), 1e-9);
        assertEquals("10.0%", cashoutOffer.getTaxRate());
        // Odds above the threshold give no offer.
        assertNull(offer(1.5));
    }
}
