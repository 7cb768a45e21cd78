/*
 * Keeps an ordered set of chat backgrounds, cycles through them and remembers the chosen one in
 * the "prefs" shared preferences. The constructor loads five built-in entries plus any IDs saved
 * under "additionalBackgroundIds", then restores the background stored under "lastBackgroundId".
 * Selection runs on a shared iterator over the map. Restoring leaves that iterator just past the
 * restored entry, so the next nextBackground call continues from there. Any addition resets both
 * the iterator and the current background.
 */
package com.ixtenix.tomsmessenger.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.ui.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Background manager.
 */
public final class BackgroundManager {

    private final Context context;
    /**
     * Insertion-ordered, so cycling follows the order entries were added: beach, _user,
     * loveletters, stage, toms_background, then additional IDs.
     */
    private final Map<String, Background> backgrounds;
    private Background current;
    /**
     * Position in the cycle; null means the next nextBackground call starts again from the first
     * entry.
     */
    private Iterator<Background> iterator;

    public BackgroundManager(Context context) {

        this.context = context;

        backgrounds = new LinkedHashMap<String, Background>();

        // Standard/preset backgrounds.
        addBackground(new PresetBackground("beach"));
        addBackground(new UserBackground(context));
        addBackground(new PresetBackground("loveletters"));
        addBackground(new PresetBackground("stage"));
        addBackground(new PresetBackground("toms_background"));

        // Additional backgrounds.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String ids = prefs.getString("additionalBackgroundIds", null);

        if (ids != null) {
            // Converting to a set drops duplicate IDs, and IDs already present (such as preset
            // ones) are skipped.
            for (String id : StringUtils.commaDelimitedListToSet(ids)) {
                if (!backgrounds.containsKey(id)) {
                    addBackground(new PresetBackground(id));
                }
            }
        }

        restoreLastBackground();
    }

    private void addBackground(Background background) {

        Assert.notNull(background);

        // Duplicate IDs throw IllegalStateException, so both callers check containsKey before
        // adding.
        Assert.state(backgrounds.put(background.getId(), background) == null, "Background with id="
                + background.getId() + " already exists");

        // Dropping the iterator keeps one opened before the map changed from being reused;
        // clearing current means the caller must restore or pick again.
        iterator = null;
        current = null;
    }

    /**
     * Stores additional background IDs and adds the new ones.
     */
    public final void setAdditionalBackgroundIds(Set<String> ids) {

        SharedPreferences prefs = context.getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole stored list is replaced by the given set, but IDs left out of it stay loaded
        // until the manager is built again.
        editor.putString("additionalBackgroundIds",
                StringUtils.collectionToCommaDelimitedString(ids));
        editor.commit();

        boolean changed = false;

        for (String id : ids) {
            if (!backgrounds.containsKey(id)) {
                changed = true;
                addBackground(new PresetBackground(id));
            }
        }

        if (changed) {
            // Adding cleared the current background, so it is restored here; when nothing new was
            // added, current and the cycle position stay as they were.
            restoreLastBackground();
        }
    }

    /**
     * Changes current background.
     */
    private void setCurrent(Background background) {

        Assert.notNull(background);

        Background old = current;
        current = background;
        Logger.debug("Changed background from " + old + " to " + current);
    }

    public final Background nextBackground() {

        // Wraps around: after the last entry, e.g. toms_background when no additional IDs exist,
        // the next call returns beach again.
        if (iterator == null || !iterator.hasNext()) {
            iterator = backgrounds.values().iterator();
        }

        setCurrent(iterator.next());

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the stored ID matches current when this method returns.
        editor.putString("lastBackgroundId", current.getId());
        editor.commit();

        return current;
    }

    /**
     * Recovers last known background.
     */
    private Background restoreLastBackground() {

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final String lastId = prefs.getString("lastBackgroundId", null);

        if (lastId != null) {
            for (iterator = backgrounds.values().iterator(); iterator.hasNext();) {

                Background next = iterator.next();

                if (next.getId().equals(lastId)) {
                    setCurrent(next);
                    return current;
                }
            }
        }

        // Reached when nothing was stored or the stored ID is no longer loaded; either way the
        // iterator is null or used up, so nextBackground starts over and returns the first entry.
        return nextBackground();
    }

    /**
     * Gets current background.
     */
    public final Background getCurrent() {
        return current;
    }
}
