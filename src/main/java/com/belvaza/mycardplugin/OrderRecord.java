/*
 * A value for one stored voucher: the store builds it from a row, and callers read its time, order
 * info, voucher and failure count back, since it has no setters.
 */
package com.belvaza.mycardplugin;

/**
 * One stored voucher, as OrderStore reads it from a row.
 */
public class OrderRecord {
    private String time;
    private String orderInfo;
    private String voucher;
    private int failedTimes;

    public OrderRecord(String time, String orderInfo, String voucher, int failedTimes) {
        this.time = time;
        this.orderInfo = orderInfo;
        this.voucher = voucher;
        this.failedTimes = failedTimes;
    }

    public String getTime() {
        return time;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getVoucher() {
        return voucher;
    }

    public int getFailedTimes() {
        return failedTimes;
    }
}
