/*
 * Builds a list adapter over two product items of the same lotto (id 5) and checks the row each
 * one renders. The lotto is written to the lotto Realm from JSON with two draws. Draw 1 closed a
 * minute ago. Draw 2 closes in an hour and carries a special jackpot. Rows are looked up by lotto
 * and draw id in the store, so the JSON has to be committed before getView runs.
 */
package com.galnorio.sportterminal.ui.lotto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.data.DateFormatter;
import app.data.RealmProvider;
import app.eventsync.RealmTransactionBlock;
import app.realm.RealmHolder;

import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductsArrayAdapter;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottoProductsArrayAdapterTest {

    /** The lotto product list: each row reads its lotto and draw from the store; an open draw of a
     * bet type 3 lotto shows its special jackpot and close time, a closed draw shows it expired. */
    @Test
    public void rowsShowTheOpenDrawsJackpotAndTheClosedDrawAsExpired() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The app theme is applied to the context before any row layout is inflated from it.
        context.setTheme(R.style.AppTheme);
        RealmHolder.getManager(context);
        RealmProvider provider = RealmProvider.getInstance();
        // Runs a transaction on the main Realm before the lotto Realm is written to.
        provider.getRealm().executeTransaction(new RealmTransactionBlock());
        long now = System.currentTimeMillis();
        // One hour ahead (3,600,000 ms). Draw 1 uses now − 60,000 ms, so it has already closed
        // when the rows are built.
        long closes = now + 3600000;
        JSONObject json = new JSONObject("{id:5, name:'Lucky 6', betTypeId:3, currencyCode:'EUR', draws:[{id:1, closeBetTime:"
                + (now - 60000) + ", jackpot:10}, {id:2, closeBetTime:" + closes + ", jackpot:1000, specialJackpot:1234567.5}]}");
        // createOrUpdateObjectFromJson replaces any lotto 5 left by another test instead of adding
        // a second one.
        provider.getLottoRealm().executeTransaction(realm -> realm.createOrUpdateObjectFromJson(LottoData.class, json));

        // Row 0 refers to the open draw 2 and row 1 to the closed draw 1, each with a different
        // item type.
        LottoProductsArrayAdapter adapter = new LottoProductsArrayAdapter(context, R.layout.lotto_cell_item, Arrays.asList(
                new LottoProductItem(5L, 2L, LottoProductItem.ELottoProductItemType.traditionnalLotto),
                new LottoProductItem(5L, 1L, LottoProductItem.ELottoProductItemType.rapidos)));
        // A parent is needed only for inflating the rows; it never holds them.
        FrameLayout parent = new FrameLayout(context);

        View open = adapter.getView(0, null, parent);
        assertEquals("51", text(open, R.id.lotto_item_id));
        assertEquals("Lucky 6", text(open, R.id.lotto_item_name));
        // The special jackpot of 1234567.5 is shown rather than the plain jackpot of 1000. It is
        // grouped by thousands and prefixed with the currency code.
        assertEquals("EUR 1,234,567.5", text(open, R.id.lotto_item_amount));
        // The close time is rendered through the same DateFormatter, so the check does not depend
        // on locale or time zone.
        assertEquals(DateFormatter.format(new Date(closes)), text(open, R.id.lotto_item_end_time));

        View closed = adapter.getView(1, null, parent);
        assertEquals(context.getString(R.string.close_bet_time_expired), text(closed, R.id.lotto_item_end_time));
        // The expired row also shows its results view.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.lotto_item_results).getVisibility());
    }

    /**
     * Reads the text of a TextView in the row; the view with that id must be a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
