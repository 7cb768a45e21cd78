/*
 * Turns the JSON lists of add-on categories, add-ons and withdrawn add-on ids into ordered Java
 * collections. Categories and withdrawn ids come from the "prefs" shared preferences, and add-ons
 * from FunNetworkUtils.readString. Each public load method wraps a private read method, logs any
 * exception and returns null, so null means the list is absent or could not be parsed as a whole.
 * Add-ons point to the category objects by id, so loadCategories must run first and its map be
 * passed to loadAddOns.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOnStore {
    private static final String TAG = AddOnStore.class.getName();
    
    /**
     * Returns null when the stored string is missing or is not a JSON array; a map, possibly
     * empty, otherwise.
     */
    public static LinkedHashMap<String, AddOnCategory> loadCategories(Context context) {
        try {
            return readCategories(context);
        } catch (Exception e) {
            Log.e(TAG, "Cannot unmarshall categories", e);
            return null;
        }
    }
    
    public static LinkedHashMap<String, AddOn> loadAddOns(Context ctx, Map<String, AddOnCategory> categories) {
        // A null categories map, such as the one loadCategories returns on failure, yields null
        // without reading the add-on list.
        if (categories == null) {
            return null;
        }
        try {
            return readAddOns(ctx, categories);
        } catch (Exception e) {
            Log.e(TAG, "Cannot unmarshall add-ons", e);
            return null;
        }
    }
    
    public static LinkedHashSet<String> loadWithdrawns(Context context) {
        try {
            return readWithdrawns(context);
        } catch (Exception e) {
            Log.e(TAG, "Cannot unmarshall withdrawns", e);
            return null;
        }
    }
    
    private static LinkedHashMap<String, AddOnCategory> readCategories(Context ctx) throws JSONException {
        // Mode 0 opens the preferences file as private to the app.
        final String value = ctx.getSharedPreferences("prefs", 0).
                getString("grid.addOnCategoryList", null);
        if (value == null) {
            return null;
        }
        // A malformed top-level array throws here and fails the whole load, whereas a bad entry
        // below only loses that entry.
        final JSONArray categories = new JSONArray(value);
        final LinkedHashMap<String, AddOnCategory> result =
                new LinkedHashMap<String, AddOnCategory>();
        for (int i = 0; i < categories.length(); i++) {
            // Each entry is parsed in its own try block, so one missing or mistyped field skips
            // that category and keeps the rest.
            try {
                final JSONObject json = categories.getJSONObject(i);
                final String id = json.getString("categoryId");
                final String folder = json.getString("categoryFolder");
                final String description = json.getString("description");
                final boolean hidden = json.getBoolean("hidden");
                final String iconUrl = json.getString("iconUrl");
                final int position = json.getInt("position");
                final boolean showIndexList = json.getBoolean("showIndexList");
                final AddOnCategory category = new AddOnCategory(id, folder, description,
                        hidden, iconUrl, position, showIndexList);
                // Duplicate ids keep the last entry but the first one's place: for ids a, b, a the
                // map iterates a, b, with a mapped to the third entry.
                final AddOnCategory previous = result.put(id, category);
                if (previous != null) {
                    Log.w(TAG, "Overriding existing category " + previous +
                            " with " + category);
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot unmarshall category #" + i, e);
            }
        }
        return result;
    }
    
    private static LinkedHashMap<String, AddOn> readAddOns(Context ctx,
            Map<String, AddOnCategory> categories) throws JSONException {
        // An IOException from the read leaves value null, so it is reported like an absent list
        // rather than as an error.
        String value = null;
        try {
            value = FunNetworkUtils.readString(ctx, "grid.addOnList");
        } catch (IOException e) { /* treated as no stored list */ }
        if (value == null) {
            return null;
        }
        final JSONArray addOns = new JSONArray(value);
        final LinkedHashMap<String, AddOn> result = new LinkedHashMap<String, AddOn>();
        for (int i = 0; i < addOns.length(); i++) {
            try {
                final JSONObject json = addOns.getJSONObject(i);
                final String id = json.getString("addOnId");
                final String animationFolder = json.getString("animationFolder");
                final String animationUrls = json.getString("animationUrls");
                final int buyAgainDiscount = json.getInt("buyAgainDiscount");
                final Map<String, AddOnCategory> addOnCategories;
                {
                    // Ids that are not in the categories map are dropped with a warning; the
                    // add-on is still kept even if none match.
                    final String[] array = JsonUtils.getStringArray(json, "categories");
                    addOnCategories = new LinkedHashMap<String, AddOnCategory>(array.length);
                    for (String categoryId : array) {
                        final AddOnCategory category = categories.get(categoryId);
                        if (category == null) {
                            Log.w(TAG, "Category " + categoryId + " does not exist");
                        } else {
                            addOnCategories.put(categoryId, category);
                        }
                    }
                    if (addOnCategories.isEmpty()) {
                        Log.w(TAG, "Add-on '" + id + "' does not have a category");
                    }
                }
                // The LinkedHashSet removes repeated conflict classes and keeps their first-seen
                // order.
                final Set<String> conflicts =
                        new LinkedHashSet<String>(Arrays.asList(JsonUtils.getStringArray(json, "conflictClasses"))); 
                final String description = json.getString("description");
                final String iconFolder = json.getString("iconFolder");
                final String iconUrl = json.getString("iconUrl");
                final String onClick = json.getString("onClickUrl");
                final int position = json.getInt("position");
                final String previewFolder = json.getString("previewFolder");
                final String previewOff = json.getString("previewOffUrl");
                final String previewOn = json.getString("previewOnUrl");
                final String thumbnailUrl = json.getString("thumbnailUrl");
                final int price = json.getInt("price");
                final int returnDiscount = json.getInt("returnDiscount");
                final int zOffset = json.getInt("z");
                
                // The optional fields below stay null when their key is absent, unlike the
                // required fields above, whose absence skips the entry.
                String bgUrls = null;
                if (json.has("backgrounds")) {
                    bgUrls = json.getString("backgrounds");
                }
                
                String compUrls = null;
                if (json.has("compatibleCharacters")) {
                    compUrls = json.getString("compatibleCharacters");
                }
                
                String vopt = null;
                if (json.has("vopt")) {
                    vopt = json.getString("vopt");
                }

                String iapId = null;
                if (json.has("iapId")) {
                    iapId = json.getString("iapId");
                }

                String iapPrice = null;
                if (json.has("iapPrice")) {
                    iapPrice = json.getString("iapPrice");
                }

                final AddOn addOn = new AddOn(id, animationFolder, animationUrls,
                        buyAgainDiscount, addOnCategories,
                        conflicts, description, iconFolder, iconUrl, onClick, position,
                        previewFolder, previewOff, previewOn, thumbnailUrl, price,
                        returnDiscount, zOffset, bgUrls, compUrls, vopt, iapId, iapPrice);
                // As with categories, a repeated add-on id replaces the earlier value while
                // keeping its original iteration position.
                final AddOn previous = result.put(id, addOn);
                if (previous != null) {
                    Log.w(TAG, "Overriding existing add-on " + previous +
                            " with " + addOn);
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot unmarshall add-on #" + i, e);
            }
        }
        return result;
    }
    
    /**
     * Reads a JSON array of ids; null if the preference is unset.
     */
    private static LinkedHashSet<String> readWithdrawns(Context ctx) throws JSONException {
        final String value = ctx.getSharedPreferences("prefs", 0).
                getString("addonWithdrawnList", null);
        if (value == null) {
            return null;
        }
        // Repeated ids collapse into one, in first-seen order.
        final LinkedHashSet<String> result = new LinkedHashSet<String>();
        final JSONArray withdrawns = new JSONArray(value);
        for (int i = 0; i < withdrawns.length(); i++) {
            try {
                // A failing element is logged and skipped, and the rest are still collected.
                result.add(withdrawns.getString(i));
            } catch (Exception e) {
                Log.e(TAG, "Cannot unmarshall withdrawn #" + i, e);
            }
        }
        return result;
    }
}
