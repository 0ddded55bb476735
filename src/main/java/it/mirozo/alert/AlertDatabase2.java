/*
 * Loads weather warnings from RSS feeds on a background thread, finds coordinates for each warning
 * and hands the list to the map activity. doInBackground stores the activity, clears the error
 * fields and runs init. init reads either every feed or only the feed at the activity's selected
 * position. It turns each item whose description carries an l2, l3 or l4 flag into an Alert,
 * tagged with the last country heading seen. Progress published from init drives a horizontal
 * ProgressDialog that is created lazily on the UI thread. onPostExecute then passes the alerts to
 * reloadMap2 or shows the stored error message, and closes the dialog in both cases.
 */
package it.mirozo.alert;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import esw.mirozo.it.eswmap.MapsActivity;
import esw.mirozo.it.eswmap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Alert Database.
 */
public class AlertDatabase2 extends AsyncTask<MapsActivity, Integer, ArrayList<Alert>> {

    /**
     * Set from the task parameter in doInBackground and read by the UI-thread callbacks, so it
     * must be set before the first progress update.
     */
    MapsActivity activity;
    /**
     * Null until the first progress update, and set back to null when dismissed.
     */
    ProgressDialog progressDialog;
    /**
     * init sets this just before publishing. setMax reads it only when the dialog is created, so
     * later changes do not move the bar's maximum.
     */
    Integer progressMax;
    /**
     * Feed URLs, index-aligned with countriesLabel. getCountriesPosition() indexes both arrays,
     * and in all-feeds mode init sets the progress max to their count.
     */
    String[] countries = {
            "http://www.meteoalarm.eu/documents/rss/at.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/be.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/ba.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/bg.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/hr.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/cy.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/cz.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/dk.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/ee.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/fi.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/mk.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/fr.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/de.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/gr.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/hu.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/is.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/ie.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/it.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/lv.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/lt.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/lu.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/mt.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/md.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/nl.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/no.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/pl.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/pt.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/ro.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/rs.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/sk.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/si.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/es.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/se.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/ch.rss"
            ,
            "http://www.meteoalarm.eu/documents/rss/uk.rss"};

    /**
     * Labels shown in the progress message, in the same order as the feed URLs.
     */
    String[] countriesLabel = {
            "Austria"
            ,
            "Belgium"
            ,
            "Bosnia"
            ,
            "Bulgaria"
            ,
            "Croatia"
            ,
            "Cyprus"
            ,
            "Czech Republic"
            ,
            "Denmark"
            ,
            "Estonia"
            ,
            "Finland"
            ,
            "Former Yugoslav Republic of Macedonia"
            ,
            "France"
            ,
            "Germany"
            ,
            "Greece"
            ,
            "Hungary"
            ,
            "Iceland"
            ,
            "Irish Republic"
            ,
            "Italy"
            ,
            "Latvia"
            ,
            "Lithuania"
            ,
            "Luxembourg"
            ,
            "Malta"
            ,
            "Moldova"
            ,
            "Netherlands"
            ,
            "Norway"
            ,
            "Poland"
            ,
            "Portugal"
            ,
            "Romania"
            ,
            "Serbia"
            ,
            "Slovakia"
            ,
            "Slovenia"
            ,
            "Spain"
            ,
            "Sweden"
            ,
            "Switzerland"
            ,
            "United Kingdom"};

    /**
     * Gathers alerts from every feed read in one run. The same object is returned to
     * onPostExecute.
     */
    ArrayList<Alert> alertList = new ArrayList<Alert>(300);

    /**
     * A non-null value in either field marks the run as failed, and onPostExecute then shows
     * errorDescription instead of loading the map.
     */
    String errorCode = null;
    String errorDescription = null;

    @Override
    protected ArrayList<Alert> doInBackground(MapsActivity... params) {
        // The caller must pass the activity as the first argument; it supplies the selected
        // position, the resources and the Geocoder context.
        activity = params[0];
        errorCode = null;
        errorDescription = null;
        init();
        return getAlertList();
    }

    /**
     * Runs on the UI thread. The first call builds and shows the dialog, and later calls advance
     * it. Exceptions are printed and swallowed so a dialog problem does not stop the load.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this.activity);
                // Position -1 means all feeds, so the country is named later, per feed. Otherwise
                // the selected label is fixed in the message once.
                if (activity.getCountriesPosition() == -1)
                    progressDialog.setMessage(activity.getResources().getString(R.string.AlertMessageCountry));
                else
                    progressDialog.setMessage(activity.getResources().getString(R.string.AlertMessageCountry) + " " + countriesLabel[activity.getCountriesPosition()] );
                progressDialog.setCancelable(false);
                // Progress starts at 0 and the increment below makes it 1, which the label index
                // in the else branch subtracts.
                progressDialog.setProgress(0);
                // In all-feeds mode this is the feed count. In single-feed mode it is the item
                // count of that feed.
                progressDialog.setMax(getProgressMax());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.incrementProgressBy(1);
                progressDialog.show();
            } else
            {
                progressDialog.incrementProgressBy(progress[0]);
                // Example: the second feed publishes 1 and progress goes from 1 to 2, so
                // countriesLabel[1] ("Belgium") names the feed now loading. The 35th feed reaches
                // the maximum, 35, which gives index 34.
                if (activity.getCountriesPosition() == -1)
                    progressDialog.setMessage(activity.getResources().getString(R.string.AlertMessageCountry)   + " " + countriesLabel[progressDialog.getProgress()-1]);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * No dialog is shown here. It first appears when init publishes, so a single-feed run whose
     * feed fails or has no items never shows one.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<Alert> alerts) {

        super.onPostExecute(alerts);
        try {
            // The map is reloaded before the dialog closes. A failed run leaves the map as it was
            // and only shows a short toast.
            if (errorCode == null && errorDescription == null) {
                activity.reloadMap2(alerts);
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                Toast.makeText(activity, errorDescription, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        // The null check covers runs that never published progress. Resetting to null lets a later
        // progress update build a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills alertList from the chosen feeds. A feed that cannot be read sets the error fields and
     * ends the method, and alerts already gathered from earlier feeds stay in the list. A failure
     * while handling one feed's items ends only that feed, and the loop goes on to the next one.
     */
    private void init() {

        // A one-slot array holds the single selected URL. It is replaced by the full array when
        // every feed is wanted.
        String[] countries_choosed = new String[1];
        if (activity.getCountriesPosition() == -1)
        {
            countries_choosed = countries;
        } else if (activity.getCountriesPosition() >= 0) {
            countries_choosed[0] = countries[activity.getCountriesPosition()];
        }
        for (int i = 0; i < countries_choosed.length; i++) {
            String url = countries_choosed[i];
            // In all-feeds mode one step is published before each feed is read. With 35 feeds the
            // bar reaches 35 as the last feed starts.
            if (countries_choosed.length > 1) {
                setProgressMax(countries.length);
                publishProgress(1);
            }

            List<RssItem> listItem;
            try {
                listItem = new RssReader(url).getItems();
            } catch (Exception e) {
                // A feed that cannot be read stops the whole load
                e.printStackTrace();
                errorCode = "-1";
                errorDescription = e.getLocalizedMessage();
                return;
            }

            try {
                String country = "";

                for (RssItem message : listItem) {
                    // In single-feed mode one step is published per item, heading items included,
                    // so the bar ends at the item count.
                    if (countries_choosed.length == 1) {
                        setProgressMax(listItem.size());
                        publishProgress(1);
                    }
                    // String.matches needs the whole title to match. So "Italy" starts a new
                    // country heading, but "Italy North" is handled as a region item. Items before
                    // any heading keep the empty country.
                    if (message.getTitle().matches("Austria|Belgium|Bosnia|Bulgaria|Croatia|Cyprus|Czech Republic|Denmark|Estonia|Finland|Former Yugoslav Republic of Macedonia|France|Germany|Greece|Hungary|Iceland|Irish Republic|Italy|Latvia|Lithuania|Luxembourg|Malta|Moldova|Montenegro|Netherlands|Norway|Poland|Portugal|Romania|Serbia|Slovakia|Slovenia|Spain|Sweden|Switzerland|United Kingdom")) {
                        country = message.getTitle();
                    } else {
                        String html = message.getDescription();
                        // Items whose description lacks all three flag markers are skipped and
                        // produce no Alert.
                        if (html.contains("wflag-l2") || html.contains("wflag-l3") || html.contains("wflag-l4")) {

                            String address = message.getTitle();

                            Alert curr = new Alert();
                            curr.setAddress(address);
                            curr.setCountry(country);
                            curr.setHtml(html);

                            // The highest flag present wins. A description holding both wflag-l2
                            // and wflag-l4 becomes level "l4".
                            if (html.contains("wflag-l4")) {
                                curr.setLevel("l4");
                            } else if (html.contains("wflag-l3")) {
                                curr.setLevel("l3");
                            } else if (html.contains("wflag-l2")) {
                                curr.setLevel("l2");
                            }
                            try {

                                // Get current address coordinates
                                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

                                // Example: address "Ireland South" and country "Irish Republic"
                                // give "Ireland South, Irish Republic". purgeBadWord turns "Irish
                                // Republic" into "Ireland", then "Ireland South" into "Cork",
                                // which leaves "Cork, Ireland".
                                String loc = address + ", " + country;

                                loc = purgeBadWord(loc);

                                // At most one result is asked for, so the loop below sets the
                                // coordinates once at most.
                                List<Address> list = geocoder.getFromLocationName(loc, 1);
                                if (!list.isEmpty()) {
                                    for (Address addr : list) {
                                        curr.setLatitude(addr.getLatitude());
                                        curr.setLongitude(addr.getLongitude());
                                    }
                                } else {
                                    // The alert is still added below without coordinates from this
                                    // lookup.
                                    Log.d("MapsActivity", "NOT Found coordinates for: " + loc);
                                }

                                // This add comes after the lookup, so an alert whose lookup throws
                                // is dropped rather than added.
                                alertList.add(curr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("MapsActivity", "Found Warning: " + alertList.size());
    }

    /**
     * Rewrites region names so the geocoder can resolve them. Each replaceAll takes a regular
     * expression and works on the output of the one before it, so order matters. Patterns written
     * with hyphens must come before the step that turns "-" into a space, and patterns after it
     * must use spaces. For example, "Val d'Entremont - Val Ferret" becomes "Val d'Entremont   Val
     * Ferret" with three spaces, which then matches and reduces to "Val d'Entremont". Patterns
     * replaced with "" leave their surrounding spaces and commas in place.
     */
    private String purgeBadWord(String location)
    {
        return location.replaceAll("regija", "")
                .replaceAll("North Sea of Bothnia", "Sea of Bothnia")
                .replaceAll("South Sea of Bothnia", "Sea of Bothnia")
                .replaceAll("Northern Sea of Bothnia", "Sea of Bothnia")
                .replaceAll("Southern Sea of Bothnia", "Sea of Bothnia")
                .replaceAll("Irish Republic", "Ireland")
                .replaceAll("Ireland South", "Cork")
                .replaceAll("Ireland West", "Galway")
                .replaceAll("Ireland North West", "Letterkenny")
                .replaceAll("Östlich Fehmarn bis Rügen", "Rügen")
                .replaceAll("Flensburg bis Femarn", "Flensburg")
                .replaceAll("Connacht", "Mayo")
                .replaceAll("Munster", "Limerick")
                .replaceAll("Binnenland", "")
                .replaceAll("Küste Nord", "")
                .replaceAll("Küste Süd", "")
                .replaceAll("Küste", "")
                .replaceAll("Südost", "")
                .replaceAll("severozahod / NW", "")
                .replaceAll("východ", "")
                .replaceAll("Bihac", "Bihać")
                .replaceAll("Northern Bay of Bothnia", "Bottenviken")
                .replaceAll("Southern Bay of Bothnia", "Bothnia")
                .replaceAll("Paris et Petite Couronne", "Paris")
                .replaceAll("Southern Baltic", "Southern Baltic Sea")
                .replaceAll("Osogovo-Maleshevo", "Osogovo")
                .replaceAll("Polog-Poreche", "Gostivar")
                .replaceAll("Severo", "Severovychod")
                .replaceAll("Juho", "Trebisov")
                .replaceAll("AÇORES - Grupo Central", "AÇORES pico")
                .replaceAll("AÇORES - Grupo Ocidental", "AÇORES flores")
                .replaceAll("AÇORES - Grupo Oriental", "AÇORES sao miguel")
                .replaceAll("jugovzhod", "novo mesto")
                .replaceAll("severovzhod", "marburgo")
                .replaceAll("Erstfeld-Engelberg", "Erstfeld")
                .replaceAll("Flüelen-Unterschächen", "Flüelen")
                .replaceAll("Gersau-Engelbergertal", "Gersau")
                .replaceAll("Innertkirchen-Guttannen", "Innertkirchen")
                .replaceAll("Meiringen-Gadmertal", "Meiringen")
                .replaceAll("Miðhálendið", "")
                .replaceAll("Velebit channel region", "Velebit")
                .replaceAll("West Istrian coast region", "West Istrian")
                .replaceAll("South Dalmatia region", "ragusa")
                .replaceAll("North Dalmatia region", "spalato")
                .replaceAll("Middle Dalmatia region", "Macarsca")
                .replaceAll("Kvarner and Kvarneric region", "Kvarner")
                .replaceAll("Trebinje", "Trebinie")
                .replaceAll("Strandir og Norðurland vestra", "Strandir og")
                .replaceAll("Oost Vlaanderen/Fl.Orientale", "Oost Vlaanderen")
                .replaceAll("Albulatal", "Albula")
                .replaceAll("Aletschgebiet", "Kanton Wallis")
                .replaceAll("Bienne - NeuchÔtel", "Bienne")
                .replaceAll("Brig - nördliches Simplongebiet", "Brig")
                .replaceAll("Burgdorf-Limpachtal", "Burgdorf")
                .replaceAll("DelÝmont - Bellelay", "Bellelay")
                .replaceAll("Einsiedeln-Wõgital", "Einsiedeln")
                .replaceAll("Estavayer - Cudrefin", "Estavayer")
                .replaceAll("Frick-Leibstadt", "Frick")
                .replaceAll("Estavayer - Cudrefin", "Estavayer")
                .replaceAll("Goldau--geri", "Goldau")
                .replaceAll("Estavayer - Cudrefin", "Estavayer")
                .replaceAll("Haut val de Bagnes", "val de Bagnes")
                .replaceAll("Hulftegg-Untertoggenburg", "Hulftegg")
                .replaceAll("Jogne - Haute-Gruyere", "Jogne")
                .replaceAll("Kerenzerberg-Seeztal", "Kerenzerberg")
                .replaceAll("Priedor", "Prijedor")
                .replaceAll("Linthebene-Gaster", "Gaster")
                .replaceAll("Lugnez-Valsertal", "Valsertal")
                .replaceAll("Lyss-Grenchen", "Grenchen")
                .replaceAll("Marthalen-Stammheim", "Stammheim")
                .replaceAll("nördliches Tavetsch", "Tavetsch")
                .replaceAll("Oberes Mattertal", "Mattertal")
                .replaceAll("Oberes Saastal", "Saastal")
                .replaceAll("Riein-Safiental", "Safiental")
                .replaceAll("Sarnen-Lungern", "Lungern")
                .replaceAll("Schangnau-Sigriswil", "Sigriswil")
                .replaceAll("südliches Simplongebiet", "Simplongebiet")
                .replaceAll("-", " ")
                .replaceAll("Val d'Entremont   Val Ferret", "Val d'Entremont")
                .replaceAll("VallÚe de Joux", "Valle de Joux")
                .replaceAll("VallÚe du Trient", "Valle du Trient")
                .replaceAll("Yverdon   Bevaix", "Yverdon")
                .replaceAll("Zurzach Bülach", "Zurzach")


                .replaceAll("Coast, Lithuania", "Sea Museum Coast, Lithuania")
                .replaceAll("Northern Gulf of Riga", "Riga")
                .replaceAll("Hordaland kyst", "Hordaland")
                .replaceAll("Rogaland kyst", "Rogaland")
                .replaceAll("Sogn og Fjordane kyst", "Fjordane")
                .replaceAll("Urner Oberland, Switzerland", "Seelsorgeraum Urner Oberland, Switzerland")
                .replaceAll("Western Gulf of Finnland", "Gulf of Finnland")


                ;
    }


    /**
     * Returns the live list rather than a copy, so callers share it with the task.
     */
    public ArrayList<Alert> getAlertList() {
        return alertList;
    }

    public void setAlertList(ArrayList<Alert> alertList) {
        this.alertList = alertList;
    }

    public Integer getProgressMax() {
        return progressMax;
    }

    /**
     * Called from the background thread in init. The value is read on the UI thread when the
     * dialog is built.
     */
    public void setProgressMax(Integer progressMax) {
        this.progressMax = progressMax;
    }
}
