/*
 * Value holder for one receipt string plus an optional database ID.
 */
package com.ixtenix.talkingfriends.vca;

/**
 * Receipt sent to the backend.
 * Receipt data holds the purchase receipt string.
 */
public final class VcaReceipt {
    /**
     * Null until one is set; the single-argument constructor leaves it null.
     */
    private Long id;

    private String receiptData;

    public VcaReceipt() {
    }

    public VcaReceipt(String receiptData) {
        this(null, receiptData);
    }

    public VcaReceipt(Long id, String receiptData) {
        super();
        this.id = id;
        this.receiptData = receiptData;
    }

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getReceiptData() {
        return receiptData;
    }

    @Override
    public final String toString() {
        // Includes the raw receipt data, which SaveStateTask logs when sharing is enabled.
        return "VcaReceipt [id=" + id + ", receiptData=" + receiptData + "]";
    }
}
