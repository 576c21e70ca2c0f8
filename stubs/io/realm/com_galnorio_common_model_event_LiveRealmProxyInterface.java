// Replacement for the interface that Realm's annotation processor generates for Live: the
// realmGet$/realmSet$ accessors that Live implements as plain field access.
package io.realm;

public interface com_galnorio_common_model_event_LiveRealmProxyInterface {
    int realmGet$arc();
    int realmGet$as();
    int realmGet$hrc();
    int realmGet$hs();
    String realmGet$p();
    Integer realmGet$sm();
    String realmGet$t();
    void realmSet$arc(int arc);
    void realmSet$as(int as);
    void realmSet$hrc(int hrc);
    void realmSet$hs(int hs);
    void realmSet$p(String p);
    void realmSet$sm(Integer sm);
    void realmSet$t(String t);
}
