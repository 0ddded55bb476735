/*
 * Downloads severe-weather reports from a remote form service on a background thread and hands
 * them to the map activity. doInBackground reads the requested span from the activity and splits
 * it into consecutive windows: 4 hours each for 24 or 48 hours, 8 hours each for 168. For each
 * window, refreshParams builds the form fields from the filter, openConnectionDynamicSamplig posts
 * them and returns the HTML, and getLastEvents turns table rows into ESWEvent objects.
 * publishProgress after each window drives a progress dialog on the UI thread. onPostExecute then
 * reloads the map, or shows a toast if an error was recorded in the shared error fields.
 */
package it.mirozo.eswd;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import esw.mirozo.it.eswmap.MapsActivity;
import esw.mirozo.it.eswmap.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is the parameter, each window publishes an integer progress, and the result is the
 * merged, de-duplicated event list.
 */
public class ESWDatabase2 extends AsyncTask<MapsActivity, Integer, ArrayList<ESWEvent>>{

	File cache;

	String dateformat = "dd-MM-yyyy-kk";
	String filePrefix = "database_";
	String fileSuffix = ".dat";
	String regex = "\\|";
	String urlString = "http://www.eswd.eu/cgi-bin/eswd.cgi";
	int ReadTimeout = 10000; // milliseconds
	int ConnectTimeout = 15000; // milliseconds
	/**
	 * Opened by openConnectionDynamicSamplig for each window and set to null by refreshParams;
	 * closeConnection disconnects whatever it holds.
	 */
	HttpURLConnection connection;
	CloseableHttpClient httpclient;
	HttpPost httpPost;
	/**
	 * Rebuilt by refreshParams for every window, then extended with the four date and hour fields
	 * just before encoding.
	 */
	List<NameValuePair> nvps;


	URL url;
	ProgressDialog progressDialog;
	/**
	 * Both stay null unless a request throws; onPostExecute checks them to choose between
	 * reloading the map and showing a toast.
	 */
	String errorCode =null;
	String errorDescription =null;
	MapsActivity activity;
	/**
	 * Collects rows across every window of one fetch; getLastEvents appends to it, and
	 * doInBackground replaces it at the start.
	 */
	ArrayList<ESWEvent> events = new ArrayList<ESWEvent>();

	
	
	@Override
	protected ArrayList<ESWEvent> doInBackground(MapsActivity... params) {

		// Clears the shared error and result fields so onPostExecute judges only this fetch.
		errorCode =null;
		errorDescription =null;
		events = new ArrayList<ESWEvent>();
		this.activity = params[0];

		// Only 24, 48 and 168 are handled; any other value returns the empty list, and with no
		// error set the map is reloaded with nothing.
		if (activity.getMyHours() == 24) {
			events = getLast24HEvents(activity.getESWDFilter());
		} else if (activity.getMyHours() == 48) {
			events = getLast48HEvents(activity.getESWDFilter());
		} else if (activity.getMyHours() == 168) {
			events = getLastWeekEvents(activity.getESWDFilter());
		}

		return events;
	}

	/**
	 * Runs on the UI thread after each publishProgress. The first call creates the dialog, with
	 * its maximum set to the requested hours, and later calls advance it by the activity's
	 * getCurrentSamplig value rather than by the published index.
	 */
	@Override
    protected void onProgressUpdate(Integer... progress) {

		try {
			if (this.progressDialog == null) {
				this.progressDialog = new ProgressDialog(this.activity);
				this.progressDialog.setMessage(
						activity.getResources().getString(R.string.MsgPrefix) + " " + activity.getMyHours() + " "
								+ activity.getResources().getString(R.string.MsgEndFix));
				this.progressDialog.setCancelable(false);
				this.progressDialog.setProgress(0);
				this.progressDialog.setMax(activity.getMyHours());
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// The creating call counts as a step too, so the first window is not lost from the
				// bar.
				this.progressDialog.incrementProgressBy(activity.getCurrentSamplig());
				this.progressDialog.show();
				
			} else {
				this.progressDialog.incrementProgressBy(activity.getCurrentSamplig());
			}
        } catch (Exception e) {
        	// A failure here only skips this dialog update; the download carries on.
        	e.printStackTrace();
		}
    }

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Runs on the UI thread. The dialog is dismissed on every path, and if reloadMap throws, that
	 * exception's message is shown instead.
	 */
	@Override
	protected void onPostExecute(ArrayList<ESWEvent> result) {
		
		super.onPostExecute(result);
		try {
			// A non-200 status sets neither field, so the map is still reloaded with whatever the
			// other windows produced.
			if (errorCode == null && errorDescription == null) {
				activity.reloadMap(result);
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				Toast.makeText(activity,errorDescription, Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			dismissProgressDialog();
			Toast.makeText(activity,e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Nulling the reference makes a repeated call do nothing, and a later onProgressUpdate would
	 * build a new dialog.
	 */
	private void dismissProgressDialog() {
		if (this.progressDialog != null	) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}


	/**
	 * create a pared param set with the ESDW filter
	 *
	 */
	private void refreshParams(ESWDFilter filter){
		// A fresh list on each call matters because openConnectionDynamicSamplig appends the
		// window's dates; reusing the list would stack the dates of earlier windows.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("date_selected", "on"));
		nvps.add(new BasicNameValuePair("mapnum", "0"));

		// eventi disponibili
		if(filter.isDevil())
			nvps.add(new BasicNameValuePair("DEVIL", "on")); // dust deviles
		if(filter.isFunnel())
			nvps.add(new BasicNameValuePair("FUNNEL", "on")); // funnels
		if(filter.isGustnado())
			nvps.add(new BasicNameValuePair("GUSTNADO", "on")); // gustnadoes
		if(filter.isHail())
			nvps.add(new BasicNameValuePair("HAIL", "on")); // large hails 
		if(filter.isPrecip())
			nvps.add(new BasicNameValuePair("PRECIP", "on")); // intense precipitations
		if(filter.isTornado())
			nvps.add(new BasicNameValuePair("TORNADO", "on")); // tornadoes 
		if(filter.isWind())
			nvps.add(new BasicNameValuePair("WIND", "on")); // winds 
		if(filter.isSnow())
			nvps.add(new BasicNameValuePair("SNOW", "on")); // intense snowfalls
		if(filter.isIce())
			nvps.add(new BasicNameValuePair("ICE", "on")); // ice accretions
		if(filter.isAvalanche())
			nvps.add(new BasicNameValuePair("AVALANCHE", "on")); // avalanches
		nvps.add(new BasicNameValuePair("password", "on"));
		if(filter.isLightning())
			nvps.add(new BasicNameValuePair("LIGHTNING", "on")); // lightning storms

		// filter params
		nvps.add(new BasicNameValuePair("selected_countries", "ALL_COUNTRIES")); // all coutries
		nvps.add(new BasicNameValuePair("initial_orography", "all")); // all orography
		// Empty bounds are still sent, each encoding to a bare name= with no value.
		nvps.add(new BasicNameValuePair("min_latitude", ""));
		nvps.add(new BasicNameValuePair("max_latitude", ""));
		nvps.add(new BasicNameValuePair("min_longitude", ""));
		nvps.add(new BasicNameValuePair("max_longitude", ""));

		nvps.add(new BasicNameValuePair("qc0", "on"));
		nvps.add(new BasicNameValuePair("qc0+", "on"));
		nvps.add(new BasicNameValuePair("qc1", "on"));
		nvps.add(new BasicNameValuePair("qc2", "on"));

		nvps.add(new BasicNameValuePair("lastquery", "13152321062"));
		nvps.add(new BasicNameValuePair("lang", "en_0"));
		nvps.add(new BasicNameValuePair("action", "advanced_query"));
		nvps.add(new BasicNameValuePair("BUT_adv_query", "submit+query"));	

		// Dropped so the next request opens its own connection.
		connection = null;

	}



	/**
	 * Posts one form query for the window ending at sysdate's hour and starting samplingHour
	 * earlier. For example, 14:30 with sampling 4 gives start and end date that day, hours "10" to
	 * "14", and 02:30 gives the previous day's "22" to that day's "02". Returns "" on a non-200
	 * status or an exception; an exception also sets the error fields.
	 */
	private String openConnectionDynamicSamplig(Date sysdate,Integer samplingHour,ESWDFilter filter) {
		
		
		String response = "";
		try {
			
			// Rebuilding first ensures this window's dates are the only ones appended below.
			refreshParams(filter);

			url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(ReadTimeout);
			connection.setConnectTimeout(ConnectTimeout);
			connection.setRequestMethod("POST");

			connection.setDoInput(true);
			// Output must be enabled before getOutputStream is called, because the form travels in
			// the POST body.
			connection.setDoOutput(true);
			
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			DateFormat dateFormatH = new SimpleDateFormat("HH");
			
	
			// The start is samplingHour before sysdate, on the previous date across midnight.
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(sysdate);
			cal.add(Calendar.HOUR_OF_DAY, -samplingHour);
		
			String dayHour = dateFormatH.format(sysdate);

			// The hour is formatted on the 24-hour clock and parsed back to an int, so both hours
			// go through the same %02d padding below.
			Integer endhour = Integer.parseInt(dayHour);
			Integer starthour = cal.get(Calendar.HOUR_OF_DAY);

			String start_date = dateFormat.format(cal.getTime());
			String end_date = dateFormat.format(sysdate);

			// Two-digit padding, so hour 7 becomes "07".
			String query_start_hour = String.format("%02d", starthour);
			String query_end_hour = String.format("%02d", endhour);
			
			// The same four values are sent both as request headers and, below, as form fields.
			connection.addRequestProperty("start_date", start_date);
			connection.addRequestProperty("end_date", end_date);

			connection.addRequestProperty("query_start_hour", query_start_hour);
			connection.addRequestProperty("query_end_hour", query_end_hour);

			// write parms
			nvps.add(new BasicNameValuePair("start_date", start_date)); //start date
			nvps.add(new BasicNameValuePair("end_date", end_date));
			nvps.add(new BasicNameValuePair("query_start_hour", query_start_hour));
			nvps.add(new BasicNameValuePair("query_end_hour", query_end_hour));
		
			// Builds a form-urlencoded body: name=value pairs joined by &, each part UTF-8
			// encoded, ending for example in &query_start_hour=10&query_end_hour=14.
			boolean first = true;
			StringBuilder result = new StringBuilder();
			for(NameValuePair curr: nvps){

				if (first)
					first = false;
				else
					result.append("&");

			    result.append(URLEncoder.encode(curr.getName(), "UTF-8"));
			    result.append("=");
			    result.append(URLEncoder.encode(curr.getValue(), "UTF-8"));
			}
			
			
			// The body has to be written before getResponseCode, because asking for the code sends
			// the request, and output can no longer be opened after that.
			OutputStream os = connection.getOutputStream();
			
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(result.toString());
			writer.flush();
			writer.close();
			os.close();
			
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				
				BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
				String line;
				// Lines are joined without their breaks; Jsoup only needs the markup, so the lost
				// newlines do not affect parsing.
				while ((line = br.readLine()) != null) {
					response += line;
				}
				br.close();
			}
			else {
				response = "";
			}
			closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
			// The value only marks failure; onPostExecute tests for null, not for -1.
			errorCode ="-1";
			errorDescription = e.getLocalizedMessage();
			closeConnection();
		}

		return response;
	}

	/**
	 * Called on both the success and the exception path of each request.
	 */
	private void closeConnection() {
		connection.disconnect();
	}
	
	/**
	 * Each row element with an id of two capitals, an underscore and digits (such as XX_12)
	 * becomes one event. Rows are appended to the shared events field, and that same list is
	 * returned. Each window call therefore hands back every row so far, and the callers'
	 * removeDuplicates collapses the copies. A row that lacks a tag is skipped.
	 */
	public  ArrayList<ESWEvent> getLastEvents(Date sysdate,Integer sampling,ESWDFilter filter){

		try {
			// A failed request yields "", which parses to a document with no matching rows, so
			// that window adds nothing.
			String total = openConnectionDynamicSamplig(sysdate,sampling,filter);
			Document doc = Jsoup.parse(total);
			Elements e =  doc.getElementsByAttributeValueMatching("id", "[A-Z][A-Z]_[0-9]+");

			for(Element element : e){
			try {

				ESWEvent currE = new ESWEvent();

				String event_id = element.id();
				currE.setId(event_id);
				//********** contenuhi td1 **************
				Elements tds = element.getElementsByTag("td");

				int tds_count = 0;

				// Cells are read by position. The first gives the type from its first b. The
				// second gives city and country from its first two b elements and coordinates from
				// its second p. The third gives the info text from its first p. Any later cells
				// are counted but not read.
				for(Element curr_td : tds){
					if(tds_count == 0){
						String type = curr_td.getElementsByTag("b").get(0).text();
						currE.setType(type);
					} else if(tds_count == 1){
						//*****city & country*****
						String city =curr_td.getElementsByTag("b").get(0).text();
						currE.setCity(city);

						String country =curr_td.getElementsByTag("b").get(1).text();
						currE.setCountry(country);

						//*****latutidne & latitudine*****
						String LatLongStr = curr_td.getElementsByTag("p").get(1).text();
						// For example, "45.123 N, 9.456 E" gives latitude 45.123 and longitude
						// 9.456.
						Double latitude = parseLatitude(LatLongStr);
						Double longitude = parseLongitude(LatLongStr);

						currE.setLatitude(latitude);
						currE.setLongitude(longitude);
						
						//*********sumary*********
						String summary = curr_td.getElementsByTag("p").get(1).text();
						currE.setSummary(summary);
					} else if(tds_count == 2){
						///**** paragrafo 3 info *****
						String info = curr_td.getElementsByTag("p").get(0).text();
						currE.setInfo(info);
						// Any links found in the info text become the event's URL list.
						currE.setUrls(findAllUrl(info));
					}
					tds_count++;
				}

				// Filter events
				if(currE.isValid(filter)){
					events.add(currE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return events;
	}

	/**
	 * find all url inside info
	 *
	 */
	public  ArrayList<String> findAllUrl(String info){
		ArrayList<String> curr  = new ArrayList<String>();
		try {
			String pattt = "(http:\\/\\/|www[.]|https:\\/\\/)[-A-Za-z0-9+&amp;@#\\/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#\\/%=~_()|]";
			Pattern pattern = Pattern.compile(pattt);

			Matcher matcher = pattern.matcher(info);

			while (matcher.find()) {
				curr.add(matcher.group(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return curr;
	}

	/**
	 * Six 4-hour windows, ending 0, 4, 8, 12, 16 and 20 hours before now, cover 24 hours. At 14:30
	 * they end at hours 14, 10, 06, 02, 22 and 18.
	 */
	public ArrayList<ESWEvent> getLast24HEvents(ESWDFilter filter){
		DateTime time = new DateTime();
		ArrayList<ESWEvent> output  = new ArrayList<ESWEvent>();
		ArrayList<ESWEvent> tmp = new ArrayList<ESWEvent>();
		
		
		try {

			for(int i =0; i< 6; i++){
				DateTime currTime = time.minusHours(i*4);
				tmp.addAll(getLastEvents(currTime.toDate(),4,filter));
				// Passes the window index; each call advances the dialog in onProgressUpdate.
				publishProgress(i);
			}
			
			// Adjacent windows share their boundary hour, so one report can come back twice;
			// keeping the first copy per id drops those repeats too.
			output = removeDuplicates(tmp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Same scheme as the 24-hour fetch, with twelve 4-hour windows covering 48 hours.
	 */
	public ArrayList<ESWEvent> getLast48HEvents(ESWDFilter filter){
		DateTime time = new DateTime();
		ArrayList<ESWEvent> output  = new ArrayList<ESWEvent>();
		ArrayList<ESWEvent> tmp = new ArrayList<ESWEvent>();
		
		try {

			for(int i =0; i< 12; i++){
				DateTime currTime = time.minusHours(i*4);
				tmp.addAll(getLastEvents(currTime.toDate(),4,filter));
				publishProgress(i);
			}
			
			output = removeDuplicates(tmp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
	
	public ArrayList<ESWEvent> getLastWeekEvents(ESWDFilter filter){
		DateTime time = new DateTime();
		ArrayList<ESWEvent> output  = new ArrayList<ESWEvent>();
		ArrayList<ESWEvent> tmp = new ArrayList<ESWEvent>();
		// Twenty-one windows of 8 hours each: 21 × 8 = 168 hours, one week.
		Integer samplingHour = 8;
		try {

			for(int i =0; i< 21; i++){
				DateTime currTime = time.minusHours(samplingHour*i);
				tmp.addAll(getLastEvents(currTime.toDate(),samplingHour,filter));
				publishProgress(i);
			}

			output = removeDuplicates(tmp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}


	/**
	 * Keeps the first event for each id in input order, because HashSet.add returns false for an
	 * id already seen. Two events with null ids count as the same id.
	 */
	private  ArrayList<ESWEvent> removeDuplicates(ArrayList<ESWEvent> input){
		ArrayList<ESWEvent> result = new ArrayList<ESWEvent>();

		Set<String> titles = new HashSet<String>();

		for( ESWEvent item : input ) {
			if( titles.add( item.getId() ) ) {
				result.add(item);
			}
		}
		
		return result;
	}
	
	private void printEvent(ESWEvent e){
		Log.d("MapsActivity", e.toString());
	}



	/**
	 * Takes the first number with one to three digits, a point and one to three decimals that is
	 * followed somewhere by N, as positive. Failing that, it takes the same kind of number
	 * followed by an S and negates it, so "33.5 S, 18.4 E" gives -33.5. Returns -1 when neither
	 * pattern matches.
	 */
	public  double parseLatitude(String str){

		Pattern patt1 = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}).*[N]");// pattern latin (nord)
		Pattern patt1S = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}).*[S]"); // sud

		Matcher matcher = patt1.matcher(str);
		while (matcher.find()) {
			int l =  matcher.groupCount();
			String[] groups = new String[l];
			for(int i = 1; i<= l;i++){
				groups[0] = matcher.group(i);
				// The loop returns on its first pass, so only group 1 of the first match is used.
				return Double.parseDouble(groups[0]);
			}
		}

		matcher = patt1S.matcher(str);

		while (matcher.find()) {
			int l =  matcher.groupCount();
			String[] groups = new String[l];
			for(int i = 1; i<= l;i++){
				groups[0] = matcher.group(i);
				return -1*Double.parseDouble(groups[0]);
			}
		}

		return -1;
	}

	/**
	 * Reads the number after the N or S and its comma, positive before an E and negated before a
	 * W. For example, "45.123 N, 9.456 E" gives 9.456. Returns -1 when neither pattern matches.
	 */
	public   double parseLongitude(String str){

		// The number must follow N or S, any commas, and exactly one more character such as the
		// space. In "45.123 N, 9.456 E" that is N, the comma, the space, then 9.456.
		Pattern patt2 = Pattern.compile("[NS],*.([0-9]{1,3}\\.[0-9]{1,3}).*[E]"); //. EST
		Pattern patt2W = Pattern.compile("[NS],*.([0-9]{1,3}\\.[0-9]{1,3}).*[W]"); // WEST

		Matcher matcher = patt2.matcher(str);

		while (matcher.find()) {
			int l =  matcher.groupCount();
			String[] groups = new String[l];
			for(int i = 1; i<= l;i++){
				groups[0] = matcher.group(i);
				return Double.parseDouble(groups[0]);
			}
		}


		//WEST 
		matcher = patt2W.matcher(str);

		while (matcher.find()) {
			int l =  matcher.groupCount();
			String[] groups = new String[l];
			for(int i = 1; i<= l;i++){
				groups[0] = matcher.group(i);
				// West longitudes come back negative, for example "40.1 N, 3.7 W" gives -3.7.
				return -1*Double.parseDouble(groups[0]);
			}
		}

		return -1;
	}
}
