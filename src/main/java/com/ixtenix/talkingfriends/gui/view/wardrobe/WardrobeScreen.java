package com.ixtenix.talkingfriends.gui.view.wardrobe;

import android.app.Dialog;
import android.net.UrlQuerySanitizer;
import android.net.UrlQuerySanitizer.ParameterValuePair;
import android.util.AndroidException;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.ScreenLifecycleHandler;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnCategory;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.talkingfriends.addon.AddOnState;
import com.ixtenix.talkingfriends.addon.AddOnStatus;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.gui.FlipperScreen;
import com.ixtenix.talkingfriends.gui.dialog.DialogSpec;
import com.ixtenix.talkingfriends.gui.dialog.ProxyAcceptAction;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.AddOnListState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.AddOnsState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.CategoriesState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.CategoryState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.GoldCoinsState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.PreviewState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.state.RewardState;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.WardrobeItemRegistry;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeAddOnPreviewView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeAddOnsView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeBuyGCView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeCategoriesView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeImageSharingView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeOffersView;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.talkingfriends.offers.OfferProvider.Offer;
import com.ixtenix.talkingfriends.vca.BalanceChangeEvent;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.talkingfriends.vca.VcaRewardManager;
import com.ixtenix.tomsmessengerfree.R;

import java.io.IOException;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Wardrobe screen.
 * 
 * Page zero is the first page of the flipper. On xlarge layouts all page
 * indices except PAGE_CATEGORIES are reduced by one.
 */
public final class WardrobeScreen extends FlipperScreen implements EventListener {

	/** Per screen: the constructor decrements them on xlarge layouts. */
	private int PAGE_CATEGORIES = 1;
	private int PAGE_ADDONS = 2;
	private int PAGE_PREVIEW = 3;
	private int PAGE_IMAGE_SHARING = 4;
	private int PAGE_BUY_GC = 5;

	// managers
	private final MainProxy mainProxy;
	private final VcaManager contentManager;
	private final AddOnManager addOnManager;
	private final IapPackStore dataManager;
	private final VcaRewardManager offerProvider;

	private final boolean isXLarge;
	private final EventBus eventManager;
	private final ViewGroup softViewContainer;

	// children
	private WardrobeOffersView offersView;
	private WardrobeBuyGCView buyGCView;
	private WardrobeCategoriesView categoriesView;
	private WardrobeAddOnsView addOnsView;
	private WardrobeAddOnPreviewView addOnPreviewView;
	private WardrobeImageSharingView imageSharingView;
	private AddOnCategoryItem selectedCategory;

	// models
	private final WardrobeItemRegistry categoryModel;

	// state machine and states
	final StateMachine addOnEvents;
	
	private final AddOnsState tabletAddOnsState;
	private final State rootState;

	private final CategoriesState categoriesState;
	private final CategoryState categoryState;
	private final AddOnListState addOnListState;
	private final PreviewState previewState;
	private final RewardState rewardState;
	private final GoldCoinsState goldCoinsState;
	
	private final ScreenLifecycleHandler backHandler;

	List<Offer> offers;

	public WardrobeScreen(final MainProxy mainProxy, final IapPackStore dataManager, VcaRewardManager storeOfferProvider) {
		super(mainProxy);

		// set members
		this.mainProxy = mainProxy;
		this.softViewContainer = (ViewGroup) mainProxy.findViewById(R.id.softViewPlaceholder);
		// The layout size flag comes from a string resource, so it follows the resource qualifiers
		// of the device.
		this.isXLarge = Boolean.parseBoolean(mainProxy.getString(R.string.layoutXlarge));
		if (isXLarge) {
			// On xlarge, page 1 is not shifted and the others move down by one, e.g. PAGE_BUY_GC
			// goes from 5 to 4.
			PAGE_BUY_GC--;
			PAGE_IMAGE_SHARING--;
			PAGE_ADDONS--;
			PAGE_PREVIEW--;
		}

		this.eventManager = mainProxy.getEventBus();
		this.contentManager = mainProxy.getVcaManager();
		this.addOnManager = mainProxy.getAddOnManager();
		this.dataManager = dataManager;
		this.offerProvider = storeOfferProvider;
		this.categoryModel = new WardrobeItemRegistry();

		// init state machine
		addOnEvents = new StateMachine();

		// init and register current category state
		if (isXLarge) {
			// On xlarge a single add-ons state is the root and the categories states stay null, so
			// their getters return null there.
			tabletAddOnsState = new AddOnsState();
			rootState = tabletAddOnsState;
			categoriesState = null;
			categoryState = null;
			tabletAddOnsState.setView(this);
		} else {
			categoriesState = new CategoriesState();
			rootState = categoriesState;
			tabletAddOnsState = null;
			categoryState = new CategoryState();
			categoriesState.setView(this);
			categoryState.setListener(this);
		}

		// init and register current add on state
		addOnListState = new AddOnListState();
		previewState = new PreviewState();
		rewardState = new RewardState();
		goldCoinsState = new GoldCoinsState();

		addOnListState.setListener(this);
		previewState.setListener(this);
		rewardState.setListener(this);
		goldCoinsState.setView(this);

		// init the back button handler
		backHandler = new WardrobeBackHandler(this, this);
	}

	@Override
	protected final boolean canActivate() {

		// inflate the layout
		hostView = activity.getLayoutInflater().inflate(R.layout.wardrobe, null);

		// set inner UI members
		flipper = (ViewFlipper) hostView.findViewById(R.id.wardrobeCategoryViewFlipper);
		offersView = (WardrobeOffersView) hostView.findViewById(R.id.wardrobeOffersInclude);
		buyGCView = (WardrobeBuyGCView) hostView.findViewById(R.id.wardrobeBuyGCInclude);
		categoriesView = (WardrobeCategoriesView) hostView.findViewById(R.id.wardrobeCategoriesListInclude);
		addOnsView = (WardrobeAddOnsView) hostView.findViewById(R.id.wardrobeItemsListInclude);
		addOnPreviewView = (WardrobeAddOnPreviewView) hostView.findViewById(R.id.wardrobeItemPreviewInclude);
		imageSharingView = (WardrobeImageSharingView) hostView.findViewById(R.id.wardrobeImageSharingInclude);

		// load add-on items
		categoryModel.load(addOnManager, contentManager.getAccount());
		// Fills the offers field from a background thread; until it finishes getOffers() returns
		// null.
		new OffersCheckThread(this, "OfferCheck").start();

		// store events
		offersView.initialize(addOnEvents);
		buyGCView.init(addOnEvents);
		categoriesView.init(eventManager, addOnEvents);
		addOnsView.init(eventManager, addOnEvents);
		addOnPreviewView.init(eventManager, addOnEvents);
		imageSharingView.initialize(addOnEvents);

		// enter the root state
	 	addOnEvents.changeState(rootState, -3);
		
		// add layout to the view container
		softViewContainer.addView(hostView);
		softViewContainer.setVisibility(View.VISIBLE);

		// register listener to the back Button
		backHandler.onStart();

		// show first page
		flipper.setDisplayedChild(0);
		// Always starts on page zero with the categories list reset, whatever page was shown when
		// the screen was last stopped.
		categoriesView.reset();

		// listen for events
		eventManager.addListener(-302, this);
		eventManager.addListener(-300, this);
		eventManager.addListener(-400, this);
		eventManager.addListener(-150, this);
		eventManager.addListener(-151, this);
		eventManager.addListener(-1, this);
		eventManager.addListener(-6, this);
		MainProxy.engineHelper.start(activity);
		return true;
	}

	@Override
	protected final boolean canDeactivate() {
		// hide the base layout
		softViewContainer.setVisibility(View.GONE);

		// unregister listener for the back button
		backHandler.onStop();

		// unlisten for events
		eventManager.removeListener(-302, this);
		eventManager.removeListener(-300, this);
		eventManager.removeListener(-400, this);
		eventManager.removeListener(-150, this);
		eventManager.removeListener(-151, this);
		eventManager.removeListener(-1, this);
		eventManager.removeListener(-6, this);
		// Leaving the state machine with no state makes the back handler fall back to the default
		// behaviour.
		addOnEvents.changeState(null, -1);

		// reset inner UI & data members 
		selectedCategory = null;

		// The views are dropped here and found again in onStart, so they are null while the screen
		// is stopped.
		flipper = null;
		offersView = null;
		buyGCView = null;
		categoriesView = null;
		addOnsView = null;
		addOnPreviewView = null;
		imageSharingView = null;

		// remove from view container
		softViewContainer.removeView(hostView);
		hostView = null;

		MainProxy.engineHelper.stop();
		return true;
	}

	public final void closeWardrobe() {
		((PressListener) flipper.getCurrentView()).onShortPress();
		addOnEvents.changeState(null, -1);
		activity.onBackPressed();
	}

	@Override
	public final void onEvent(int eventId, Object info) {
		int errorMessageRes;
		boolean isInstall;
		switch (eventId) {

		// listen for install/uninstall events
		case -302:
			@SuppressWarnings("unchecked")
			List<AddOnStatus> statuses = (List<AddOnStatus>) info;
			for (AddOnStatus addOnStatus : statuses) {
				AddOn addOn = addOnStatus.getAddOn();

				// check whether add-on was just installed
				isInstall = !addOnStatus.getState().isInstalled() && addOnStatus.getAddOn().getState().isInstalled();
				if (isInstall) {
					addOnManager.enable(addOn);
					continue;
				}

				// check for install/download errors
				if (addOn.getState() == AddOnState.INSTALL_ERROR) {
					Exception e = addOn.getInstallError();
					// detect install/download fail
					if (e instanceof AndroidException) {
						errorMessageRes = R.string.wardrobe_buttons_line_error_free_space;
					} else if (e instanceof IOException) {
						errorMessageRes = R.string.wardrobe_buttons_line_error_install;
					} else {
						errorMessageRes = R.string.wardrobe_buttons_line_error_download;
					}
					AppLog.logError(mainProxy.getString(errorMessageRes));

					// prepare dialog specification
					ProxyAcceptAction proxyAcceptAction = new ProxyAcceptAction(mainProxy, -15);
					Dialog dialog = DialogSpec.createNeutralDialog(mainProxy, -1, errorMessageRes, proxyAcceptAction);

					// create dialog
					mainProxy.createDialog(-15, dialog);
				}

				// update the items of the selected category
				if (selectedCategory != null) {
					AddOnItem item = categoryModel.getItem(addOn);
					// Every add-on that reports a status is expected to be registered in the
					// category model.
					Assert.notNull(item);

					// check for purchase/uninstall events
					// this check is performed only on "my items"
					if (selectedCategory == categoryModel.getMyItemsCategory()) {
						// listen for full purchase events
						if (!addOnStatus.getState().isPurchased() && addOn.getState().isPurchased()) {
							addOnsView.addItem(item);

							// listen for full uninstall events
						} else if (addOnStatus.getState().isPurchased() && !addOn.getState().isPurchased()) {
							addOnsView.removeItem(item);
						}
					}

					addOnsView.refreshItem(item);
				}
			}
			break;

		// listen for new add-ons
		case -300:
			// The new add-on is always registered in the model; it is shown only when a category is
			// selected.
			final AddOn addOn = (AddOn) info;
			AddOnItem addOnItem = new AddOnItem(addOn, addOnManager.getStoreInventory());
			categoryModel.addItem(addOnItem);
			if (selectedCategory != null) {
				// append to add-ons view if it belongs to the selected category
				if (addOn.getCategoryMap().containsKey(selectedCategory.getId())) {
					addOnsView.addItem(addOnItem);
				}
			}
			break;

		// listen for activity events
		case -1:
			MainProxy.engineHelper.start(activity);
			break;

		case -6:
			MainProxy.engineHelper.stop();
			break;

		// listen for balance change events
		case -400:
			BalanceChangeEvent balanceEvent = (BalanceChangeEvent) info;
			AddOnCategoryItem myItems = categoryModel.getMyItemsCategory();
			myItems.setCount(balanceEvent.getBalance());
			categoriesView.refreshCategory(myItems);
			break;
		default:
			break;
		}

		// Every event, handled above or not, is also passed to these states.
		addOnListState.onEvent(eventId, info);
		rewardState.onEvent(eventId, info);
		goldCoinsState.onEvent(eventId, info);
	}

	public final void showCategories() {
		// The method names and the page constants do not match; the page numbers passed here
		// decide what is shown.
		showPage(PAGE_BUY_GC);
	}

	public final void showAddOns() {
		showPage(PAGE_IMAGE_SHARING);
	}

	public final void showHome() {
		showPage(0);
	}

	public final void showPreview() {
		// Fails on xlarge layouts, where page 1 holds a different view.
		Assert.state(!isXLarge);
		showPage(PAGE_CATEGORIES);
	}

	public final void showImageSharing() {
		showPage(PAGE_ADDONS);
	}

	public final void showBuyGC() {
		showPage(PAGE_PREVIEW);
	}

	/**
	 * Switches the flipper to the given page, sliding between pages below
	 * PAGE_IMAGE_SHARING and pushing up or down otherwise.
	 */
	private void showPage(int page) {
		if (flipper.getDisplayedChild() == page){
			return;
		}
		((PressListener) flipper.getCurrentView()).onShortPress();
		int currentPage = flipper.getDisplayedChild();
		// Moves where both pages are below PAGE_IMAGE_SHARING slide sideways; any other move
		// pushes down when going to a higher page and up when going back.
		final boolean isObjectSelect = currentPage < PAGE_IMAGE_SHARING && page < PAGE_IMAGE_SHARING;
		if (isObjectSelect) {
			slideToChild(page);
		} else if (currentPage < page) {
			showChildWithAnimations(page, AnimationUtils.loadAnimation(activity, R.anim.push_down_in), AnimationUtils.loadAnimation(activity,
					R.anim.push_none));
		} else {
			showChildWithAnimations(page, AnimationUtils.loadAnimation(activity, R.anim.push_none), AnimationUtils.loadAnimation(activity,
					R.anim.push_down_out));
		}
		((PressListener) flipper.getCurrentView()).onLongPress();
	}

	public final Pair<AddOnCategory, AddOn> parseAddOnLink(String addOnLink) {

		Pair<AddOnCategory, AddOn> result = null;
		// Returns null until the content, add-on and IAP managers are all ready, and also when
		// either parameter is missing or unknown.
		if (isReady()) {
			String categoryId = null, addOnId = null;
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(addOnLink);
			List<ParameterValuePair> list = sanitizer.getParameterList();
			for (ParameterValuePair pair : list) {
				// Parameter names are matched ignoring case; if one appears more than once, the
				// last value wins.
				if (pair.mParameter.equalsIgnoreCase("category")) {
					categoryId = pair.mValue;
				}
				if (pair.mParameter.equalsIgnoreCase("addon")) {
					addOnId = pair.mValue;
				}
			}

			// check for null parameters
			if (categoryId != null && addOnId != null) {
				AddOnCategory category = addOnManager.getCategories().get(categoryId);
				AddOn addOn = addOnManager.getAddOns().get(addOnId);
				if (category != null && addOn != null) {
					result = new Pair<AddOnCategory, AddOn>(category, addOn);
				}
			}
		}
		return result;
	}

	public final boolean applyAddOnLink(Pair<AddOnCategory, AddOn> result) {
		boolean isAddOnValid;
		// activate() is only tried when the screen is not already open; a null pair or a failed open
		// returns false.
		isAddOnValid = result != null && (isActive() || activate());
		if (isAddOnValid) {
			AddOnCategoryItem categoryItem = categoryModel.getCategoryItem(result.first);
			AddOnItem addOnItem = categoryModel.getItem(result.second);
			addOnEvents.fireAction(14, new Pair<AddOnCategoryItem, AddOnItem>(categoryItem, addOnItem));
		}

		return isAddOnValid;
	}

	public final boolean selectCategory(String categoryId) {
		AddOnCategory category = addOnManager.getCategories().get(categoryId);

		// check for null categories
		Assert.notNull(category, "Category does not exist" + category);
		// The result of activate() decides the return value; when it fails, no state change is made.
		final boolean activated = activate();
		if (activated) {
			AddOnCategoryItem categoryItem = categoryModel.getCategoryItem(category);

			// check for null category item
			Assert.notNull(categoryItem, "Category item does not exist" + categoryItem);

			Pair<AddOnCategoryItem, AddOnItem> selectData = new Pair<AddOnCategoryItem, AddOnItem>(categoryItem, null);
			// Reenters the root state with the category selected and no add-on.
			addOnEvents.changeState(rootState, 14, selectData);
		}

		return activated;
	}

	/** Opens the wardrobe for the character: on its own category when the catalogue has one. */
	public final boolean selectCharacter(String characterId) {
		return addOnManager.getCategories().containsKey(characterId) ? selectCategory(characterId) : activate();
	}

	public final boolean isReady() {
		return contentManager.isLoaded() && addOnManager.isInitialized() && dataManager.isReady();
	}

	/**
	 * Gets main proxy.
	 * 
	 * @return the main proxy
	 */
	public final MainProxy getMainProxy() {
		return mainProxy;
	}

	/**
	 * Gets content manager.
	 * 
	 * @return the content manager
	 */
	public final VcaManager getContentManager() {
		return contentManager;
	}

	/**
	 * Gets add on manager.
	 * 
	 * @return the add on manager
	 */
	public final AddOnManager getAddOnManager() {
		return addOnManager;
	}

	/**
	 * Gets data manager.
	 * 
	 * @return the data manager
	 */
	public final IapPackStore getDataManager() {
		return dataManager;
	}

	/**
	 * Gets offer provider.
	 * 
	 * @return the offer provider
	 */
	public final VcaRewardManager getOfferProvider() {
		return offerProvider;
	}

	/**
	 * Gets add on events.
	 * 
	 * @return the add on events
	 */
	public final StateMachine getAddOnEvents() {
		return addOnEvents;
	}

	/**
	 * Gets add ons controller.
	 * 
	 * @return the add ons controller
	 */
	public final CategoriesState getAddOnsController() {
		return categoriesState;
	}

	/**
	 * Gets categories controller.
	 * 
	 * @return the categories controller
	 */
	public final CategoryState getCategoriesController() {
		return categoryState;
	}

	/**
	 * Gets preview controller.
	 * 
	 * @return the preview controller
	 */
	public final AddOnListState getPreviewController() {
		return addOnListState;
	}

	/**
	 * Get tablet add ons controller.
	 * 
	 * @return the tablet add-ons controller
	 */
	public final AddOnsState getTabletAddOnsController() {
		return tabletAddOnsState;
	}

	/**
	 * Gets current add on.
	 * 
	 * @return the current add on
	 */
	public final State getCurrentAddOn() {
		return rootState;
	}

	/**
	 * Gets image sharing controller.
	 * 
	 * @return the image sharing controller
	 */
	public final PreviewState getImageSharingController() {
		return previewState;
	}

	/**
	 * Gets categories view.
	 * 
	 * @return the categories view
	 */
	public final WardrobeCategoriesView getCategoriesView() {
		return categoriesView;
	}

	/**
	 * Gets add ons view.
	 * 
	 * @return the add ons view
	 */
	public final WardrobeAddOnsView getAddOnsView() {
		return addOnsView;
	}

	/**
	 * Gets add on preview view.
	 * 
	 * @return the add on preview view
	 */
	public final WardrobeAddOnPreviewView getAddOnPreviewView() {
		return addOnPreviewView;
	}

	/**
	 * Gets image sharing view.
	 * 
	 * @return the image sharing view
	 */
	public final WardrobeImageSharingView getImageSharingView() {
		return imageSharingView;
	}

	/**
	 * Gets category model.
	 * 
	 * @return the category model
	 */
	public final WardrobeItemRegistry getCategoryModel() {
		return categoryModel;
	}

	/**
	 * Gets preview helper.
	 * 
	 * @return the preview helper
	 */
	public final RewardState getPreviewHelper() {
		return rewardState;
	}

	/**
	 * Gets buy gc view.
	 * 
	 * @return the buy gc view
	 */
	public final WardrobeBuyGCView getBuyGCView() {
		return buyGCView;
	}

	/**
	 * Gets image sharing helper.
	 * 
	 * @return the image sharing helper
	 */
	public final GoldCoinsState getImageSharingHelper() {
		return goldCoinsState;
	}

	/**
	 * Gets offers view.
	 * 
	 * @return the offers view
	 */
	public final WardrobeOffersView getOffersView() {
		return offersView;
	}

	/**
	 * Gets offers.
	 * 
	 * @return the offers
	 */
	public final List<Offer> getOffers() {
		return offers;
	}

	/**
	 * Gets selected category.
	 * 
	 * @return the selected category
	 */
	public final AddOnCategoryItem getSelectedCategory() {
		return selectedCategory;
	}

	/**
	 * Sets selected category.
	 * 
	 * @param selectedCategory
	 *            the new selected category
	 */
	public final void setSelectedCategory(AddOnCategoryItem selectedCategory) {
		this.selectedCategory = selectedCategory;
	}
}
