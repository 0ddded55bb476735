package it.mirozo.eswd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Constants and small helpers shared by the loaders and the activity.
 */
public class Utils {

	/** Type and warning level of a quake item; it holds none of the report type words. */
	public static final String QUAKE = "quake";
	/** Type and title of an alert item; it holds none of the report type words. */
	public static final String WRN = "Warning";
	/** The event service's query URL. */
	public static final String earthquake_url = "http://www.seismicportal.eu/fdsnws/event/1/query";
	public static final boolean adEnabled = true;
	/** Matches youtube.com and youtu.be links. */
	public static final String youtube = "youtu";

	public static final String html_en = "<html><body><table>"
			+ "<tr><td style=\"background:#4CAF50\">&nbsp;1&nbsp;</td><td>Green: no particular awareness of the weather is required.</td></tr>"
			+ "<tr><td style=\"background:#FFEB3B\">&nbsp;2&nbsp;</td><td>Yellow: the weather is potentially dangerous; be attentive.</td></tr>"
			+ "<tr><td style=\"background:#FB8C00\">&nbsp;3&nbsp;</td><td>Orange: the weather is dangerous; be very attentive.</td></tr>"
			+ "<tr><td style=\"background:#E53935\">&nbsp;4&nbsp;</td><td>Red: the weather is very dangerous; be extremely attentive.</td></tr>"
			+ "</table></body></html>";

	public static final String html_it = "<html><body><table>"
			+ "<tr><td style=\"background:#4CAF50\">&nbsp;1&nbsp;</td><td>Verde: nessuna particolare attenzione al tempo.</td></tr>"
			+ "<tr><td style=\"background:#FFEB3B\">&nbsp;2&nbsp;</td><td>Giallo: tempo potenzialmente pericoloso; prestare attenzione.</td></tr>"
			+ "<tr><td style=\"background:#FB8C00\">&nbsp;3&nbsp;</td><td>Arancione: tempo pericoloso; prestare molta attenzione.</td></tr>"
			+ "<tr><td style=\"background:#E53935\">&nbsp;4&nbsp;</td><td>Rosso: tempo molto pericoloso; prestare la massima attenzione.</td></tr>"
			+ "</table></body></html>";

	private static final Pattern picture = Pattern.compile("(?i).*\\.(jpe?g|png|gif)");
	private static final Pattern youtubeId = Pattern.compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([-_A-Za-z0-9]+)");

	/** True for a link to a jpg, png or gif file. */
	public static boolean isPicture(String url) {
		return picture.matcher(url).matches();
	}

	/** The video id of a YouTube link, or null. */
	public static String getYoutubeId(String url) {
		Matcher matcher = youtubeId.matcher(url);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String generateSnippet(String country, String address) {
		return address + ", " + country;
	}
}
