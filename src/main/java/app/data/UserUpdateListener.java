/*
 * Callbacks that applyUserInfo makes: refresh, forced logout, and the first open transfer id.
 */
package app.data;

public interface UserUpdateListener {
    void updateUserInfo();

    void forceUserLogout();

    void updateGetTransfersIds(Integer transfersId);
}
