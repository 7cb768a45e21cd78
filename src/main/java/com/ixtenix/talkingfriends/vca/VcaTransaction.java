/*
 * Gson-mapped record of a single transaction: a vcaId, a type string, a price and a time in
 * milliseconds, plus a local id that is never serialized. The TYPE_ constants hold string values
 * for type.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.google.gson.annotations.SerializedName;

public class VcaTransaction implements NonObfuscatable {

    public static final String TYPE_LOCKED_ADDON_AT_RECYCLED_PRICE = "addon-l";
    public static final String TYPE_LOCKED_ADDON_AT_FULL_PRICE = "addon-lf";
    public static final String TYPE_PURCHASE_ADDON_AT_FULL_PRICE = "addon-p";
    public static final String TYPE_PURCHASE_ADDON_WITH_DISCOUNT = "addon-d";
    public static final String TYPE_RECYCLE_ADDON_AT_RECYCLED_PRICE = "addon-r";
    public static final String TYPE_RECYCLE_ADDON_AT_FULL_PRICE = "addon-rf";
    public static final String TYPE_PURCHASE_GOLD_COINS = "gc";

    /**
     * transient keeps id out of Gson output and parsing, so a parsed object has a null id until
     * setId is called.
     */
    private transient Long id;
    /**
     * Written and read under the JSON name "id"; this is a different value from the transient
     * local id.
     */
    @SerializedName("id")
    private String vcaId;
    private String type;
    private int price;
    /**
     * JSON name "ts"; the three-argument constructor sets it to System.currentTimeMillis().
     */
    @SerializedName("ts")
    private long timestamp;

    /**
     * Gson uses this no-argument constructor when parsing, then fills the mapped fields from JSON.
     */
    public VcaTransaction() {
        super();
    }

    /**
     * Sets the local id to null and stamps the current time.
     */
    public VcaTransaction(String vcaId, String type, int price) {
        this(null, vcaId, type, price, System.currentTimeMillis());
    }

    public VcaTransaction(Long id, String vcaId, String type, int price, long timestamp) {
        super();
        this.id = id;
        this.vcaId = vcaId;
        this.type = type;
        this.price = price;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVcaId() {
        return vcaId;
    }

    public void setVcaId(String vcaId) {
        this.vcaId = vcaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        return "VcaTransaction [id=" + id + ", vcaId=" + vcaId + ", type=" + type + ", price=" + price
                + ", timestamp=" + timestamp + "]";
    }

}
