// Stand-in for a Flurry AppCircle offer.
package com.flurry.android;

/**
 * Never populated here, unlike Flurry's offers.
 */
public class Offer {
	private long id;
	private int price;
	private AdImage image;
	private String name;
	private String description;

	public long getId() {
		return id;
	}

	public int getPrice() {
		return price;
	}

	public AdImage getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
