/*
 * Outcomes of one plug-in HTTP request, including a cancelled dialog and a refused token.
 */
package com.belvaza.payjar.baseinterface;

public interface BelvaZaPluginHttpRequestCallBack {
    void netOrServerError(String e);

    void onFailed(String failed);

    void onSuccess(String response);

    void onDialogCancel();

    void onTokenInvalid();
}
