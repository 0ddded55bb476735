package it.mirozo.eswd;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import it.mirozo.quake.Quake;

import java.util.ArrayList;

/**
 * One map item: a severe-weather report, or a quake or an alert that the activity wraps for the
 * cluster manager.
 */
public class ESWEvent implements ClusterItem {

	String id;
	String type = "";
	String city;
	String country;
	double latitude;
	double longitude;
	String summary;
	String info;
	ArrayList<String> urls = new ArrayList<String>();
	String internalTitle;
	// Reports have no level; MyClusterRenderer reads it for any type it doesn't know.
	String warningLevel = "";
	String infoLink;
	Double magnitude = 0.0;
	Quake q;

	/**
	 * Holds when the filter's switch for this type is on and the report has the chosen media.
	 */
	public boolean isValid(ESWDFilter filter) {
		boolean typeOn = (type.contains("devil") && filter.isDevil())
				|| (type.contains("cloud") && filter.isFunnel())
				|| (type.contains("gustnado") && filter.isGustnado())
				|| (type.contains("hail") && filter.isHail())
				|| (type.contains("rain") && filter.isPrecip())
				|| (type.contains("tornado") && filter.isTornado())
				|| (type.contains("wind") && filter.isWind())
				|| (type.contains("snowfall") && filter.isSnow())
				|| (type.contains("ice") && filter.isIce())
				|| (type.contains("avalanche") && filter.isAvalanche())
				|| (type.contains("ligh") && filter.isLightning());
		boolean picture = false;
		boolean video = false;
		for (String url : urls) {
			picture = picture || Utils.isPicture(url);
			video = video || Utils.getYoutubeId(url) != null;
		}
		switch (filter.getMedia()) {
		case ONLY_WITH_PICTURE:
			return typeOn && picture;
		case ONLY_WITH_VIDEO:
			return typeOn && video;
		case ONLY_WITH_VIDEO_PICTURES:
			return typeOn && picture && video;
		default:
			return typeOn;
		}
	}

	@Override
	public LatLng getPosition() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * A quake shows its place; a report its type and an alert Utils.WRN, which onInfoWindowClick
	 * looks for.
	 */
	@Override
	public String getTitle() {
		return Utils.QUAKE.equals(type) ? city : internalTitle;
	}

	/**
	 * A quake shows its date and magnitude; the others the snippet that keys the activity's alert
	 * map.
	 */
	@Override
	public String getSnippet() {
		return Utils.QUAKE.equals(type) ? internalTitle : Utils.generateSnippet(country, city);
	}

	@Override
	public String toString() {
		return id + " " + type + " " + Utils.generateSnippet(country, city) + " (" + latitude + ", "
				+ longitude + ") " + info + " " + urls;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCountry(String country) {
		this.country = country;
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
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public ArrayList<String> getUrls() {
		return urls;
	}
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}
	public void setInternalTitle(String internalTitle) {
		this.internalTitle = internalTitle;
	}
	public String getWarningLevel() {
		return warningLevel;
	}
	public void setWarningLevel(String warningLevel) {
		this.warningLevel = warningLevel;
	}
	public void setInfoLink(String infoLink) {
		this.infoLink = infoLink;
	}
	public Double getMagnitude() {
		return magnitude;
	}
	public void setMagnitude(Double magnitude) {
		this.magnitude = magnitude;
	}
	public Quake getQ() {
		return q;
	}
	public void setQ(Quake q) {
		this.q = q;
	}
}
