// Replacement for the interface that Realm's annotation processor generates for Event: the
// realmGet$/realmSet$ accessors that Event implements as plain field access.
package io.realm;

import com.galnorio.common.model.event.Live;

import java.util.Date;

public interface com_galnorio_common_model_event_EventRealmProxyInterface {
    String realmGet$a();
    boolean realmGet$bk();
    int realmGet$btc();
    RealmList realmGet$bts();
    long realmGet$cid();
    String realmGet$cn();
    Integer realmGet$et();
    String realmGet$gn();
    int realmGet$gnInteger();
    Date realmGet$gt();
    String realmGet$h();
    long realmGet$id();
    int realmGet$isTopEvent();
    long realmGet$lid();
    String realmGet$liveOrder();
    String realmGet$ln();
    Live realmGet$lv();
    boolean realmGet$ng();
    Integer realmGet$o();
    Integer realmGet$pl();
    Integer realmGet$sci();
    long realmGet$sid();
    String realmGet$sn();
    int realmGet$so();
    int realmGet$st();
    void realmSet$a(String a);
    void realmSet$bk(boolean bk);
    void realmSet$btc(int btc);
    void realmSet$bts(RealmList bts);
    void realmSet$cid(long cid);
    void realmSet$cn(String cn);
    void realmSet$et(Integer et);
    void realmSet$gn(String gn);
    void realmSet$gnInteger(int gnInteger);
    void realmSet$gt(Date gt);
    void realmSet$h(String h);
    void realmSet$id(long id);
    void realmSet$isTopEvent(int isTopEvent);
    void realmSet$lid(long lid);
    void realmSet$liveOrder(String liveOrder);
    void realmSet$ln(String ln);
    void realmSet$lv(Live lv);
    void realmSet$ng(boolean ng);
    void realmSet$o(Integer o);
    void realmSet$pl(Integer pl);
    void realmSet$sci(Integer sci);
    void realmSet$sid(long sid);
    void realmSet$sn(String sn);
    void realmSet$so(int so);
    void realmSet$st(int st);
}
