// Replacement for the interface that Realm's annotation processor generates for Bt: the
// realmGet$/realmSet$ accessors that Bt implements as plain field access.
package io.realm;

public interface com_galnorio_common_model_event_BtRealmProxyInterface {
    long realmGet$id();
    String realmGet$n();
    RealmList realmGet$odds();
    int realmGet$s();
    Integer realmGet$o();
    void realmSet$id(long id);
    void realmSet$n(String n);
    void realmSet$odds(RealmList list);
    void realmSet$s(int s);
    void realmSet$o(Integer o);
}
