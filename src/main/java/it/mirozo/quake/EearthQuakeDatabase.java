/*
 * Fetches the last week of earthquakes from a seismic event web service on a background thread,
 * keeps those above a minimum magnitude read from the map activity, and hands the list back to
 * that activity to redraw its map. doInBackground stores the activity and calls initWeek, which
 * downloads pipe-separated text rows and turns each kept row into a Quake in arrQuake.
 * onPostExecute then closes the progress dialog and passes the list to reloadMapQuake. Progress is
 * published from the worker thread and shown in a dialog that the first update creates on the UI
 * thread, sized by progressMax.
 */
package it.mirozo.quake;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.code.rome.android.repackaged.com.sun.syndication.io.XmlReader;

import esw.mirozo.it.eswmap.MapsActivity;
import esw.mirozo.it.eswmap.R;

import it.mirozo.eswd.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class EearthQuakeDatabase extends AsyncTask<MapsActivity, Integer, ArrayList<Quake>> {

	URL url = null;
	ArrayList<Quake> arrQuake = null;
	int quakeCount = 0;
	XmlReader xmlReader = null;
	MapsActivity activity;
	ProgressDialog progressDialog;
	Integer progressMax;

	@Override
	protected ArrayList<Quake> doInBackground(MapsActivity... params) {
		// Only the first argument is used, and it must be set here before initWeek, because the
		// progress and error callbacks read activity.
		activity = params[0];
		
		initWeek(activity.getMagnitudo());
		
		// Returned even when initWeek failed, so the map may get a partial list, an empty list or
		// null.
		return getArrQuake();
	}

	@Override
	protected void onPostExecute(ArrayList<Quake> result) {
		super.onPostExecute(result);
		dismissProgressDialog();

		// Reload Map
		activity.reloadMapQuake(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			// The first update only builds the dialog and ignores its value: the bar is set to 1
			// and then stepped by 1, ending at 2. Later updates add their value.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(activity);

				progressDialog.setCancelable(false);
				progressDialog.setProgress(1);

				// This reads progressMax, which initWeek sets to 100 before it publishes anything,
				// so the value is already set when it is unboxed here.
				progressDialog.setMax(getProgressMax());
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.incrementProgressBy(1);

				progressDialog.setMessage(activity.getResources().getString(
						R.string.PleaseWait));
				progressDialog.show();

			} else {

				progressDialog.incrementProgressBy(values[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (activity != null) {
				Toast.makeText(activity, e.getLocalizedMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a later progress update would build a new dialog instead of stepping
			// one that was dismissed.
			progressDialog = null;
		}
	}

	public void initWeek(Double magnitudo) {

		try {

			Quake currQ;

			// Must come before the first publishProgress, because that call builds the dialog,
			// which reads this maximum.
			setProgressMax(100);
			publishProgress(1);

			arrQuake = new ArrayList<Quake>();
 
			url = new URL(Utils.earthquake_url);

			publishProgress(1);

			Calendar cal_end = Calendar.getInstance();
			Calendar cal_start = Calendar.getInstance();
			// The query window runs from seven days ago to now. The service reads and writes
			// times in UTC.
			cal_start.add(Calendar.DATE, -7);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Results are sorted by ascending magnitude and capped at 1000 rows over the whole
			// globe, so the list arrives already in that order.
			String urls = "http://www.seismicportal.eu/fdsnws/event/1/query?orderby=magnitude-asc&limit=1000&start=START&end=END&minlat=-90&maxlat=90&minlon=-180&maxlon=180&format=text";
			urls = urls.replaceAll("START",
					sdf.format(cal_start.getTime()));
			urls = urls.replaceAll("END", sdf.format(cal_end.getTime()));

			URL url = new URL(urls);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {

				// Splits on a literal pipe. The header row is skipped only if its first field is
				// exactly "#EventID " with the trailing space. A row is kept only when field 10 is
				// strictly greater than the threshold: with 4.0, a 4.0 row is dropped and a 4.1
				// row is kept.
				String inputArr[] = inputLine.split("\\|");
				// inputArr[10] = magnitudo
				if (!inputArr[0].equalsIgnoreCase("#EventID ")
						&& Double.parseDouble(inputArr[10]) > magnitudo) {

					// [0] - EventID
					// [1] - Time
					// [2] - Latitude
					// [3] - Longitude
					// [4] - Depth
					// [10] - Magnitude
					// [12] - Location name

					currQ = new Quake();

					// Field 12, the location name, fills both the address and the country.
					currQ.setAddrees(inputArr[12]);

					currQ.setMagnitude(Double.parseDouble(inputArr[10]));

					currQ.setLatitude(Double.parseDouble(inputArr[2]));

					currQ.setLongitude(Double.parseDouble(inputArr[3]));

					currQ.setCountry(inputArr[12]);

					currQ.setDepth(inputArr[4]);

					currQ.setId(inputArr[0]);

					URL link = new URL(
							"http://www.seismicportal.eu/eventdetails.html?unid="
									+ currQ.getId());

					currQ.setLink(link);

					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));

					// Row times are read as UTC. If a row fails to parse, the catch below ends the
					// whole read and keeps the rows added so far.
					currQ.setDate(sdf1.parse(inputArr[1]));

					arrQuake.add(currQ);

				}
			}
			in.close();

			// Reached only on success; after a failure quakeCount keeps its earlier value.
			setQuakeCount(arrQuake.size());

		} catch (final Exception e) {
			e.printStackTrace();
			if (activity != null) {
				// Runs on a background thread: show the toast on the UI thread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, e.getLocalizedMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
			}

		}

	}

	@Override
	public String toString() {

		StringBuffer str = new StringBuffer();

		for (Quake earthquake : arrQuake) {

			str.append(earthquake.toString() +
			System.getProperty("line.separator"));

		}

		return str.toString();
	}

	public ArrayList<Quake> getArrQuake() {
		return arrQuake;
	}

	public int getQuakeCount() {
		return quakeCount;
	}

	public void setQuakeCount(int quakeCount) {
		this.quakeCount = quakeCount;
	}

	public Integer getProgressMax() {
		return this.progressMax;
	}

	public void setProgressMax(Integer progressMax) {
		this.progressMax = progressMax;
	}

}
