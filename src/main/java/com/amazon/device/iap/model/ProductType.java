/*
 * Lists the kinds of product a receipt can be for; ReceiptParser maps the itemType text to one of
 * these by exact name.
 */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
