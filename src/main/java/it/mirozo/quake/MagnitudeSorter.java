/*
 * Orders quakes by ascending magnitude.
 */
package it.mirozo.quake;

import java.util.Comparator;

public class MagnitudeSorter implements Comparator<Quake> {
	@Override
	public int compare(Quake o1, Quake o2) {
		int returnVal = 0;
		if (o1.getMagnitude() < o2.getMagnitude()) {
			returnVal = -1;
		} else if (o1.getMagnitude() > o2.getMagnitude()) {
			returnVal = 1;
		} else if (o1.getMagnitude() == o2.getMagnitude()) {
			returnVal = 0;
		}
		return returnVal;
	}
}
