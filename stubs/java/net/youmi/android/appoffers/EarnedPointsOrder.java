// Stand-in for a YouMi earned-points order.
package net.youmi.android.appoffers;

public class EarnedPointsOrder {
	private int points;

	public int getPoints() {
		return points;
	}
}
