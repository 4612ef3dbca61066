/*
 * Receives the pay type and user id of a product query.
 */
package com.belvaza.payjar.baseinterface;

public interface BelvaZaProductQueryListener {
    void productQuerySuccess(int payType, String userId);
}
