/*
 * Keeps the catalog of add-ons and categories, each add-on's purchase, install and enable state,
 * and the lists of bought and enabled add-ons. After the setters and initialize have run,
 * initAddOns loads the store data once and merges any later reload into it. User calls (buy, sell,
 * requestPurchase, install, enable, disable, seize) and billing events from the event bus move
 * add-ons between states, and most changes are announced as event -302 with AddOnStatus entries
 * that hold the previous state. The enabled list is capped by the store inventory's limit and is
 * saved to shared preferences by an EnabledListSaver posted to TaskExecutor. Install progress
 * comes back through AddOnInstallListener.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.addondownload.AddOnDownloadItem;
import com.ixtenix.talkingfriends.addondownload.AddOnDownloadListener;
import com.ixtenix.talkingfriends.addondownload.AddOnDownloader;
import com.ixtenix.talkingfriends.addondownload.AddOnInstallState;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.vca.NonBlankStringSet;
import com.ixtenix.talkingfriends.vca.VcaManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class AddOnManager implements EventListener {
	// constants
	static final String TAG = AddOnManager.class.getName();

	// external dependencies
	final Context context;
	/**
	 * Package-private, like addOnDownloader, so AddOnInstallListener can fire events and query
	 * install state through the manager.
	 */
	EventBus eventBus;
	private BillingManager purchaseManager;
	private VcaManager vcaManager;
	AddOnDownloader addOnDownloader;
	private AddOnUrlBuilder storeInventory;

	// internal dependencies
	private com.ixtenix.talkingfriends.addon.AddOnDownloader addOnInstaller;

	// data
	private LinkedHashMap<String, AddOnCategory> categories;
	/**
	 * Keyed by add-on id in load order. It is null until a successful initAddOns and again after
	 * reset, and isInitialized depends on that.
	 */
	private LinkedHashMap<String, AddOn> addOns;
	private AddOnCategory myItemsCategory;
	/**
	 * seize takes add-ons back in this set's insertion order.
	 */
	private LinkedHashSet<AddOn> boughtAddOns;
	/**
	 * Ordered oldest-enabled first: enable appends and disableOverLimit removes from the front.
	 * Every entry is expected to be ENABLED, and disableConflicting and disableOverLimit assert
	 * this.
	 */
	protected LinkedList<AddOn> enabledAddOns;
	/**
	 * IAP id of the last requestPurchase, read when event -201 arrives. A later request overwrites
	 * it.
	 */
	private String pendingIapId;
	/**
	 * Minimum milliseconds between progress events fired by AddOnInstallListener.
	 */
	private long progressIntervalMs = 1000L;
	/**
	 * The last EnabledListSaver posted, kept so persistEnabled can pass it to removeTask before
	 * posting the next one.
	 */
	private Runnable saveTask;

	/**
	 * Only the context is taken here. The other dependencies come through setters and must be set
	 * before initialize.
	 */
	public AddOnManager(Context context) {
		this.context = context;
	}

	/**
	 * Must run before initAddOns and before any call that touches the bought or enabled lists,
	 * because those lists are created here. Assert.notNull throws IllegalArgumentException for a
	 * dependency that is not set. This class never removes its -202 registration.
	 */
	public void initialize() {
		Assert.notNull(context, "context must not be null");
		Assert.notNull(eventBus, "eventBus must not be null");
		Assert.notNull(purchaseManager, "purchaseManager must not be null");
		Assert.notNull(vcaManager, "vcaManager must not be null");
		Assert.notNull(addOnDownloader, "addOnDownloader must not be null");
		Assert.notNull(storeInventory, "storeInventory must not be null");

		// A different class from the imported addondownload.AddOnDownloader. initAddOns and
		// mergeAddOns pass each category and add-on to it, apart from the install queue that
		// install uses.
		addOnInstaller = new com.ixtenix.talkingfriends.addon.AddOnDownloader(context, storeInventory);
		boughtAddOns = new LinkedHashSet();
		enabledAddOns = new LinkedList();

		eventBus.addListener(-202, this);
	}

	/**
	 * Takes one of three paths. With no base URL, or when nothing is loaded, state is left
	 * unchanged. The first successful load builds all state. Once initialized, a reload is only
	 * merged.
	 */
	public final void initAddOns() {
		if (!storeInventory.hasBaseUrl())
			return;

		LinkedHashMap<String, AddOnCategory> loadedCategories = AddOnStore
				.loadCategories(context);
		LinkedHashMap<String, AddOn> loadedAddOns = AddOnStore.loadAddOns(
				context, loadedCategories);

		if (categories != null && addOns != null) {
			mergeAddOns(loadedCategories, loadedAddOns);
		} else if (loadedCategories == null || loadedAddOns == null
				|| loadedCategories.isEmpty() || loadedAddOns.isEmpty()) {
			return;
		} else {
			Log.d(TAG, "Initializing add-ons...");

			LinkedHashSet<String> withdrawns = AddOnStore
					.loadWithdrawns(context);

			categories = loadedCategories;
			addOns = loadedAddOns;
			myItemsCategory = categories.get("myitems");
			// buy, sell and seize all put add-ons into this category and take them out again, so a
			// store without it is rejected.
			Assert.notNull(myItemsCategory, "No My items category");

			for (AddOnCategory category : categories.values())
				addOnInstaller.downloadCategory(category);

			SharedPreferences prefs = context.getSharedPreferences(
					"prefs", Context.MODE_PRIVATE);
			// The VCA stock lists ids of add-ons already owned; ids missing from the catalog are
			// skipped.
			NonBlankStringSet stock = vcaManager.getAddOnStock();
			Assert.notNull(stock,
					"stock must not be null. VcaManager must be inited before this");

			for (String addOnId : stock) {
				AddOn addOn = addOns.get(addOnId);
				if (addOn != null) {
					boughtAddOns.add(addOn);
					addOn.getCategoryMap().put("myitems",
							myItemsCategory);
				}
			}

			// The saved value is comma-separated ids in enable order. A missing preference yields
			// no ids, and unknown ids are dropped.
			String enabled = prefs.getString("addOns.enabled", null);
			for (String addOnId : StringUtils
					.commaDelimitedListToStringArray(enabled)) {
				AddOn addOn = addOns.get(addOnId);
				if (addOn != null)
					enabledAddOns.add(addOn);
			}

			// May be null, in which case the stock alone decides what is bought.
			Set<String> purchasedIapIds = purchaseManager.getPurchasedItems();

			for (AddOn addOn : addOns.values()) {
				// An add-on counts as bought when its IAP id is among the purchased items or it
				// came from the stock. For example, an add-on with no IAP id can be bought only
				// through the stock.
				boolean bought = (purchasedIapIds != null
						&& addOn.getIapId() != null && purchasedIapIds
							.contains(addOn.getIapId()))
						|| boughtAddOns.contains(addOn);

				// A withdrawn add-on is never passed to addOnInstaller. If it was bought, it is
				// removed from every list and handed back to the VCA manager; otherwise its loaded
				// state stays.
				if (withdrawns != null && withdrawns.contains(addOn.getId())) {
					// if withdrawn and is bought ...
					if (bought) {
						// ... set as not yet purchased ...
						addOn.setState(AddOnState.NOT_BOUGHT);

						// ... and return to inventory ...
						boughtAddOns.remove(addOn);
						enabledAddOns.remove(addOn);
						addOn.getCategoryMap().remove("myitems");
						vcaManager.grantAddOn(addOn);

						Log.i(TAG, "Add-on " + addOn.getId() + " withdrawn");
					}

					continue;
				}

				if (bought) {
					AddOnInstallState state = addOnDownloader
							.getInstallState(addOn);
					// A bought add-on's state comes from its files on disk. Only a fully installed
					// add-on may stay enabled, so a saved enabled id whose install is outdated or
					// missing is dropped.
					switch (state) {
					case INSTALLED:
						addOn.setState(enabledAddOns.contains(addOn) ? AddOnState.ENABLED
								: AddOnState.READY);
						break;

					case INSTALLED_BUT_UPDATABLE:
						addOn.setState(AddOnState.TO_UPDATE);

						// disable if updateable
						if (enabledAddOns.remove(addOn))
							Log.d(TAG, "Add-on " + addOn.getId()
									+ " must be updated; disabled");

						break;

					case NOT_INSTALLED:
						addOn.setState(AddOnState.BOUGHT_NOT_INSTALLED);

						// disable if not installed
						if (enabledAddOns.remove(addOn))
							Log.d(TAG, "Add-on " + addOn.getId()
									+ " not installed anymore; disabled");

						break;

					default:
						throw new IllegalStateException("Unkown install state "
								+ state + " of add-on " + addOn);
					}
				} else {
					addOn.setState(AddOnState.NOT_BOUGHT);

					// disable if not bought
					if (enabledAddOns.remove(addOn))
						Log.d(TAG, "Add-on " + addOn.getId()
								+ " not bought anymore; disabled");
				}

				addOnInstaller.downloadAddOn(addOn);
			}

			Log.d(TAG, "Got " + boughtAddOns.size() + " bought add-ons");
			Log.d(TAG, "Got " + enabledAddOns.size() + " enabled add-ons");

			// The restored list may exceed the store limit. The statuses returned are not fired
			// here, and the trimmed list is saved.
			disableOverLimit();
			persistEnabled();

			Log.d(TAG, "Add-ons initialized");
		}

	}

	/**
	 * The parameters shadow the fields, and this.addOns is the live catalog. Only ids present in
	 * the new data are visited, so add-ons absent from a reload stay in the catalog. Existing
	 * entries keep their object identity and only take over the animation folder and URLs.
	 */
	private void mergeAddOns(LinkedHashMap<String, AddOnCategory> categories,
			LinkedHashMap<String, AddOn> addOns) {
		if (categories == null || addOns == null || categories.isEmpty()
				|| addOns.isEmpty())
			return;

		Log.d(TAG, "Merging add-ons");

		List<AddOnStatus> statuses = new LinkedList();

		for (AddOn newAddOn : addOns.values()) {
			AddOn oldAddOn = this.addOns.get(newAddOn.getId());

			// if add-on is new it is simply added to the map
			if (oldAddOn == null) {
				newAddOn.setState(AddOnState.NOT_BOUGHT);
				this.addOns.put(newAddOn.getId(), newAddOn);
				addOnInstaller.downloadAddOn(newAddOn);
				Log.d(TAG, "New add-on " + newAddOn.getId() + " added");

				// Fired once per new add-on, with the add-on itself as data, separate from the
				// -302 status list.
				eventBus.fireEventWithData(-300, newAddOn);

				continue;
			}

			// Add-on not new
			boolean changed = false;

			// Animations can be only changed
			if (!oldAddOn.getAnimationFolder().equals(
					newAddOn.getAnimationFolder())) {
				oldAddOn.setAnimationFolder(newAddOn.getAnimationFolder());
				changed = true;
			}

			if (!oldAddOn.getAnimationUrls()
					.equals(newAddOn.getAnimationUrls())) {
				oldAddOn.setAnimationUrls(newAddOn.getAnimationUrls());
				changed = true;
			}

			// Only a READY or ENABLED add-on is rechecked on disk. If its files now count as
			// updatable, it becomes TO_UPDATE, leaves the enabled list and is passed to
			// addOnInstaller again. Add-ons in every other state keep that state.
			if (changed) {
				AddOnState oldState = oldAddOn.getState();

				switch (oldAddOn.getState()) {
				case NOT_BOUGHT:
				case PENDING_PURCHASE:
				case PURCHASE_ERROR:
					// no installing (update) is available to do
					break;

				case READY:
				case ENABLED:
					AddOnInstallState state = addOnDownloader
							.getInstallState(oldAddOn);

					if (state == AddOnInstallState.INSTALLED_BUT_UPDATABLE) {
						oldAddOn.setState(AddOnState.TO_UPDATE);

						if (enabledAddOns.remove(oldAddOn))
							Log.d(TAG, "Add-on " + oldAddOn.getId()
									+ " must be updated; disabled");

						Log.d(TAG, "Add-on " + oldAddOn.getId()
								+ " is for update");

						statuses.add(new AddOnStatus(oldAddOn, oldState));

						addOnInstaller.downloadAddOn(oldAddOn);
					}

					break;

				case BOUGHT_NOT_INSTALLED:
					break;

				case PENDING_INSTALL:
				case DOWNLOADING:
				case EXTRACTING:
					// already installing: no need for update
					break;

				case INSTALL_ERROR:
					break;

				case TO_UPDATE:
					// already to update
					break;

				default:
					throw new IllegalStateException("Unkown state " + oldState
							+ " of add-on " + oldAddOn);
				}
			}
		}

		// Disable add-ons over limit
		statuses.addAll(disableOverLimit());

		// Preferences are written and -302 is fired only when some add-on changed state. A reload
		// that only adds new add-ons fires nothing but -300.
		if (!statuses.isEmpty()) {
			persistEnabled();

			eventBus.fireEventWithData(-302, statuses);
		}
	}

	/**
	 * The ids are copied into a new list at call time, so later changes to enabledAddOns do not
	 * alter what the saver writes. The previous saver is passed to removeTask before the new one
	 * is posted.
	 */
	private void persistEnabled() {
		List<String> addOnIds = new ArrayList(enabledAddOns.size());
		for (AddOn addOn : enabledAddOns)
			addOnIds.add(addOn.getId());

		if (saveTask != null)
			TaskExecutor.getInstance().removeTask(saveTask);
		saveTask = new EnabledListSaver(this, addOnIds);
		TaskExecutor.getInstance().post(saveTask);
	}

	/**
	 * Marks an unbought add-on as bought directly through vcaManager.purchaseAddOn. The new state
	 * depends on the files on disk: installed gives READY, updatable gives TO_UPDATE, and none
	 * gives BOUGHT_NOT_INSTALLED. Assert.state throws IllegalStateException for an add-on already
	 * purchased.
	 */
	public final void buy(AddOn addOn) {
		Assert.state(!addOn.getState().isPurchased(),
				"Add-on is already bought: " + addOn);

		AddOnState oldState = addOn.getState();
		AddOnInstallState state = addOnDownloader.getInstallState(addOn);
		switch (state) {
		case INSTALLED:
			addOn.setState(AddOnState.READY);
			break;

		case INSTALLED_BUT_UPDATABLE:
			addOn.setState(AddOnState.TO_UPDATE);
			break;

		case NOT_INSTALLED:
			addOn.setState(AddOnState.BOUGHT_NOT_INSTALLED);
			break;

		default:
			throw new IllegalStateException("Unkown install state " + state
					+ " of add-on " + addOn);
		}

		boughtAddOns.add(addOn);

		// put returns the previous mapping, so a non-null result means the add-on was already in
		// My items.
		Assert.state(addOn.getCategoryMap().put("myitems",
				myItemsCategory) == null,
				"Add-on is already in My items category: " + addOn);

		vcaManager.purchaseAddOn(addOn);

		Log.d(TAG, "Add-on " + addOn.getId() + " bought; installed=" + state);

		FlurryHelper.logEvent("AddonBuy", "addon",
				addOn.getId());

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		eventBus.fireEventWithData(-302,
				Collections.singletonList(status));
	}

	public final void sell(AddOn addOn) {
		Assert.state(addOn.getState().isPurchased()
				&& !addOn.getState().isInstalling(),
				"Add-on is NOT bought yet or is installing: " + addOn);

		// disable if enabled
		AddOnState oldState = addOn.getState();
		// setDisabled also saves the enabled list. The single status fired below carries ENABLED
		// as its old state, so listeners see one change from ENABLED to NOT_BOUGHT.
		if (oldState == AddOnState.ENABLED)
			setDisabled(addOn);

		addOn.setState(AddOnState.NOT_BOUGHT);

		boughtAddOns.remove(addOn);

		Assert.state(addOn.getCategoryMap().remove("myitems") != null,
				"Add-on was NOT in My items category: " + addOn);

		vcaManager.returnAddOn(addOn);

		Log.d(TAG, "Add-on " + addOn.getId() + " sold");

		FlurryHelper.logEvent("AddonRecycle", "addon",
				addOn.getId());

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		eventBus.fireEventWithData(-302,
				Collections.singletonList(status));
	}

	/**
	 * Starts a store purchase whose outcome comes back as events. The -201 listener is one-shot:
	 * onEvent removes it on the first -201 it handles.
	 */
	public final void requestPurchase(AddOn addOn) {
		Assert.state(addOn.getState() == AddOnState.NOT_BOUGHT,
				"Add-on is already bought: " + addOn);

		eventBus.addListener(-201, this);

		pendingIapId = addOn.getIapId();

		purchaseManager.purchaseItem(pendingIapId);
	}

	@Override
	public final void onEvent(int eventType, Object data) {
		if (isInitialized() == false)
			return;

		switch (eventType) {
		case -201:
			eventBus.removeListener(-201, this);

			// The -201 data is a Boolean. Only true moves the add-on for pendingIapId to
			// PENDING_PURCHASE, and not if it is already purchased.
			if ((Boolean) data) {
				// Pending purchasing
				AddOn addOn = findByIapId(pendingIapId);
				if (addOn != null && !addOn.getState().isPurchased()) {
					AddOnState oldState = addOn.getState();
					addOn.setState(AddOnState.PENDING_PURCHASE);
					Log.d(TAG, "Add-on " + addOn.getId()
							+ " pending purchasing");

					AddOnStatus status = new AddOnStatus(addOn, oldState);
					eventBus.postEvent(-302,
							Collections.singletonList(status));
				}
			}

			break;

		case -202:
			// Changes for IAP ids that match no add-on are ignored, and purchase states other than
			// the three below do nothing.
			PurchaseStateChangeData psc = (PurchaseStateChangeData) data;

			AddOn addOn = findByIapId(psc.getItemId());
			if (addOn == null)
				break;

			switch (psc.getPurchaseState()) {
			case PURCHASED:
				Assert.state(!addOn.getState().isPurchased(),
						"Add-on is already bought: " + addOn);

				AddOnState oldState = addOn.getState();
				AddOnInstallState state = addOnDownloader.getInstallState(addOn);
				switch (state) {
				case INSTALLED:
					addOn.setState(AddOnState.READY);
					break;

				case INSTALLED_BUT_UPDATABLE:
					addOn.setState(AddOnState.TO_UPDATE);
					break;

				case NOT_INSTALLED:
					addOn.setState(AddOnState.BOUGHT_NOT_INSTALLED);
					break;

				default:
					throw new IllegalStateException("Unkown install state "
							+ state + " of add-on " + addOn);
				}

				Log.d(TAG, "Add-on " + addOn.getId() + " purchased; installed="
						+ state);

				AddOnStatus status = new AddOnStatus(addOn, oldState);
				eventBus.postEvent(-302,
						Collections.singletonList(status));

				break;

			case CANCELED:
				// A cancel reverts only an add-on that counts as purchased and is not installing.
				if (!addOn.getState().isInstalling()
						&& addOn.getState().isPurchased()) {
					// oldState, state and status are declared in the PURCHASED case. The whole
					// switch block is one scope, so later cases reassign them.
					oldState = addOn.getState();
					addOn.setState(AddOnState.NOT_BOUGHT);
					Log.d(TAG, "Add-on " + addOn.getId() + " purchase canceled");

					status = new AddOnStatus(addOn, oldState);
					eventBus.postEvent(-302,
							Collections.singletonList(status));
				}

				break;

			case REFUNDED:
				// Only an add-on not counted as purchased is changed, using the same install-state
				// mapping as PURCHASED.
				if (!addOn.getState().isPurchased()) {
					oldState = addOn.getState();
					state = addOnDownloader.getInstallState(addOn);
					switch (state) {
					case INSTALLED:
						addOn.setState(AddOnState.READY);
						break;

					case INSTALLED_BUT_UPDATABLE:
						addOn.setState(AddOnState.TO_UPDATE);
						break;

					case NOT_INSTALLED:
						addOn.setState(AddOnState.BOUGHT_NOT_INSTALLED);
						break;

					default:
						throw new IllegalStateException("Unkown install state "
								+ state + " of add-on " + addOn);
					}

					Log.d(TAG, "Add-on " + addOn.getId() + " refunded; installed="
							+ state);

					status = new AddOnStatus(addOn, oldState);
					eventBus.postEvent(-302,
							Collections.singletonList(status));
				}

				break;
			}

			break;
		}
	}

	/**
	 * Linear scan in catalog order that returns the first match. iapId must be non-null and the
	 * manager initialized, since addOns is null before that.
	 */
	private AddOn findByIapId(String iapId) {
		for (AddOn addOn : addOns.values()) {
			if (addOn.getIapId() != null && iapId.equals(addOn.getIapId()))
				return addOn;
		}

		return null;
	}

	/**
	 * Takes bought add-ons back in purchase order until their prices add up to at least price,
	 * then returns them all to the VCA manager in one call and fires one event. For example, price
	 * 50 with bought prices 30, 0 and 40 seizes the first (30), skips the free one, seizes the
	 * third (total 70, which is at least 50) and stops. With a price of 0 or less the first
	 * eligible add-on is still seized, because the check comes after it.
	 */
	public final void seize(int price) {
		if (boughtAddOns.isEmpty())
			return;

		List<AddOn> seizedAddOns = new LinkedList();
		List<AddOnStatus> statuses = new LinkedList();

		int restPrice = 0;

		// Iterates over a copy because the loop removes from boughtAddOns.
		for (AddOn addOn : new ArrayList<AddOn>(boughtAddOns)) {
			if (addOn.getPrice() <= 0
					|| addOn.getState().isInstalling()) {
				continue;
			}

			Assert.state(addOn.getState().isPurchased()
					&& !addOn.getState().isInstalling(),
					"Add-on is NOT bought yet or is installing: " + addOn);

			// disable if enabled
			AddOnState oldState = addOn.getState();
			// Unlike sell, this changes the enabled list directly, and persistEnabled runs once
			// after the loop.
			if (oldState == AddOnState.ENABLED) {
				addOn.setState(AddOnState.READY);
				enabledAddOns.remove(addOn);
				Log.d(TAG, "Add-on " + addOn.getId() + " disabled; seized");
			}

			addOn.setState(AddOnState.NOT_BOUGHT);

			boughtAddOns.remove(addOn);

			// Seizing also deletes the add-on's installed files.
			addOnDownloader.deleteAddOn(addOn);

			Assert.state(
					addOn.getCategoryMap().remove("myitems") != null,
					"Add-on was NOT in My items category: " + addOn);

			Log.d(TAG, "Add-on " + addOn.getId() + " seized");

			AddOnStatus status = new AddOnStatus(addOn, oldState);
			seizedAddOns.add(addOn);
			statuses.add(status);
			
			restPrice += addOn.getPrice();
			if (restPrice >= price) {
				break;
			}
		}

		if (!seizedAddOns.isEmpty()) {
			persistEnabled();

			vcaManager.grantAddOns(seizedAddOns);

			eventBus.fireEventWithData(-302, statuses);
		}
	}

	/**
	 * Needs a READY add-on. Conflicting add-ons are removed first; then the add-on is appended and
	 * the limit is trimmed from the front, so the oldest enabled add-ons go first. For example,
	 * with limit 2 and enabled [A, B], enabling C gives [B, C]. With a limit of 0 or less the new
	 * add-on is removed again too. The event lists every change plus this add-on's own status,
	 * while the returned list leaves that status out.
	 */
	public List<AddOnStatus> enable(AddOn addOn) {
		Assert.state(addOn.getState() == AddOnState.READY,
				"Add-on is NOT ready: " + addOn);

		// disableConflicting returns a mutable list, which the next lines extend.
		List<AddOnStatus> statuses = disableConflicting(addOn);

		addOn.setState(AddOnState.ENABLED);
		enabledAddOns.add(addOn);

		statuses.addAll(disableOverLimit());

		persistEnabled();

		Log.d(TAG, "Add-on " + addOn.getId() + " enabled");

		List<AddOnStatus> allStatuses = new ArrayList<AddOnStatus>(statuses.size() + 1);
		allStatuses.addAll(statuses);
		allStatuses.add(new AddOnStatus(addOn, AddOnState.READY));

		eventBus.fireEventWithData(-302, allStatuses);

		return statuses;
	}

	/**
	 * Two add-ons conflict when their conflict class sets share any string, and each conflicting
	 * enabled add-on goes back to READY. Removing through the iterator avoids a
	 * ConcurrentModificationException. The break stops at the first shared class, so each add-on
	 * is reported once.
	 */
	protected List<AddOnStatus> disableConflicting(AddOn addOn) {
		List<AddOnStatus> statuses = new LinkedList();

		Iterator<AddOn> iterator = enabledAddOns.iterator();
		while (iterator.hasNext()) {
			AddOn enabledAddOn = iterator.next();

			Assert.state(enabledAddOn.getState() == AddOnState.ENABLED,
					"Add-on not enabled: " + enabledAddOn);

			for (String conflictClass : enabledAddOn.getConflictClasses()) {
				if (addOn.getConflictClasses().contains(conflictClass)) {
					enabledAddOn.setState(AddOnState.READY);
					iterator.remove();

					Log.d(TAG, "Add-on " + enabledAddOn.getId()
							+ " disabled due to conflict with " + addOn.getId());

					statuses.add(new AddOnStatus(enabledAddOn,
							AddOnState.ENABLED));

					break;
				}
			}
		}

		return statuses;
	}

	/**
	 * Fires one status with old state ENABLED; setDisabled has already saved the list.
	 */
	public final void disable(AddOn addOn) {
		setDisabled(addOn);

		AddOnStatus status = new AddOnStatus(addOn, AddOnState.ENABLED);

		eventBus.fireEventWithData(-302,
				Collections.singletonList(status));
	}

	/**
	 * Only an ENABLED add-on can be disabled; otherwise Assert.state throws IllegalStateException.
	 */
	private void setDisabled(AddOn addOn) {
		Assert.state(addOn.getState() == AddOnState.ENABLED,
				"Add-on is NOT enabled yet: " + addOn);

		addOn.setState(AddOnState.READY);
		enabledAddOns.remove(addOn);

		persistEnabled();

		Log.d(TAG, "Add-on " + addOn.getId() + " disabled");
	}

	/**
	 * Removes from the front of the enabled list as many add-ons as exceed the store limit; for
	 * example, 5 enabled with limit 3 disables the 2 oldest. When nothing is removed it returns an
	 * immutable empty list, so callers only copy from the result.
	 */
	protected List<AddOnStatus> disableOverLimit() {
		int addOnLimit = storeInventory.getAddOnLimit();

		int i = enabledAddOns.size() - addOnLimit;
		if (addOnLimit <= 0)
			i = enabledAddOns.size(); // no positive limit: disable all

		if (i <= 0)
			return Collections.emptyList();

		Log.d(TAG, "Disabling " + i + " too many add-ons (max=" + addOnLimit
				+ ")");

		List<AddOnStatus> statuses = new ArrayList(i);

		while (i-- > 0) {
			AddOn enabledAddOn = enabledAddOns.removeFirst();

			Assert.state(enabledAddOn.getState() == AddOnState.ENABLED,
					"Add-on is NOT enabled: " + enabledAddOn);

			enabledAddOn.setState(AddOnState.READY);

			Log.d(TAG, "Add-on " + enabledAddOn.getId()
					+ " disabled due to max number limit: " + addOnLimit);

			statuses.add(new AddOnStatus(enabledAddOn, AddOnState.ENABLED));
		}

		return statuses;
	}

	/**
	 * Accepts only TO_UPDATE add-ons; install's needsInstall check then applies as well.
	 */
	public final void update(final AddOn addOn) {
		Assert.state(addOn.getState() == AddOnState.TO_UPDATE,
				"Add-on is NOT ready to update: " + addOn);

		install(addOn);
	}

	/**
	 * PENDING_INSTALL is announced before the item is queued. AddOnInstallListener then reports
	 * start, progress, finish, error or cancel for this add-on.
	 */
	public final void install(final AddOn addOn) {
		Assert.state(addOn.getState().needsInstall(),
				"Add-on is NOT ready to install: " + addOn);

		AddOnDownloadListener l = new AddOnInstallListener(this, addOn);

		// set pending state
		Log.d(TAG, "Add-on " + addOn.getId() + " pending installing");
		AddOnState oldState = addOn.getState();
		addOn.setState(AddOnState.PENDING_INSTALL);
		AddOnStatus status = new AddOnStatus(addOn, oldState);
		eventBus.fireEventWithData(-302,
				Collections.singletonList(status));

		// start downloading
		AddOnDownloadItem item = new AddOnDownloadItem(addOnDownloader, addOn,
				l);
		addOnDownloader.enqueue(item);
	}

	/**
	 * Stops the add-on's queued or running download and deletes its files. The state change
	 * arrives through the install listener's onCancel.
	 */
	public final void cancelInstall(final AddOn addOn) {
		addOnDownloader.cancel(addOn);
		addOnDownloader.deleteAddOn(addOn);
	}

	/**
	 * The store data was replaced: the loaded state is dropped, so the next initAddOns builds it
	 * anew.
	 */
	public final void reset() {
		categories = null;
		addOns = null;
		boughtAddOns.clear();
		enabledAddOns.clear();
	}

	public final boolean isInitialized() {
		return categories != null && addOns != null;
	}

	/**
	 * Null until initialized; afterwards a read-only view of the live map.
	 */
	public final Map<String, AddOnCategory> getCategories() {
		return categories == null ? null : Collections
				.unmodifiableMap(categories);
	}

	public final Map<String, AddOn> getAddOns() {
		return addOns == null ? null : Collections.unmodifiableMap(addOns);
	}

	/**
	 * Returns null, not an empty list, when nothing is enabled. Otherwise it returns a read-only
	 * view that follows later changes.
	 */
	public List<AddOn> getEnabledAddOns() {
		return enabledAddOns.isEmpty() ? null : Collections
				.unmodifiableList(enabledAddOns);
	}

	public final long getProgressInterval() {
		return progressIntervalMs;
	}

	public final void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public final void setPurchaseManager(BillingManager purchaseManager) {
		this.purchaseManager = purchaseManager;
	}

	public final void setVcaManager(VcaManager vcaManager) {
		this.vcaManager = vcaManager;
	}

	public final AddOnDownloader getAddOnDownloader() {
		return addOnDownloader;
	}

	public final void setAddOnDownloader(AddOnDownloader addOnManager) {
		this.addOnDownloader = addOnManager;
	}

	public final void setStoreInventory(AddOnUrlBuilder storeInventory) {
		this.storeInventory = storeInventory;
	}

	public final AddOnUrlBuilder getStoreInventory() {
		return storeInventory;
	}

}
