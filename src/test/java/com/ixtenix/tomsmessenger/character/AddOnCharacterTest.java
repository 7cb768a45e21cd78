/*
 * Tests add-on characters read from the store catalogue. The first test writes a catalogue
 * directly and checks that a character whose files are not installed is listed but skipped when
 * selecting, and that its voice settings and background flag are read from its entry. The second
 * runs a GridServer shop: a character in stock is selected, then a later grid drops it and the
 * next start falls back to "tom".
 */
package com.ixtenix.tomsmessenger.character;

import android.content.Context;
import android.os.Looper;

import com.ixtenix.funnetworks.GridServer;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.ixtenix.talkingfriends.DialogsAndInfoTest.tap;

@RunWith(RobolectricTestRunner.class)
public class AddOnCharacterTest {

    /**
     * Builds one add-on entry; extra is inserted before the closing brace, so it must start with a
     * comma or be empty.
     */
    private static String addOn(String id, String extra) {
        return "{\"addOnId\":\"" + id + "\",\"animationFolder\":\"a\",\"animationUrls\":\"\",\"buyAgainDiscount\":0,"
                + "\"categories\":[\"characters\"],\"conflictClasses\":[],\"description\":\"" + id + "\",\"iconFolder\":\"i\","
                + "\"iconUrl\":\"\",\"onClickUrl\":\"\",\"position\":0,\"previewFolder\":\"p\",\"previewOffUrl\":\"\","
                + "\"previewOnUrl\":\"\",\"thumbnailUrl\":\"\",\"price\":10,\"returnDiscount\":0,\"z\":0" + extra + "}";
    }

    private static String category(String id) {
        return "{\"categoryId\":\"" + id + "\",\"categoryFolder\":\"c\",\"description\":\"\",\"hidden\":false,"
                + "\"iconUrl\":\"\",\"position\":0,\"showIndexList\":false}";
    }

    @Test
    public void anAddOnCharacterThatCannotBeUsedIsSkippedAndItsVoiceIsRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("dlBaseUrl", "http://127.0.0.1:9/")
                .putString("grid.addOnCategoryList", "[" + category("characters") + "," + category("myitems") + "]").commit();
        FileOutputStream out = app.openFileOutput("grid.addOnList", Context.MODE_PRIVATE);
        out.write(("[" + addOn("addonchar", ",\"vopt\":\"s|0|-128|640|0|0|1|p\",\"backgrounds\":\"lo\"") + ","
                + addOn(" ", "") + "]").getBytes("UTF-8"));
        out.close();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        CharacterManager characters = main.getDataStore2();

        // The built-in characters come first, then the add-on one.
        assertEquals("[tom, ben, addonchar]", characters.getCharacters().keySet().toString());
        CharacterInfo addOnChar = characters.getCharacters().get("addonchar");
        // Nothing has been downloaded for it, so it is not ready.
        assertFalse(addOnChar.isReady());
        assertFalse(addOnChar.isHighBackground());
        // The expected voice values come from the "vopt" field of its entry.
        assertEquals(-2, addOnChar.getSoundProcessingSettings().getPitchSemitones());
        assertEquals(10f, addOnChar.getSoundProcessingSettings().getRateChange(), 0f);
        assertEquals(VoiceEffect.PIERRE, addOnChar.getSpeechEffect());

        assertEquals("tom", characters.getCurrent().getId());
        // Starting from "tom", selection gives "ben" and then "tom" again, passing over the add-on
        // character that is not ready.
        assertEquals("ben", characters.selectValidCharacter().getId());
        assertEquals("tom", characters.selectValidCharacter().getId());
    }

    @Test
    public void aSavedCharacterTheStoreNoLongerListsGivesWayToTheFirstAtStart() throws Exception {
        GridServer grid = new GridServer();
        try {
            // The balance lists "addonchar" in stock, so the user owns it.
            grid.serve(grid.shop(grid.grid(1), "characters", "addonchar").put("balanceAndStock", new JSONObject("{gcBalance:0,"
                    + "gcTotalPurchased:0,fbLikeRewarded:false,newsletterRewarded:false,pushRewarded:false,addOnStock:['addonchar']}")));
            Main main = GridServer.startAndLoad();
            tap(main.findViewById(R.id.characterButton));
            // Two taps move the selection from "tom" to "ben" and then to "addonchar".
            tap(main.findViewById(R.id.characterButton));
            // Idling lets the selection's posted work finish before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("addonchar", main.getDataStore2().getCurrent().getId());

            // the store drops it: the grid downloaded on WiFi at the next start lists another character
            grid.serve(grid.shop(grid.grid(1), "characters", "fox"));
            GridServer.onWifi();
            // The checks below use the Main from the second of these two starts.
            GridServer.startAndLoad();
            main = GridServer.startAndLoad();
            assertEquals("[tom, ben, fox]", main.getDataStore2().getCharacters().keySet().toString());
            assertEquals("tom", main.getDataStore2().getCurrent().getId());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            grid.stop();
        }
    }
}
