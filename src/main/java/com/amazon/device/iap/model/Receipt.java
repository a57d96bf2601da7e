/*
 * Holds the immutable receipt of one purchase: its id, sku, product type and purchase date, as
 * ReceiptParser reads them from the Appstore's JSON.
 */
package com.amazon.device.iap.model;

import java.util.Date;

/**
 * A purchase's receipt, as the Appstore issued it.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(final String receiptId, final String sku, final ProductType productType,
            final Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        // The Date is kept and returned as the same object, so a caller that changes it also
        // changes this receipt's date.
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return this.receiptId;
    }

    public String getSku() {
        return this.sku;
    }

    public ProductType getProductType() {
        return this.productType;
    }

    public Date getPurchaseDate() {
        return this.purchaseDate;
    }
}
