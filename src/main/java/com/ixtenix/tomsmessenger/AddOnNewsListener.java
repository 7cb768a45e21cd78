/*
 * Handles a news link by finding the matching add-on in the current wardrobe and switching to the
 * character that add-on names. The add-on is applied only once that character reports it is ready.
 */
package com.ixtenix.tomsmessenger;

import android.util.Log;
import android.util.Pair;

import com.ixtenix.funnetworks.WardrobeLinkListener;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

final class AddOnNewsListener implements WardrobeLinkListener {

    private Main main;


    AddOnNewsListener(Main main) {
        this.main = main;
    }


    @Override
    public void onLink(String link) {
        Pair addOn = main.getWardrobeView().parseAddOnLink(link);
        if (addOn == null) {
            Log.e(Main.logTag, "Add-on in news not found in current wardrobe, link=" + link);
            return;
        }

        // The compatible-characters value is used directly as the key into the character map. A
        // value that is not exactly one known name ends the handler silently at the null check.
        String characterName = ((AddOn) addOn.second).getCompatibleCharacters();
        CharacterInfo selectedCharacter = (CharacterInfo) main.getDataStore2().getCharacters().get(characterName);
        if (selectedCharacter == null) {
            return;
        }

        // Switch to the add-on's character
        main.getCharacterView().applyCharacterName(characterName);
        // If the character is not ready yet, only the character switch happens and the add-on is
        // not applied.
        if (selectedCharacter.isReady()) {
            main.getWardrobeView().applyAddOnLink(addOn);
        }
    }

}
