/*
 * Stand-in for Amazon In-App Purchasing's ProductType (the stand-in sells consumables only).
 */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE
}
