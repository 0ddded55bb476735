/*
 * A plain data holder for one earthquake event: its place text, magnitude, position, country,
 * depth text, id, link and time. toString joins them into one line for logging.
 */
package it.mirozo.quake;

import java.net.URL;
import java.util.Date;

/**
 * One row of the event service.
 */
public class Quake {

	String addrees;
	/**
	 * Boxed, so it stays null until set; unboxing it where a double is needed would then throw
	 * NullPointerException.
	 */
	Double magnitude;
	double latitude;
	double longitude;
	String country;
	/**
	 * Depth is kept as text, so it is shown exactly as it was stored rather than formatted from a
	 * number.
	 */
	String depth;
	String id;
	URL link;
	Date date;

	@Override
	public String toString() {
		// Null fields print as "null" through string concatenation rather than failing.
		return id + " " + date + " " + addrees + " (" + latitude + ", " + longitude + ") depth " + depth
				+ " magnitude " + magnitude;
	}

	public String getAddrees() {
		return addrees;
	}
	public void setAddrees(String addrees) {
		this.addrees = addrees;
	}
	public Double getMagnitude() {
		return magnitude;
	}
	public void setMagnitude(Double magnitude) {
		this.magnitude = magnitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getDepth() {
		return depth;
	}
	public void setDepth(String depth) {
		this.depth = depth;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public URL getLink() {
		return link;
	}
	public void setLink(URL link) {
		this.link = link;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
