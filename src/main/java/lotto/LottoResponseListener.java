package lotto;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hears how the load of a booked lotto ticket's product ends (DatabaseLoader.load).
 */
public interface LottoResponseListener {
    void getLottoDataByIdSuccess(Long lottoDataId, JSONArray betNumbers, boolean isSpecialJackpot, Long betTypeId, String bookingCode);

    /**
     * Gets the server's answer when it held no product, and an empty object when the request
     * failed.
     */
    void getLottoDataByIdFailed(JSONObject errorObject);
}
