/*
 * Sells lotto lines through the traditional lotto manager against the test backend. After login
 * the lotto Realm is refreshed until lotto 21 exists. The manager is then loaded with the product,
 * lotto, draw and draw count that the detail screen would set. One hand-picked line and one random
 * line are sold over two draws and checked in the user order list and the balance. A line with
 * only five numbers is then refused. The manager is a singleton, so each setter has to run before
 * prepareTraditionnalLottoPlaceBet and the send.
 */
package com.galnorio.sportterminal.ui.lotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.lotto.LotteryUserOrder;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;

import app.data.AppContext;
import app.data.RealmProvider;
import app.data.TerminalSession;
import database.DatabaseLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** A lotto slip as the detail screen sends it: lines picked by hand and at random over two draws, then PlaceBetLotto and the ticket's order. */
@RunWith(RobolectricTestRunner.class)
public class LottoPlaceBetTest {
    private final Backend backend = new Backend();

    /**
     * Copies the numbers into ArrayLists, so the item gets mutable lists even when it is given the
     * immutable lists from List.of. The creation type is always custom.
     */
    private static LotteryTypeDetailItem line(int id, List<Integer> numbers, List<Integer> bonus) {
        return new LotteryTypeDetailItem(id, new ArrayList<>(numbers), new ArrayList<>(bonus), LotteryTypeDetailItem.ELottoCreationType.custom);
    }

    @Test
    public void linesAreSoldForTheirDrawsAndALineWithTooFewNumbersIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        Backend.start();
        GSportsApiManager api = GSportsApiManager.getInstance();
        assertEquals("ok", backend.logIn("cashier", "1234"));

        // The sync flag is cleared before the forced refresh. The refresh is what stores the lotto
        // data in the lotto Realm.
        AppContext.instance.lottoSyncRunning = false;
        DatabaseLoader.instance.refresh(true);
        LottoData lotto = null;
        // Polls for up to 400 × 25 ms, about 10 s, while idling the main looper. If lotto 21 never
        // arrives, lotto stays null and the getNextDrawForLottoData call fails.
        for (int i = 0; i < 400 && lotto == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            lotto = RealmProvider.getInstance().getLottoRealm().where(LottoData.class).equalTo("id", 21L).findFirst();
        }
        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.LOTTO);
        GSportsLottoTraditionnalManager manager = GSportsLottoTraditionnalManager.getInstance();
        manager.setSelectedLottoDataId(21L);
        manager.setIsSpecialJackpot(false);
        // No booked slip and no special jackpot, so the bet is built only from the lines given
        // below.
        manager.setLottoBooked(null);
        long drawId = manager.getNextDrawForLottoData(lotto).getId();
        manager.setSelectedDrawId(drawId);
        // Two consecutive draws starting at the next one, so each line is sold twice.
        manager.setSelectedDrawsNumber(2);

        // An empty line with id 2 is filled with random numbers by the manager.
        LotteryTypeDetailItem random = manager.shuffleLine(line(2, List.of(), List.of()));
        // Six main numbers plus one bonus number make a complete line.
        manager.prepareTraditionnalLottoPlaceBet(Arrays.asList(line(1, List.of(3, 7, 12, 25, 33, 41), List.of(2)), random));
        // Two lines over two draws make 4 line-draws. The payment of 4.0 matches that, and the
        // balance check below expects exactly this amount taken off.
        manager.setPayment(4.0);
        api.sendPlaceLottoBet(backend, drawId);
        // A successful sale reaches the callback as the string "received". The ticket details are
        // read from the manager afterwards.
        assertEquals("received", backend.await());
        LotteryUserOrder order = manager.getLotteryUserOrders().get(0);
        assertEquals(2, (int) order.getNumOfLines());
        // The order lists both draws chosen by setSelectedDrawsNumber.
        assertEquals(2, order.getDraws().getData().size());
        // The balance fell by the 4.0 payment, to 496.
        assertEquals(496.0, TerminalSession.getInstance().users.getUsers().get(0).getData().getBalance(), 0.0);

        // Only five main numbers. The backend refuses the bet, and its answer reaches the callback
        // as the localized validation message.
        manager.prepareTraditionnalLottoPlaceBet(Arrays.asList(line(1, List.of(3, 7, 12, 25, 33), List.of(2))));
        manager.setPayment(2.0);
        api.sendPlaceLottoBet(backend, drawId);
        assertEquals(context.getString(R.string.order_validation_error), backend.await());
    }
}
