/*
 * Holds the ordered set of selectable characters and tracks the current one by ID. init must run
 * first: it creates the map with the two preset characters, reads "lastCharacterId" from the
 * "prefs" preferences and registers for add-on event -302. reloadCharacters then merges in
 * characters built from add-ons, and onEvent updates their ready flag when an add-on's install
 * state changes. selectValidCharacter advances the selection, skipping add-ons that cannot be
 * used, and stores the result.
 */
package com.ixtenix.tomsmessenger.character;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.talkingfriends.addon.AddOnStatus;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.tomsmessenger.Main;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * Character manager.
 */
public class CharacterManager implements EventListener {

    private static final String TAG = CharacterManager.class.getName();

    private final Main main;
    private final AddOnManager addOnManager;
    private final BillingManager purchaseManager;

    private String currentId;
    /**
     * Null until init runs; insertion order fixes the cycling order, with tom and ben first.
     */
    private Map<String, CharacterInfo> characters;

    public CharacterManager(Main main, AddOnManager addOnManager,
                            BillingManager purchaseManager) {

        this.main = main;
        this.addOnManager = addOnManager;
        this.purchaseManager = purchaseManager;
    }

    public final void init() {

        Assert.notNull(addOnManager, "addOnManager must not be null");
        Assert.notNull(purchaseManager, "purchaseManager must not be null");

        characters = new LinkedHashMap<String, CharacterInfo>();

        // Preset characters.
        addCharacter(new PresetCharacter("tom", "Tom", false, true, 5, 15f, VoiceEffect.NONE));
        addCharacter(new PresetCharacter("ben", "Ben", false, true, -2, -10f, VoiceEffect.NONE));

        SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // May name an add-on character not loaded yet; getCurrent returns null for it until
        // add-ons are reloaded.
        currentId = prefs.getString("lastCharacterId", null);

        // Listen to add-on state changes.
        main.getEventBus().addListener(-302, this);
    }

    /**
     * Reloads character add-ons.
     */
    public final void reloadCharacters() {

        Map<String, AddOn> addOns = addOnManager.getAddOns();

        if (addOns == null) {
            // With no add-ons, an ID naming no loaded character is dropped, so selection starts
            // from the first key, tom.
            if (getCurrent() == null) {
                currentId = null;
            }

            refreshCurrent();

        } else {
            CharacterInfo currentInfo;

            for (AddOn addOn : addOns.values()) {
                // Only add-ons in the "characters" category become characters.
                if (addOn.getCategoryMap().containsKey("characters")) {

                    try {
                        currentInfo = AddOnCharacter.fromAddOn(addOn);

                    } catch (Exception e) {
                        // Catch any errors.
                        Log.e(TAG, "Cannot parse add-on character", e);
                        // A failing add-on is skipped and the rest are still loaded.
                        continue;
                    }

                    Assert.notNull(currentInfo);

                    if (characters.get(currentInfo.getId()) == null) {
                        addCharacter(currentInfo);

                    } else {
                        // Replacing an existing key keeps its position in the order, and the new
                        // object's ready state comes fresh from the add-on.
                        characters.put(currentInfo.getId(), currentInfo);
                    }
                }
            }

            // Runs after the merge, so a stored ID for an add-on character now matches and is
            // kept.
            refreshCurrent();
        }

    }

    /**
     * Add-ons event listener.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onEvent(int eventId, Object param) {

        Assert.state(eventId == -302, "Unknown eventId="
                + eventId);

        // Each status pairs an add-on with a state that is compared against the add-on's present
        // state.
        List<AddOnStatus> statusChangeList = (List<AddOnStatus>) param;
        boolean available, wasAvailable;

        for (AddOnStatus changeStatus : statusChangeList) {
            for (CharacterInfo currentInfo : characters.values()) {
                if (currentInfo instanceof AddOnCharacter) {
                    AddOnCharacter c = (AddOnCharacter) currentInfo;

                    // Matched by reference to the add-on object, not by ID.
                    if (changeStatus.getAddOn() == c.getAddOn()) {
                        available = changeStatus.getAddOn().getState().isInstalled();
                        wasAvailable = changeStatus.getState().isInstalled();

                        // Readiness changes only when the installed state differs, and the view
                        // reloads only if the changed character is the current one.
                        if (wasAvailable != available) {
                            c.setReady(available);

                            if (c == getCurrent()) {
                                main.getCharacterView().reload();
                            }
                        }
                        // Stops at the first matching character and moves on to the next status.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds a new character.
     */
    private void addCharacter(CharacterInfo character) {

        Assert.notNull(character);
        Assert.notNull(character.getId(), "character ID must not be null");

        // Duplicate IDs throw, which is why reloadCharacters uses put directly for IDs already
        // present.
        Assert.state(characters.put(character.getId(), character) == null, "Character with id="
                + character.getId() + " already exists");
    }

    /**
     * Changes current character ID.
     */
    public final void setCurrentId(String id) {

        // Does not persist the ID; only selectValidCharacter writes it to preferences.
        Assert.notNull(id);

        String old = currentId;
        if (!id.equals(old)) {
            currentId = id;
            Log.d(TAG, "Changed character from " + old + " to " + currentId);
        }
    }

    /**
     * Switches to the character following the current one (wrapping around to the first),
     * skipping add-on characters that cannot be used, and stores its ID.
     */
    public final CharacterInfo selectValidCharacter() {

        boolean retry;

        do {
            retry = false;

            // Select the ID following the current one.
            String id = null;

            // When currentId is null, unknown or names the last key, id stays null and the first
            // key is used. With keys tom, ben, X: current ben gives X, and current X wraps to tom.
            if (currentId != null) {
                Iterator<String> keys = characters.keySet().iterator();
                while (keys.hasNext()) {
                    if (keys.next().equals(currentId)) {
                        if (keys.hasNext()) {
                            id = keys.next();
                        }
                        break;
                    }
                }
            }

            if(id == null) {
            	id = characters.keySet().iterator().next();
            }
            
            setCurrentId(id);

            CharacterInfo current = getCurrent();

            // Determine if current values are valid.
            boolean valid = true;

            if (!"tom".equals(current.getId()) && !"ben".equals(current.getId())) {

                if (current instanceof AddOnCharacter) {
                    AddOnCharacter addOnCharacter = (AddOnCharacter) current;
                    // Add-on characters are usable when billing is available or they are already
                    // purchased; other characters besides tom and ben always pass.
                    valid = purchaseManager.isBillingAvailable() || addOnCharacter.getAddOn().getState().isPurchased();
                }
            }

            // A retry starts from the rejected ID. Keys tom and ben are added in init and never
            // removed, so one pass is enough: with keys tom, ben, X, Y, both add-ons unusable and
            // current ben, X and Y are rejected and it wraps to tom.
            retry = !valid;

        } while (retry);

        // Store ID.
        SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit is synchronous, so the stored ID matches currentId when this returns.
        editor.putString("lastCharacterId", currentId);
        editor.commit();

        return getCurrent();
    }

    /**
     * Selects a character when no current ID is set or it names no loaded character.
     */
    private void refreshCurrent() {

        // Only picks a new character when none matches; otherwise the existing ID is kept.
        if (getCurrent() == null) {
            selectValidCharacter();
        } else {
            setCurrentId(currentId);
        }
    }

    public final Map<String, CharacterInfo> getCharacters() {
        // Read-only view that reflects later reloads rather than a copy.
        return Collections.unmodifiableMap(characters);
    }

    public final CharacterInfo getCurrent() {
        // Null before any ID is set, or when the ID names no loaded character.
        return characters.get(currentId);
    }

    public final String getCurrentId() {
        return currentId;
    }
}
