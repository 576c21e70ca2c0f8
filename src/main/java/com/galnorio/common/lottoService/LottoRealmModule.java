/*
 * Realm module whose schema holds the three lotto model classes LottoData, Draw and LinePrice, so
 * a Realm built with it stores only these types.
 */
package com.galnorio.common.lottoService;

import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LinePrice;
import com.galnorio.common.model.lotto.LottoData;

import io.realm.annotations.RealmModule;

@RealmModule(
        classes = {
                LottoData.class, Draw.class, LinePrice.class

        }
)
public class LottoRealmModule
{

}
