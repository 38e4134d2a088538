/*
 * Holds one purchase's user id, receipt id and status as a plain mutable bean with getters and
 * setters and no checks; each field stays null until it is set.
 */
package com.cyrorel.amazon.iap;

public class PurchaseRecord {

  private String userId;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  private String receiptId;
  private PurchaseStatus status;

  public String getReceiptId() {
    return receiptId;
  }

  public PurchaseStatus getStatus() {
    return status;
  }

  public void setReceiptId(final String receiptId) {
    this.receiptId = receiptId;
  }

  public void setStatus(final PurchaseStatus status) {
    this.status = status;
  }
}
