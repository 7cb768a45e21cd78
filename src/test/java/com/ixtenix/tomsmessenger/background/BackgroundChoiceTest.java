/*
 * Checks how the background cycle is built. Extra ids stored in "additionalBackgroundIds" join the
 * preset backgrounds, and a saved last choice that no longer exists falls back to "beach". The
 * order nextBackground gives is checked, and an extra id that repeats a preset one appears only
 * once after a restart.
 */
package com.ixtenix.tomsmessenger.background;

import android.content.Context;

import com.ixtenix.tomsmessenger.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackgroundChoiceTest {

    private static String next(Main main) {
        // nextBackground moves the current background on and returns the new one.
        return main.getDataModel().nextBackground().getId();
    }

    @Test
    public void extraBackgroundsJoinTheCycleAndAStaleChoiceFallsBackToTheFirst() {
        // "gone" names no background, so start-up has to fall back.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("additionalBackgroundIds", "party").putString("lastBackgroundId", "gone").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        BackgroundManager backgrounds = main.getDataModel();
        assertEquals("beach", backgrounds.getCurrent().getId());

        backgrounds.setAdditionalBackgroundIds(new LinkedHashSet<String>(Arrays.asList("party", "disco")));
        assertEquals("beach", backgrounds.getCurrent().getId());
        // From "beach" the cycle runs through the presets, then the extras in set order, and back
        // to "beach".
        for (String id : new String[] {"_user", "loveletters", "stage", "toms_background", "party", "disco", "beach"}) {
            assertEquals(id, next(main));
        }
        // The ids are stored comma-joined in the order of the LinkedHashSet.
        assertEquals("party,disco", RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("additionalBackgroundIds", null));

        // an extra id that repeats a preset one is stored as given; the next start still builds the cycle, "stage" once
        backgrounds.setAdditionalBackgroundIds(new LinkedHashSet<String>(Arrays.asList("stage", "party")));
        // A new Main rebuilds the cycle from the stored ids.
        main = Robolectric.buildActivity(Main.class).setup().get();
        for (String id : new String[] {"_user", "loveletters", "stage", "toms_background", "party", "beach"}) {
            assertEquals(id, next(main));
        }
    }
}
