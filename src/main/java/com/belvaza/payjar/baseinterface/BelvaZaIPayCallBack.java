/*
 * Tells the host how a payment ended: success, failure or refused token.
 */
package com.belvaza.payjar.baseinterface;

public interface BelvaZaIPayCallBack {
    void paySuccess(String result);

    void payFailed(String error);

    void onTokenInvalid();
}
