/*
 * Mutable holder of an ImageView, a SurfaceView, a MainProxy, a StorageState, a PitchSettings and
 * text fields such as title, name, url, code, key and category. Each accessor is a plain get/set
 * pair that stores and returns the reference as given. None validates or synchronizes, so null is
 * accepted everywhere.
 */
package com.ixtenix.talkingfriends;

import android.view.SurfaceView;
import android.widget.ImageView;

import com.ixtenix.engine.pitch.PitchSettings;
import com.ixtenix.talkingfriends.storage.StorageState;

/**
 * The class can be subclassed, but its final accessors cannot be overridden.
 */
public class ScreenState {

	private ImageView imageView;
	private SurfaceView surfaceView;
	/**
	 * This is the only field with an explicit default. Every other field stays null until its
	 * setter runs.
	 */
	private boolean enabled = false;
	private MainProxy proxy;
	private StorageState handler;
	private String description;
	private String title;
	private String name;
	private String label;
	private String url;
	private String code;
	private String key;
	private String category;
	private PitchSettings renderer;
	
	public final String getLabel() {
		return label;
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}
		
	public final SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public final void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}
	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	
	public final ImageView getImageView() {
		return imageView;
	}

	public final void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public final MainProxy getProxy() {
		return proxy;
	}

	public final void setProxy(MainProxy proxy) {
		this.proxy = proxy;
	}

	public final StorageState getHandler() {
		return handler;
	}

	public final void setHandler(StorageState handler) {
		this.handler = handler;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final PitchSettings getRenderer() {
		return renderer;
	}

	public final void setRenderer(PitchSettings renderer) {
		this.renderer = renderer;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
