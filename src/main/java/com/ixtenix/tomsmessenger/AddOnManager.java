/*
 * Narrows the shared add-on manager to one character at a time: an add-on's compatible-characters
 * value is compared, as a single id, with the current or given character id. Enabling goes ahead
 * only when no character is current or the ids match. The enabled list returned to callers,
 * conflict handling and the per-character count limit all work on enabledAddOns filtered by
 * character id. setCharacterManager must be called before initialize, which asserts the
 * dependency.
 */
package com.ixtenix.tomsmessenger;

import android.content.Context;
import android.util.Log;

import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnState;
import com.ixtenix.talkingfriends.addon.AddOnStatus;
import com.ixtenix.tomsmessenger.character.CharacterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public class AddOnManager extends com.ixtenix.talkingfriends.addon.AddOnManager {

	// PRIVATE

	private static final String TAG = AddOnManager.class.getName();

	/**
	 * Injected through setCharacterManager; it must be set before initialize is called.
	 */
	private CharacterManager characterManager;

	public AddOnManager(final Context context) {
		super(context);
	}

	// INHERITED

	@Override
	public final void initialize() {
		super.initialize();

		// check dependencies
		Assert.notNull(characterManager, "characterManager must not be null");
	}

	// enabling add-on is additionally limited by current character
	@Override
	public final List<AddOnStatus> enable(AddOn addon) {
		// do only if current character is compatible with add-on
		String currentCharacterId = characterManager.getCurrentId();
		// getCompatibleCharacters is compared with equals, so it must hold exactly one id. With no
		// current character (null), any add-on is passed on to the base class.
		if (currentCharacterId == null || currentCharacterId.equals(addon.getCompatibleCharacters())) {
			return super.enable(addon);
		}
		// disabled add-on
		Log.d(TAG, "Add-on " + addon.getId() + " not enabled due to incompatible current character " + currentCharacterId);
		// An empty list tells the caller that no status changed.
		return Collections.emptyList();
	}

	@Override
	protected final List<AddOnStatus> disableConflicting(AddOn enabledAddon) {
		List<AddOnStatus> disabled = new LinkedList<AddOnStatus>();

		// iterate conflicting only with enabled
		List<AddOn> addons = getAddOnsForCharacter(enabledAddon.getCompatibleCharacters());
		if (addons != null) {
			for (AddOn addon : addons) {
				// check
				Assert.state(addon.getState() == AddOnState.ENABLED, "Add-on not enabled: " + addon);
				// for all classes
				for (String c : addon.getConflictClasses()) {
					// if conflicting
					if (enabledAddon.getConflictClasses().contains(c)) {
						// disable conflicting
						addon.setState(AddOnState.READY);
						enabledAddOns.remove(addon);
						// log
						Log.d(TAG, "Add-on " + addon.getId() + " disabled due to conflict with " + enabledAddon.getId());
						// add status to result
						AddOnStatus status = new AddOnStatus(addon, AddOnState.ENABLED);
						disabled.add(status);
						// can break out from iterating classes
						break;
					}
				}
			}
		}

		return disabled;
	}

	@Override
	protected final List<AddOnStatus> disableOverLimit() {
		List<AddOnStatus> status = new LinkedList<AddOnStatus>();
		// for all characters
		for (String id : characterManager.getCharacters().keySet()) {
			status.addAll(findByIapId(id));
		}
		return status;
	}

	/**
	 * Takes a character id and disables that character's enabled add-ons beyond the store's add-on
	 * limit.
	 */
	private List<AddOnStatus> findByIapId(final String characterId) {

		List<AddOnStatus> status;

		// all enabled add-ons
		List<AddOn> addons = getAddOnsForCharacter(characterId);
		if (addons == null) {
			status = Collections.emptyList();
		}
		else {
			int limit = getStoreInventory().getAddOnLimit();

			// number to disable
			int numberToDisable = addons.size() - limit;
			// Example: with limit 3 and 5 enabled add-ons, 2 are disabled; with a limit of 0 or
			// less, all 5 are disabled.
			if (limit <= 0) {
				numberToDisable = addons.size();
			}
			if (numberToDisable <= 0) {
				status = Collections.emptyList();
			} 
			else {
				// log
				Log.d(TAG, "Disabling " + numberToDisable + " too many add-ons (max=" + limit + ")");
				// disable from start (most potentially older)
				status = new ArrayList<AddOnStatus>(numberToDisable);
				for (int i = 0; i < numberToDisable; i++) {
					// Disables from the front of the filtered list, so the first entries in
					// enabledAddOns for this character go first.
					AddOn addon = addons.get(i);

					// disable it
					enabledAddOns.remove(addon);
					Assert.state(addon.getState() == AddOnState.ENABLED, "Add-on is NOT enabled: " + addon);
					addon.setState(AddOnState.READY);
					Log.d(TAG, "Add-on " + addon.getId() + " disabled due to max number limit: " + limit);

					// add to disabled list
					AddOnStatus as = new AddOnStatus(addon, AddOnState.ENABLED);
					status.add(as);
				}
			}
		}

		return status;
	}

	@Override
	public final List<AddOn> getEnabledAddOns() {
		// Returns null when no character is current.
		return getAddOnsForCharacter(characterManager.getCurrentId());
	}

	// filters enabled add-on list for given character
	private List<AddOn> getAddOnsForCharacter(final String characterId) {
		// Returns null for a null id or when nothing is enabled; otherwise it returns a new list,
		// which may be empty, so callers check for both.
		if (characterId == null) return null;
		
		List<AddOn> result = null;
		if (!enabledAddOns.isEmpty()) {
			// create new 
			result = new LinkedList<AddOn>();
			// add those who match character id
			for (AddOn addon : enabledAddOns) {
				if (characterId.equals(addon.getCompatibleCharacters())) {
					result.add(addon);
				}
			}
		}
		return result;
	}

	public final void setCharacterManager(final CharacterManager characterManager) {
		this.characterManager = characterManager;
	}

}
