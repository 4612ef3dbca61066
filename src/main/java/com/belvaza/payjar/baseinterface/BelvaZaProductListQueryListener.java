/*
 * Told when a product-list query is not supported.
 */
package com.belvaza.payjar.baseinterface;

public interface BelvaZaProductListQueryListener {
    void isNonSupport();
}
