/*
 * Shows a map of one of three data sets: severe-weather reports over a time window, weather alerts
 * for a chosen country, or earthquakes above a chosen magnitude. It also opens detail dialogs for
 * tapped markers. The drawer, the country spinner and the filter dialog first store their choice
 * in fields: hours, filter, sampling, country position, magnitude and search status. They then
 * start ESWDatabase2, AlertDatabase2 or EearthQuakeDatabase with this activity. The public methods
 * reloadMap, reloadMap2 and reloadMapQuake take a result list, clear the map, rebuild the cluster
 * items, fit the camera and toast a count. Info-window clicks find the item again by coordinate
 * key or snippet and open the matching dialog.
 */
package esw.mirozo.it.eswmap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;

import it.mirozo.alert.Alert;
import it.mirozo.alert.AlertDatabase2;
import it.mirozo.alert.AlertLocation;
import it.mirozo.eswd.ESWDFilter;
import it.mirozo.eswd.ESWDatabase2;
import it.mirozo.eswd.ESWEvent;
import it.mirozo.eswd.Utils;
import it.mirozo.quake.EearthQuakeDatabase;
import it.mirozo.quake.Quake;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is itself the listener for drawer items, map readiness, marker taps and info-window
 * taps. Every callback therefore reads and writes the same fields declared below.
 */
public class MapsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener {
    /**
     * Names the data set now on screen, and GetTitleLabel builds the title from it. LAST24, LAST48
     * and LAST168 are weather reports for 24, 48 and 168 hours. ALARM48 is the country alert view.
     * The QUAKE values go with the thresholds 2.0, 3.0, 4.0 and 5.5 set in
     * onNavigationItemSelected.
     */
    public enum SearchStatus {LAST24,LAST48,LAST168,ALARM48,QUAKE_2,QUAKE_3,QUAKE_4,QUAKE_55}

    private GoogleMap mMap;
    /**
     * Owns the items drawn on the map. It is created in onMapReady, so the reload methods need the
     * map to have been ready before they run.
     */
    private ClusterManager<ESWEvent> mClusterManager;
    /**
     * Holds weather or quake items keyed by calculateEventId. reloadMap and reloadMapQuake replace
     * the whole map and use it to drop duplicate positions. onInfoWindowClick reads it to find the
     * item behind a tapped marker.
     */
    private HashMap<String,ESWEvent> myMarkers = new HashMap<>();
    private HashMap<AlertLocation,ArrayList<Alert>> myAlertsMarkers = new HashMap<>();
    /**
     * Holds alerts keyed by Utils.generateSnippet(country, address), and onInfoWindowClick looks
     * alerts up here by marker snippet. reloadMap2 adds to it without clearing it, so an entry
     * stays until another alert with the same key replaces it.
     */
    private HashMap<String,Alert> myHtmlMap = new HashMap<>();
    /**
     * Time window in hours for the weather fetch. This code sets 24, 48 or 168 before ESWDatabase2
     * starts.
     */
    int myHours = 24;
    /**
     * Event-type and media filter read through getESWDFilter. Every menu choice and every Find in
     * the filter dialog puts in a fresh ESWDFilter rather than editing this one.
     */
    ESWDFilter m_filter = new ESWDFilter();
    /**
     * Sampling value kept for the weather fetch. The 24 and 48 hour items set 4, while the week
     * item and the filter dialog set 8.
     */
    int currentSamplig=4;
    /**
     * Holds the country spinner position minus two, and starts at -1. Only values of -1 and above
     * start an alert fetch.
     */
    int CountriesPosition = -1;
    /**
     * Set to this activity in onCreate and handed to every fetch task. Inside anonymous listeners
     * it still names the activity, where a plain this would name the listener.
     */
    MapsActivity me;
    RadioGroup radioGroup;
    /**
     * Keeps the URL of the last picture loaded in createDetailTab.
     */
    String myTmpUrlImage ="";
    ImageButton imageButton;
    ImageButton exitButton;
    Spinner spinner;
    ArrayAdapter<CharSequence> adapterEvents = null;
    ArrayAdapter<CharSequence> adapterTime = null;
    ArrayAdapter<CharSequence> adapterMedia = null;
    /**
     * Selected positions of the three filter spinners. They stay -1 until the filter dialog first
     * opens, and each opening resets them to 0.
     */
    int adapterEventsPosition = -1;
    int adapterTimePosition = -1;
    int adapterMediaPosition = -1;
    /**
     * Minimum quake magnitude for the quake fetch, set to 2.0, 3.0, 4.0 or 5.5 from the drawer.
     */
    Double magnitudo=0.0;
    String tmpLink=null;
    /**
     * Starts at LAST24 because onMapReady runs the weather fetch first, and the title built from
     * this field has to match that view.
     */
    MapsActivity.SearchStatus searching= MapsActivity.SearchStatus.LAST24;
    /**
     * Rewarded-video ad. It is created in onCreate only when Utils.adEnabled is set, and it is
     * used only under the same check.
     */
    AppLovinIncentivizedInterstitial myIncent = null;
    /**
     * Banner of the most recent detail dialog. Each detail dialog replaces both this field and
     * rootView.
     */
    AppLovinAdView adView=null;
    /**
     * The two banners and their holders belong to the options dialog and are replaced each time
     * that dialog opens.
     */
    ViewGroup rootView=null;    AppLovinAdView bannerView1=null;
    ViewGroup bannerRootView1=null;    AppLovinAdView bannerView2=null;
    ViewGroup bannerRootView2=null;
    private boolean userIsInteracting;
    LinkPreviewCallback linkPreviewCallback=null;
    /**
     * Root layout of the latest detail dialog. Link-preview callbacks read this field when they
     * finish, not a local copy, so they write into whichever detail layout was opened last.
     */
    LinearLayout l_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires up the toolbar, ads, map fragment, drawer and country spinner. No data is fetched
        // here; the first fetch starts in onMapReady once the map exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ad SDK is started and a rewarded video preloaded only when ads are on, so the
        // contribution button in the options dialog may find one ready.
        if (Utils.adEnabled) {
            AppLovinSdk.initializeSdk(this);
            myIncent = AppLovinIncentivizedInterstitial.create(this);
            myIncent.preload( null );
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, and mMap and mClusterManager stay null until
        // then.
        mapFragment.getMapAsync(this);
        me=this;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle keeps the toolbar's drawer icon in step with the drawer. syncState sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        spinner = (Spinner) findViewById(R.id.CountrySpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.countries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelected(true);
        // Position 0 is selected without animation before the listener is attached. In the
        // listener below it maps to -2, which starts no fetch.
        spinner.setSelection(0, false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the spinner position down by two: position 1 gives -1 and position 5
                // gives 3. Only positions 1 and up, stored as -1 or more, start AlertDatabase2.
                // The task gets this activity, from which getCountriesPosition returns the stored
                // value.
                setCountriesPosition(position-2);
                if (getCountriesPosition()>=-1) {
                    new AlertDatabase2().execute(me);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer menu choices are sent to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is already closed does it fall
        // through to the normal back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maps, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // A fresh filter for each call, so filter-dialog settings do not carry over into the plain
        // time-range views.
        ESWDFilter filter = new ESWDFilter();

        if (id == R.id.nav_hour24) {
            setMyHours(24);
            // The time-range items turn on every event type and drop any media restriction chosen
            // earlier in the filter dialog.
            filter.enableAll();
            setESWDFilter(filter);
            setCurrentSamplig(4);
            searching= MapsActivity.SearchStatus.LAST24;
            new ESWDatabase2().execute(me);
        } else if (id == R.id.nav_hour48) {
            setMyHours(48);
            filter.enableAll();
            setESWDFilter(filter);
            setCurrentSamplig(4);
            searching= MapsActivity.SearchStatus.LAST48;
            new ESWDatabase2().execute(me);
        } else if (id == R.id.nav_hour72) {
            // The week view uses 24*7 = 168 hours and a sampling of 8 instead of 4.
            setMyHours(24*7);
            filter.enableAll();
            setESWDFilter(filter);
            setCurrentSamplig(8);
            searching= MapsActivity.SearchStatus.LAST168;
            new ESWDatabase2().execute(me);
        } else if (id == R.id.nav_filter) {
            createFilterTab();
        } else if (id == R.id.nav_alarms) {
            // Alerts are not fetched here. The country spinner opens, and its selection listener
            // starts AlertDatabase2. The status is set right away, so it is already ALARM48 when
            // the alerts arrive.
            showsChooseSpinner();
            searching= MapsActivity.SearchStatus.ALARM48;
        } else if (id == R.id.nav_options) {
            createOptionsTab();
        } else if (id == R.id.nav_nagnitudo2) {
            // Quake items set only the minimum magnitude and the status. The weather filter and
            // hours stay as they were.
            setMagnitudo(2.0);
            searching= MapsActivity.SearchStatus.QUAKE_2;
            new EearthQuakeDatabase().execute(me);
        } else if (id == R.id.nav_nagnitudo3) {
            setMagnitudo(3.0);
            searching= MapsActivity.SearchStatus.QUAKE_3;
            new EearthQuakeDatabase().execute(me);
        }else if (id == R.id.nav_nagnitudo4) {
            setMagnitudo(4.0);
            searching= MapsActivity.SearchStatus.QUAKE_4;
            new EearthQuakeDatabase().execute(me);
        } else if (id == R.id.nav_nagnitudo55) {
            setMagnitudo(5.5);
            searching= MapsActivity.SearchStatus.QUAKE_55;
            new EearthQuakeDatabase().execute(me);
        } else if (id == R.id.nav_exit) {
            // Ends the process at once, so the drawer-closing lines below never run for this item.
            System.exit(0);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showsChooseSpinner() {
        // Opens the country spinner's drop-down from code. The spinner itself stays invisible on
        // the toolbar, and only its list is shown.
        spinner.setVisibility(View.INVISIBLE);
        spinner.performClick();

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
           // When the system says a rationale should be shown, no request is made. The permission
           // is requested only in the other case.
           if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
           } else {
               ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
           }
        }
        try {

            mMap = googleMap;
            // Only an empty marker map starts the default fetch. A later onMapReady with markers
            // already loaded keeps them instead of fetching again.
            if (myMarkers.isEmpty()) {
                mMap.clear();
                new ESWDatabase2().execute(me);
            }
            // Terrain map with zoom buttons and compass. The map toolbar is turned off.
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            // Turning on the my-location layer throws a SecurityException when location permission
            // is missing, so the call is wrapped. onRequestPermissionsResult turns it on after a
            // grant.
            try {

                mMap.setMyLocationEnabled(true);
            } catch (Exception e) {
            }

            mMap.setBuildingsEnabled(true);

            // Set listener for marker click event.
            mMap.setOnMarkerClickListener(this);
            // Info-window click and long click both come to this activity, which routes them in
            // onInfoWindowClick.
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnInfoWindowLongClickListener(this);

            // Built after mMap is assigned because it draws on that map. The reload methods add
            // their items to it.
            mClusterManager = new ClusterManager<ESWEvent>(this, mMap);
            mClusterManager.setRenderer(new MyClusterRenderer(this, mMap, mClusterManager));
            // Camera-idle events go to the cluster manager so it can regroup items when the view
            // moves or zooms.
            mMap.setOnCameraIdleListener(mClusterManager);
            // This replaces the marker listener set a few lines above, so marker taps reach the
            // cluster manager rather than onMarkerClick.
            mMap.setOnMarkerClickListener(mClusterManager);
            // On first start the title uses LAST24, matching the fetch started above.
            setTitle(GetTitleLabel());

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Builds the toolbar title from searching. It is the view's label, then a bracket holding the
     * update label and the current time as weekday, day, month, year and hours:minutes:seconds.
     * Quake views put the quake label and the threshold label in front. Each of the eight statuses
     * has its own branch, so the empty start value is returned only if searching held something
     * else.
     */
    String GetTitleLabel() {
        String ret = "";
        // Uses the default locale, so weekday and month names follow the device language.
        SimpleDateFormat dt1 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        String d = dt1.format(new Date());
        if(searching == MapsActivity.SearchStatus.LAST24) {
            ret = getResources().getString(R.string.hour24)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.LAST48) {
            ret = getResources().getString(R.string.hour48)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.LAST168) {
            ret = getResources().getString(R.string.hour72)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.ALARM48) {
            ret = getResources().getString(R.string.today)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.QUAKE_2) {
            ret = getResources().getString(R.string.QuakeAllTitle)+" "+getResources().getString(R.string.Magnitudo2)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.QUAKE_3) {
            ret = getResources().getString(R.string.QuakeAllTitle)+" "+getResources().getString(R.string.Magnitudo3)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.QUAKE_4) {
            ret = getResources().getString(R.string.QuakeAllTitle)+" "+getResources().getString(R.string.Magnitudo4)+" ("+getResources().getString(R.string.update)+" "+d+")";
        } else if(searching == MapsActivity.SearchStatus.QUAKE_55) {
            ret = getResources().getString(R.string.QuakeAllTitle)+" "+getResources().getString(R.string.Magnitudo55)+" ("+getResources().getString(R.string.update)+" "+d+")";
        }
        return ret;
    }


    /**
     * Lets code outside the activity reach the map. It returns null until onMapReady has run.
     */
    public GoogleMap getmMap() {
        return mMap;
    }

    /**
     * Returns null until onMapReady has created the cluster manager.
     */
    public ClusterManager<ESWEvent> getmClusterManager() {
        return mClusterManager;
    }

    @SuppressWarnings("deprecation")
    private Spanned getSpannedText(String text) {
        // パラメタ「text」は HTMLで記述された文字列
        Spanned result = null;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(text,  Html.FROM_HTML_MODE_LEGACY);

        } else {
            result = Html.fromHtml(text);
        }
        return result;
    }

    /**
     * Calls the base class, then records that the user touched the screen. Nothing in this class
     * sets the flag back to false.
     */
    public void onUserInteraction(){
        super.onUserInteraction();
        userIsInteracting = true;
    }


    /**
     * Builds a dialog with three tabs: an icon legend for event types, an alert legend in a web
     * view, and an about page with a rewarded-video button. The TabHost comes from an inflated
     * layout, so setup has to run before any tab is added. Banners are inserted only when ads are
     * on.
     */
    private void createOptionsTab() {
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.options_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TabHost tab = (TabHost) dialoglayout.findViewById(R.id.tab_host);

        // Needed for a TabHost found by id rather than one hosted by a tab activity; adding tabs
        // without it fails.
        tab.setup();
        if (Utils.adEnabled) {
            // Each banner goes into its holder in the layout. It is sized to full width and to the
            // banner height converted from dp to pixels, then asked to load an ad.
            bannerView1 = new AppLovinAdView(AppLovinAdSize.BANNER,MapsActivity.this);
            bannerRootView1 = (ViewGroup) tab.findViewById(R.id.Banner1);

            bannerRootView1.addView(bannerView1);
            bannerRootView1.setPadding(0,20,0,20);
            bannerView1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, AppLovinAdSize.BANNER.getHeight())));

            bannerView1.loadNextAd();


            bannerView2 = new AppLovinAdView(AppLovinAdSize.BANNER,MapsActivity.this);
            bannerRootView2 = (ViewGroup) tab.findViewById(R.id.Banner2);

            bannerRootView2.addView(bannerView2);
            bannerRootView2.setPadding(0,20,0,20);
            bannerView2.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, AppLovinAdSize.BANNER.getHeight())));

            bannerView2.loadNextAd();


        }

        TabHost.TabSpec tab1 = tab.newTabSpec("Tab1");

        tab1.setIndicator(getResources().getString(R.string.TabInfoTitle));

        ScrollView scroll =  (ScrollView) tab.findViewById(R.id.scrollViewId);
        // The legend is long, so its scroll view keeps a vertical scroll bar.
        scroll.setVerticalScrollBarEnabled(true);

        LinearLayout tab_infoLinear = (LinearLayout) tab.findViewById(R.id.tab_info);
        tab_infoLinear.setGravity(Gravity.CENTER);
        tab_infoLinear.setPadding(0,10,0,10);
        LinearLayout tab_infoList = (LinearLayout) tab.findViewById(R.id.tab_infoList);
        tab_infoList.setGravity(Gravity.CENTER);
        tab_infoList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each legend row pairs an icon with HTML text passed through getSpannedText. The
        // snowfall, ice, avalanche and lightning rows use drawables whose names differ from their
        // view ids.
        ImageView gustnado = (ImageView) tab.findViewById(R.id.ic_gustnado);
        gustnado.setImageResource(R.drawable.ic_gustnado);
        gustnado.setPadding(10,10,10,10);
        TextView gustnadoText = (TextView) tab.findViewById(R.id.ic_gustnadoText);
        gustnadoText.setGravity(Gravity.CENTER);
        gustnadoText.setText(getSpannedText(getResources().getString(R.string.ic_gustnadoText)));

        ImageView dunstdevil = (ImageView) tab.findViewById(R.id.ic_dustdevil);
        dunstdevil.setImageResource(R.drawable.ic_dustdevil);
        TextView ic_dustdevilText = (TextView) tab.findViewById(R.id.ic_dustdevilText);
        ic_dustdevilText.setGravity(Gravity.CENTER);
        ic_dustdevilText.setText(getSpannedText(getResources().getString(R.string.ic_dustdevilText)));

        ImageView heavyrain = (ImageView) tab.findViewById(R.id.ic_heavyrain);
        heavyrain.setImageResource(R.drawable.ic_heavyrain);
        TextView ic_heavyrainText = (TextView) tab.findViewById(R.id.ic_heavyrainText);
        ic_heavyrainText.setGravity(Gravity.CENTER);
        ic_heavyrainText.setText(getSpannedText(getResources().getString(R.string.ic_heavyrainText)));

        ImageView tornado = (ImageView) tab.findViewById(R.id.ic_tornado);
        tornado.setImageResource(R.drawable.ic_tornado);
        TextView ic_tornadoText = (TextView) tab.findViewById(R.id.ic_tornadoText);
        ic_tornadoText.setGravity(Gravity.CENTER);
        ic_tornadoText.setText(getSpannedText(getResources().getString(R.string.ic_tornadoText)));

        ImageView largehail = (ImageView) tab.findViewById(R.id.ic_largehail);
        largehail.setImageResource(R.drawable.ic_largehail);
        TextView ic_largehailText = (TextView) tab.findViewById(R.id.ic_largehailText);
        ic_largehailText.setGravity(Gravity.CENTER);
        ic_largehailText.setText(getSpannedText(getResources().getString(R.string.ic_largehailText)));

        ImageView severewind = (ImageView) tab.findViewById(R.id.ic_severewind);
        severewind.setImageResource(R.drawable.ic_severewind);
        TextView ic_severewindText = (TextView) tab.findViewById(R.id.ic_severewindText);
        ic_severewindText.setGravity(Gravity.CENTER);
        ic_severewindText.setText(getSpannedText(getResources().getString(R.string.ic_severewindText)));

        ImageView heavysnowfall = (ImageView) tab.findViewById(R.id.ic_heavysnowfall);
        heavysnowfall.setImageResource(R.drawable.ic_snowfall);
        TextView ic_heavysnowfallText = (TextView) tab.findViewById(R.id.ic_heavysnowfallText);
        ic_heavysnowfallText.setGravity(Gravity.CENTER);
        ic_heavysnowfallText.setText(getSpannedText(getResources().getString(R.string.ic_snowfallText)));

        ImageView iceaccumulation = (ImageView) tab.findViewById(R.id.ic_iceaccumulation);
        iceaccumulation.setImageResource(R.drawable.ic_ice);
        TextView ic_iceaccumulationText = (TextView) tab.findViewById(R.id.ic_iceaccumulationText);
        ic_iceaccumulationText.setGravity(Gravity.CENTER);
        ic_iceaccumulationText.setText(getSpannedText(getResources().getString(R.string.ic_iceaccumulationText)));

        ImageView avalanche = (ImageView) tab.findViewById(R.id.ic_avalanche);
        avalanche.setImageResource(R.drawable.ic_avalanches);
        TextView ic_avalancheText = (TextView) tab.findViewById(R.id.ic_avalancheText);
        ic_avalancheText.setGravity(Gravity.CENTER);
        ic_avalancheText.setText(getSpannedText(getResources().getString(R.string.ic_avalancheText)));

        ImageView damaginglightning = (ImageView) tab.findViewById(R.id.ic_damaginglightning);
        damaginglightning.setImageResource(R.drawable.ic_lightning);
        TextView ic_damaginglightningText = (TextView) tab.findViewById(R.id.ic_damaginglightningText);
        ic_damaginglightningText.setGravity(Gravity.CENTER);
        ic_damaginglightningText.setText(getSpannedText(getResources().getString(R.string.ic_damaginglightningText)));

        // The content is a view id inside the inflated layout, so the rows filled in above are the
        // ones the tab shows.
        tab1.setContent(R.id.tab_info);

        tab.addTab(tab1);

        // Set the Tab name and the content shown when the Tab is selected
        TabHost.TabSpec tab2 = tab.newTabSpec("Tab2");

        tab2.setIndicator(getResources().getString(R.string.TabAlertTitle));

        LinearLayout tab_alertsLinear = (LinearLayout) tab.findViewById(R.id.tab_alerts);
        tab_alertsLinear.setGravity(Gravity.CENTER);

        WebView wv= (WebView)tab.findViewById(R.id.webViewAlertsLegenda);


        String html;
        // An Italian device language picks the Italian legend. Any other language gets the English
        // one.
        if (Locale.getDefault().getLanguage().equals("it")) {
            html = Utils.html_it;
        } else
            html = Utils.html_en;
        // The charset is given inside the MIME type, and no encoding argument is passed.
        wv.loadData(html,"text/html; charset=utf-8",null);

        // With a client set, links in the legend open inside this web view instead of being handed
        // to another app. The finished hook does nothing.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        tab2.setContent(R.id.tab_alerts);
        tab.addTab(tab2);


        // Set the Tab name and the content shown when the Tab is selected
        TabHost.TabSpec tab3 = tab.newTabSpec("Tab3");

        tab3.setIndicator(getResources().getString(R.string.TabAboutTitle));

        LinearLayout tab_aboutLinear = (LinearLayout) tab.findViewById(R.id.tab_about);
        tab_aboutLinear.setGravity(Gravity.CENTER);



        ImageView img = (ImageView) tab.findViewById(R.id.imageView);
        img.setPadding(0,30,0,0);
        img.setImageResource(R.mipmap.ic_info);

        // Only padding and gravity are set here. Its text is not set in this code.
        TextView mail = (TextView) tab.findViewById(R.id.about);
        mail.setPadding(0,10,0,20);
        mail.setGravity(Gravity.CENTER);

        TextView rev = (TextView) tab.findViewById(R.id.revision);
        rev.setText(getResources().getString(R.string.revision));
        rev.setPadding(0,10,0,0);
        rev.setGravity(Gravity.CENTER);

        TextView contribution =  (TextView) tab.findViewById(R.id.ContributionText);
        contribution.setText(getResources().getString(R.string.ContributionText));
        contribution.setPadding(0,20,0,20);
        contribution.setGravity(Gravity.CENTER);

        // The button wraps its content instead of stretching across the tab.
        Button contributionButton = (Button) tab.findViewById(R.id.ContributionButton);
        contributionButton.setText(getResources().getString(R.string.ContributionButtonLabel));
        contributionButton.setPadding(0,20,0,20);
        contributionButton.setGravity(Gravity.CENTER);
        contributionButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // When ads are on, a ready rewarded video is shown; otherwise a not-found toast appears. A
        // new preload starts on every path, including after an exception, so a later tap may find
        // a video ready. With ads off the tap does nothing.
        contributionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.adEnabled) {
                    try {
                        if (myIncent.isAdReadyToDisplay()) {
                            myIncent.show(MapsActivity.this.getApplicationContext());
                            myIncent.preload( null );
                        } else {
                            Toast toast = Toast.makeText(MapsActivity.this.getApplicationContext(), getResources().getString(R.string.RewardedVideoNotfound), Toast.LENGTH_LONG);
                            toast.show();
                            myIncent.preload( null );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(MapsActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        myIncent.preload( null );
                    }
                }

            }
        });

        // The about image wraps its content.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(imageViewParams);

        tab3.setContent(R.id.tab_about);

        tab.addTab(tab3);

        // Set TabHost for the builder
        builder.setView(dialoglayout);
        // Show the AlertDialog
        builder.show();
    }

    /**
     * Shows a dialog with event, time and media spinners, whose positions are kept in activity
     * fields as the user picks. Find turns the three positions into hours, a status and a new
     * ESWDFilter, then starts ESWDatabase2 with sampling 8. Closing the dialog another way changes
     * only the stored positions.
     */
    private void createFilterTab() {
        View dialoglayout = this.getLayoutInflater().inflate(R.layout.eswdfilter_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView eventFilterLabel =  (TextView) dialoglayout.findViewById(R.id.EventFilterLabel);
        eventFilterLabel.setGravity(Gravity.CENTER);
        SpannableString content = new SpannableString(getResources().getString(R.string.EventFilterLabel));
        // Bold style over the whole label, from 0 to its length. The time and media labels below
        // get the same treatment.
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        eventFilterLabel.setText(content);
        eventFilterLabel.setTextIsSelectable(false);
        eventFilterLabel.setPadding(0,20,0,20);

        TextView timeFilterLabel =  (TextView) dialoglayout.findViewById(R.id.TimeFilterLabel);
        timeFilterLabel.setGravity(Gravity.CENTER);
        SpannableString content2 = new SpannableString(getResources().getString(R.string.TimeFilterLabel));
        content2.setSpan(new StyleSpan(Typeface.BOLD), 0, content2.length(), 0);
        timeFilterLabel.setText(content2);
        timeFilterLabel.setTextIsSelectable(false);
        timeFilterLabel.setPadding(0,20,0,20);

        TextView mediaFilterLabel =  (TextView) dialoglayout.findViewById(R.id.MediaFilterLabel);
        mediaFilterLabel.setGravity(Gravity.CENTER);
        SpannableString content3 = new SpannableString(getResources().getString(R.string.MediaFilterLabel));
        content3.setSpan(new StyleSpan(Typeface.BOLD), 0, content3.length(), 0);
        mediaFilterLabel.setText(content3);
        mediaFilterLabel.setTextIsSelectable(false);
        mediaFilterLabel.setPadding(0,20,0,20);

        Spinner eventSpinner = (Spinner) dialoglayout.findViewById(R.id.EventFilter);

        // The closed spinner and its drop-down both use the drop-down item layout.
        adapterEvents = ArrayAdapter.createFromResource(this,
                R.array.events, android.R.layout.simple_spinner_dropdown_item);
        adapterEvents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventSpinner.setAdapter(adapterEvents);
        eventSpinner.setSelected(true);
        eventSpinner.setSelection(0, false);
        // The stored position is set to match the item shown, so Find works even if the listener
        // never fires.
        setAdapterEventsPosition(0);
        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stores the choice. Nothing is fetched until Find.
                setAdapterEventsPosition(position);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Time positions are read by the Find handler as 24, 48 and 168 hours.
        Spinner timeSpinner = (Spinner) dialoglayout.findViewById(R.id.TimeFilter);

        adapterTime = ArrayAdapter.createFromResource(this,
                R.array.intervals, android.R.layout.simple_spinner_dropdown_item);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(adapterTime);
        timeSpinner.setSelected(true);
        timeSpinner.setSelection(0, false);
        setAdapterTimePosition(0);

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setAdapterTimePosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Media positions are read by the Find handler as all, pictures, videos, and videos with
        // pictures.
        Spinner mediaSpinner = (Spinner) dialoglayout.findViewById(R.id.MediaFilter);

        adapterMedia = ArrayAdapter.createFromResource(this,
                R.array.media, android.R.layout.simple_spinner_dropdown_item);
        adapterMedia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mediaSpinner.setAdapter(adapterMedia);
        mediaSpinner.setSelected(true);
        mediaSpinner.setSelection(0, false);
        setAdapterMediaPosition(0);

        mediaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setAdapterMediaPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.Find), new DialogInterface.OnClickListener() {
            // Turns the stored positions into a new query. Example: events 6, time 1 and media 2
            // give hail only, 48 hours with status LAST48, videos only and sampling 8.
            public void onClick(DialogInterface dialog, int id) {
                ESWDFilter filter = new ESWDFilter();
                // Time positions 0, 1 and 2 map to 24, 48 and 168 hours and their titles. Any other
                // position keeps the previous myHours and title and only shows a toast.
                if (getAdapterTimePosition()==0) {
                    setMyHours(24);
                    searching= MapsActivity.SearchStatus.LAST24;
                } else if (getAdapterTimePosition() == 1) {
                    setMyHours(48);
                    searching= MapsActivity.SearchStatus.LAST48;
                } else if (getAdapterTimePosition() == 2) {
                    setMyHours(24 * 7);
                    searching= MapsActivity.SearchStatus.LAST168;
                } else {
                       Toast.makeText(getApplicationContext(),"Invalid option .... ",Toast.LENGTH_LONG).show();
                    }



                // Every type is turned off first, so each of positions 0 to 9 leaves exactly one
                // type on.
                filter.disableAll();
                if (getAdapterEventsPosition()==0) {
                    filter.setAvalanche(true);
                } else if (getAdapterEventsPosition()==1) {
                    filter.setLightning(true);
                } else if (getAdapterEventsPosition()==2) {
                    filter.setDevil(true);
                } else if (getAdapterEventsPosition()==3) {
                    filter.setGustnado(true);
                } else if (getAdapterEventsPosition()==4) {
                    filter.setPrecip(true);
                } else if (getAdapterEventsPosition()==5) {
                    filter.setIce(true);
                } else if (getAdapterEventsPosition()==6) {
                    filter.setHail(true);
                } else if (getAdapterEventsPosition()==7) {
                    filter.setWind(true);
                } else if (getAdapterEventsPosition()==8) {
                    filter.setSnow(true);
                } else if (getAdapterEventsPosition()==9) {
                    filter.setTornado(true);
                }
                // Position 10, like any position past 9, ends with every type off.
                if (getAdapterEventsPosition() == 10) {
                    filter.disableAll();
                }

                // Any position outside 0 to 3 falls back to all media.
                if (getAdapterMediaPosition()==0) {
                    filter.setMedia(ESWDFilter.Media.ALL);
                } else if (getAdapterMediaPosition()==1) {
                    filter.setMedia(ESWDFilter.Media.ONLY_WITH_PICTURE);
                } else if (getAdapterMediaPosition()==2) {
                    filter.setMedia(ESWDFilter.Media.ONLY_WITH_VIDEO);
                } else if (getAdapterMediaPosition()==3) {
                    filter.setMedia(ESWDFilter.Media.ONLY_WITH_VIDEO_PICTURES);
                } else {
                    filter.setMedia(ESWDFilter.Media.ALL);
                }

                // Filter and sampling are stored before execute, since the task is handed only
                // this activity.
                setESWDFilter(filter);
                setCurrentSamplig(8);
                new ESWDatabase2().execute(me);
            }
        });
        builder.setView(dialoglayout);
        builder.setTitle(getResources().getString(R.string.EventFilterDialogTitle));
        // Show the AlertDialog
        builder.show();
    }

    /**
     * Shows one weather event with an icon, summary, info, a share button, up to four pictures,
     * one embedded video and up to four link previews taken from its URLs. Each URL goes to the
     * first role it fits: picture while fewer than four are shown, then video link, then link
     * preview. The previews are filled in by callbacks after the dialog is already on screen.
     */
    private void createDetailTab(final ESWEvent e) {
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.detail_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (Utils.adEnabled) {
            // The banner goes into the dialog's holder view. adView and rootView are replaced each
            // time a detail dialog opens.
            adView = new AppLovinAdView(AppLovinAdSize.BANNER,MapsActivity.this);
            rootView = (ViewGroup) dialoglayout.findViewById(R.id.nativeStandard);

            rootView.addView(adView);
            rootView.setPadding(0,0,0,20);
            adView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, AppLovinAdSize.BANNER.getHeight())));

            adView.loadNextAd();
        }

        LinearLayout root = (LinearLayout) dialoglayout.findViewById(R.id.root);
        // Saved to the field because the preview callbacks find their views through l_root.
        l_root = root;
        l_root.setGravity(Gravity.CENTER);
        l_root.setPadding(0,10,0,10);

        ImageView detailImage =  (ImageView) l_root.findViewById(R.id.detailImage);
        // calculateBmp returns null for types it does not know, which leaves the image empty.
        Bitmap bmp = calculateBmp(e);
        detailImage.setImageBitmap(bmp);
        detailImage.setMaxWidth(64);
        detailImage.setMaxHeight(64);
        detailImage.setPadding(0,20,0,0);



        // Summary and info can be selected and wrap across lines, so long reports can be copied.
        TextView summary =  (TextView) l_root.findViewById(R.id.summary);
        summary.setGravity(Gravity.CENTER);
        summary.setText(e.getSummary());
        summary.setTextIsSelectable(true);
        summary.setSingleLine(false);

        TextView detail =  (TextView) l_root.findViewById(R.id.message);
        detail.setGravity(Gravity.CENTER);
        detail.setText(e.getInfo());
        detail.setTextIsSelectable(true);
        detail.setSingleLine(false);

        // One params object with centred gravity is shared by all four picture views.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.CENTER;

        ImageView imageView1 = (ImageView) l_root.findViewById(R.id.mediaView1);
        // The picture views start invisible, so their space stays reserved. Only views that
        // receive a picture are made visible.
        imageView1.setVisibility(View.INVISIBLE);
        imageView1.setLayoutParams(imageViewParams);

        ImageView imageView2 = (ImageView) l_root.findViewById(R.id.mediaView2);
        imageView2.setVisibility(View.INVISIBLE);
        imageView2.setLayoutParams(imageViewParams);

        ImageView imageView3 = (ImageView) l_root.findViewById(R.id.mediaView3);
        imageView3.setVisibility(View.INVISIBLE);
        imageView3.setLayoutParams(imageViewParams);

        ImageView imageView4 = (ImageView) l_root.findViewById(R.id.mediaView4);
        imageView4.setVisibility(View.INVISIBLE);
        imageView4.setLayoutParams(imageViewParams);

        LinearLayout.LayoutParams imageViewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // Picture slots are filled in order, indexed by image_index.
        ImageView[] arrImage = {imageView1,imageView2,imageView3,imageView4};

        TextCrawler textCrawler1 = new TextCrawler();
        TextCrawler textCrawler2 = new TextCrawler();
        TextCrawler textCrawler3 = new TextCrawler();
        TextCrawler textCrawler4 = new TextCrawler();
        TextCrawler textCrawler5 = new TextCrawler();

        // Five crawlers and five callback slots, one for each preview row in the layout.
        TextCrawler[] arrTextCrawler = {textCrawler1,textCrawler2,textCrawler3,textCrawler4,textCrawler5};

        LinkPreviewCallback[] arrLinkPreviewCallback = {null,null,null,null,null};
        // A final array, so the preview callbacks and their click listeners can write and read the
        // URL for their own slot.
        final String[] externalUrls = {null,null,null,null,null};

        // hide layout

        l_root.findViewById(R.id.preview1).setVisibility(View.GONE);
        // All five preview rows and their dividers start hidden. A row appears only when its
        // preview callback runs.
        l_root.findViewById(R.id.divisorio1).setVisibility(View.GONE);
        l_root.findViewById(R.id.preview2).setVisibility(View.GONE);
        l_root.findViewById(R.id.divisorio2).setVisibility(View.GONE);
        l_root.findViewById(R.id.preview3).setVisibility(View.GONE);
        l_root.findViewById(R.id.divisorio3).setVisibility(View.GONE);
        l_root.findViewById(R.id.preview4).setVisibility(View.GONE);
        l_root.findViewById(R.id.divisorio4).setVisibility(View.GONE);
        l_root.findViewById(R.id.preview5).setVisibility(View.GONE);
        l_root.findViewById(R.id.divisorio5).setVisibility(View.GONE);

        TextView linkUtili =  (TextView) root.findViewById(R.id.linkutili);
        linkUtili.setGravity(Gravity.CENTER);
        linkUtili.setText(getResources().getString(R.string.linkUtili));

        TextView immaginiUtili = (TextView) root.findViewById(R.id.immaginiUtili);
        immaginiUtili.setGravity(Gravity.CENTER);
        immaginiUtili.setText(getResources().getString(R.string.immaginiUtili));

        TextView videoYoutubeLabel =  (TextView) root.findViewById(R.id.videoYoutubeLabel);
        videoYoutubeLabel.setGravity(Gravity.CENTER);
        videoYoutubeLabel.setText(getResources().getString(R.string.videoYoutubeLabel));
        videoYoutubeLabel.setPadding(0,0,0,10);


        ImageView share = (ImageView) root.findViewById(R.id.share);
        share.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_share));
        share.setMaxWidth(32);
        share.setMaxHeight(32);
        share.setVisibility(View.VISIBLE);
        share.setPadding(0, 0, 0, 10);

        // Shares the summary and info as plain text through the system share sheet. If no activity
        // can be started, the error is shown as a toast.
        share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String text = "Severe Event at: " + e.getSummary() + ". " + e.getInfo();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (Exception excp) {
                        excp.printStackTrace();
                        Toast.makeText(MapsActivity.this.getApplicationContext(), excp.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        // Events without URLs go straight to showing the dialog with no media.
        if (!e.getUrls().isEmpty()) {
            int preview_index = 0;
            int image_index = 0;
            for(int k=0;k<e.getUrls().size();k++) {
                String data = e.getUrls().get(k);
                // Declared inside the loop and never set to false, so each video link reaches the
                // video branch and reloads the same web view, leaving the last one shown.
                boolean firstVideoFound = true;
                // A picture is shown only while fewer than four are. A fifth picture URL falls
                // through to the checks below and, not being a video link, becomes a link preview
                // if a slot is left.
                if (Utils.isPicture(data) && (image_index < 4)) {

                    Log.d("MapsActivity","JPG: "+data);
                    arrImage[image_index].setVisibility(View.VISIBLE);
                    arrImage[image_index].setPadding(0,10,0,0);
                    // The URL is rewritten before loading, and the rewritten URL is also what a
                    // tap opens.
                    data = purgeLink(data);
                    // Picasso loads in the background, so each view shows its picture once the
                    // download finishes.
                    Picasso.with(this).load(data).into(arrImage[image_index]);
                    myTmpUrlImage = data;
                    // Copied to a final local so this listener keeps this picture's URL rather
                    // than a later one.
                    final String imageUrl = data;
                    arrImage[image_index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the picture in whatever app handles the URL. If none can,
                                // the error appears as a toast.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(imageUrl));
                                startActivity(i);
                            } catch (Exception excp) {
                                String s = "Error on open resource: "+excp.getLocalizedMessage();
                                excp.printStackTrace();
                                Toast toast = Toast.makeText(v.getContext(), s, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                    image_index++;
                } else if (data.contains(Utils.youtube) && (firstVideoFound)) {
                    // A video link whose id cannot be extracted is skipped entirely and does not
                    // become a preview.
                    String youtubeId = Utils.getYoutubeId(data);
                    if (youtubeId != null) {
                        WebView wv = (WebView) root.findViewById(R.id.youtube);
                        // JavaScript is needed for the player inside the embedded iframe.
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        String html = "<iframe src=\"http://www.youtube.com/embed/" + youtubeId + "\"frameborder=\"0\"></iframe>";
                        wv.loadData(html, "text/html", "utf-8");
                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                            }
                        });
                    }
                } else if ((preview_index>=0) && (preview_index<4)) {
                    // Link previews stop at four, slots 0 to 3, and later links are ignored. The
                    // slot index is copied to a final j for the callback.
                    final int j=preview_index;
                    arrLinkPreviewCallback[preview_index] = new LinkPreviewCallback() {

                        @Override
                        public void onPre() {

                        }

                        @Override
                        public void onPos(SourceContent sourceContent, boolean b) {

                            // onPos runs when the crawl for this slot finishes. j selects which
                            // hidden row to reveal and fill.
                            switch (j) {
                                case 0:

                                    l_root.findViewById(R.id.preview1).setVisibility(View.VISIBLE);
                                    l_root.findViewById(R.id.divisorio1).setVisibility(View.VISIBLE);

                                    ImageView imagePost1 = (ImageView) l_root.findViewById(R.id.image_post1);
                                    TextView titleTextView1 = (TextView) l_root.findViewById(R.id.title1);
                                    TextView urlTextView1 = (TextView) l_root.findViewById(R.id.url1);
                                    TextView descriptionTextView1 = (TextView) l_root.findViewById(R.id.description1);
                                    // The crawled URL is stored for the slot, so both the title
                                    // tap and the description tap open it.
                                    externalUrls[j] = sourceContent.getUrl();
                                    titleTextView1.setText(sourceContent.getTitle());
                                    titleTextView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });

                                    urlTextView1.setText(sourceContent.getCannonicalUrl());
                                    descriptionTextView1.setText(sourceContent.getDescription());
                                    descriptionTextView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });
                                    // Only the first image found is loaded. A page with no images
                                    // leaves the image view as laid out.
                                    if (sourceContent.getImages().size() > 0) {
                                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePost1);
                                    }
                                    break;
                                case 1: {

                                    l_root.findViewById(R.id.preview2).setVisibility(View.VISIBLE);
                                    l_root.findViewById(R.id.divisorio2).setVisibility(View.VISIBLE);

                                    ImageView imagePost2 = (ImageView) l_root.findViewById(R.id.image_post2);
                                    TextView titleTextView2 = (TextView) l_root.findViewById(R.id.title2);
                                    TextView urlTextView2 = (TextView) l_root.findViewById(R.id.url2);
                                    TextView descriptionTextView2 = (TextView) l_root.findViewById(R.id.description2);
                                    titleTextView2.setText(sourceContent.getTitle());
                                    externalUrls[j] = sourceContent.getUrl();
                                    titleTextView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });

                                    urlTextView2.setText(sourceContent.getCannonicalUrl());
                                    descriptionTextView2.setText(sourceContent.getDescription());
                                    descriptionTextView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });
                                    if (sourceContent.getImages().size() > 0) {
                                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePost2);
                                    }
                                    break;
                                }
                                case 2: {
                                    l_root.findViewById(R.id.preview3).setVisibility(View.VISIBLE);
                                    l_root.findViewById(R.id.divisorio3).setVisibility(View.VISIBLE);

                                    ImageView imagePost3 = (ImageView) l_root.findViewById(R.id.image_post3);
                                    TextView titleTextView3 = (TextView) l_root.findViewById(R.id.title3);
                                    TextView urlTextView3 = (TextView) l_root.findViewById(R.id.url3);
                                    TextView descriptionTextView3 = (TextView) l_root.findViewById(R.id.description3);
                                    titleTextView3.setText(sourceContent.getTitle());
                                    externalUrls[j] = sourceContent.getUrl();
                                    titleTextView3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });

                                    urlTextView3.setText(sourceContent.getCannonicalUrl());
                                    descriptionTextView3.setText(sourceContent.getDescription());
                                    descriptionTextView3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });
                                    if (sourceContent.getImages().size() > 0) {
                                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePost3);
                                    }
                                    break;
                                }
                                case 3: {
                                    l_root.findViewById(R.id.preview4).setVisibility(View.VISIBLE);
                                    l_root.findViewById(R.id.divisorio4).setVisibility(View.VISIBLE);

                                    ImageView imagePost4 = (ImageView) l_root.findViewById(R.id.image_post4);
                                    TextView titleTextView4 = (TextView) l_root.findViewById(R.id.title4);
                                    TextView urlTextView4 = (TextView) l_root.findViewById(R.id.url4);
                                    TextView descriptionTextView4 = (TextView) l_root.findViewById(R.id.description4);
                                    titleTextView4.setText(sourceContent.getTitle());
                                    externalUrls[j] = sourceContent.getUrl();
                                    titleTextView4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });

                                    urlTextView4.setText(sourceContent.getCannonicalUrl());
                                    descriptionTextView4.setText(sourceContent.getDescription());
                                    descriptionTextView4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });
                                    if (sourceContent.getImages().size() > 0) {
                                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePost4);
                                    }
                                    break;
                                }
                                case 4: {
                                    l_root.findViewById(R.id.preview5).setVisibility(View.VISIBLE);
                                    l_root.findViewById(R.id.divisorio5).setVisibility(View.VISIBLE);

                                    ImageView imagePost5 = (ImageView) l_root.findViewById(R.id.image_post5);
                                    TextView titleTextView5 = (TextView) l_root.findViewById(R.id.title5);
                                    TextView urlTextView5 = (TextView) l_root.findViewById(R.id.url5);
                                    TextView descriptionTextView5 = (TextView) l_root.findViewById(R.id.description5);
                                    titleTextView5.setText(sourceContent.getTitle());
                                    externalUrls[j] = sourceContent.getUrl();
                                    titleTextView5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });

                                    urlTextView5.setText(sourceContent.getCannonicalUrl());
                                    descriptionTextView5.setText(sourceContent.getDescription());
                                    descriptionTextView5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(externalUrls[j]));
                                            startActivity(i);
                                        }
                                    });
                                    if (sourceContent.getImages().size() > 0) {
                                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePost5);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }

                        }
                    };
                    // Starts the background crawl for this URL, whose callback fills the row
                    // later.
                    arrTextCrawler[preview_index].makePreview(arrLinkPreviewCallback[preview_index], data);
                    preview_index++;


                }

            }

        }
        // The dialog is shown at once, and pictures and previews keep filling it as their loads
        // finish.
        builder.setView(dialoglayout);
        builder.show();
    }

    /**
     * Rewrites plain-http links of one image host to https before they are loaded. All other URLs
     * come back unchanged.
     */
    String purgeLink(String data) {
        return data.replaceAll("http://pp.userapi.com","https://pp.userapi.com");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1 is handled, the one onMapReady sends. mMap is set by then because the
        // request is made from inside onMapReady.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                // Only a grant shows the my-location layer.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                }
                return;
            }
        }
    }


    // ***************************************************************************************
    // ***************************************************************************************

    String calculateEventId(ESWEvent e) {
        // The key is the latitude text followed by the longitude text: 45.5 and 9.2 give
        // "45.59.2". The marker overload below uses the same formula, so a marker finds its item
        // only when its position equals the item's exactly.
        return Double.toString(e.getLatitude()) + Double.toString(e.getLongitude());
    }
    /**
     * Marker form of the key. It has to stay in step with the event form above, or info-window
     * lookups fail.
     */
    String calculateEventId(Marker m) {
        return Double.toString(m.getPosition().latitude) +Double.toString(m.getPosition().longitude);
    }

    /**
     * Replaces everything on the map with the given weather events. Items are de-duplicated by
     * coordinate key, so of two events at the same point only the first is kept. The camera fits
     * all points with 80 pixels of padding, or centres on a single point at zoom 9. A toast gives
     * the count, and an empty list leaves the camera where it is.
     */
    public void reloadMap(ArrayList<ESWEvent> list) {

        setTitle(GetTitleLabel());
        int count = 0;
        // Removes the drawn markers and swaps in a new marker map, so info-window lookups only see
        // this list.
        mMap.clear();
        myMarkers = new HashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        mClusterManager.clearItems();
        for (ESWEvent curr : list) {
            // The event type becomes the item's internal title.
            curr.setInternalTitle(curr.getType());
            String m_key = calculateEventId(curr);
            if (!myMarkers.containsKey(m_key)) {
                mClusterManager.addItem(curr);
                myMarkers.put(m_key, curr);
                builder.include(curr.getPosition());
                count++;
            }
        }
        // The camera-idle listener re-clusters only when the zoom changes, so the new items are
        // clustered here.
        mClusterManager.cluster();

        if (count > 1) {
            // This bounds form needs the map view to have been laid out already.
            LatLngBounds bounds = builder.build();
            int padding = 80; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // Jumps to the fitted view, then runs the same update animated.
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        } else if (count == 1) {
            LatLngBounds bounds = builder.build();
            // Bounds around one point have no size, so the camera centres on that point at a fixed
            // zoom of 9 instead.
            int zoom=9;
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        }

        // Zero and non-zero counts use different message strings after the "N. " count.
        if (count == 0) {
            Toast toast = Toast.makeText(this, "N. " + count + " "+getResources().getString(R.string.TuttoBene),Toast.LENGTH_LONG);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, "N. " + count + " "+getResources().getString(R.string.NumeroEventi),Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Shows quakes by turning each one into an ESWEvent of type QUAKE that keeps the quake for the
     * detail dialog. Points with a coordinate of exactly 0 are dropped, and duplicates by
     * coordinate key keep the first. The camera fits any kept points, and the toast gives the
     * count with the same string even for zero.
     */
    public void reloadMapQuake(ArrayList<Quake> list) {

        setTitle(GetTitleLabel());
        int count = 0;
        mMap.clear();
        myMarkers = new HashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mClusterManager!=null) {
            mClusterManager.clearItems();
        }
        // Default-locale date pattern for marker titles: weekday, month, day and the time in
        // brackets.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d (HH:mm:ss)");
        for (Quake curr : list) {
            // A latitude or longitude of exactly 0 skips the quake, so it is neither drawn nor
            // counted.
            if ((curr.getLongitude()!=0) && (curr.getLatitude()!=0)) {
                ESWEvent tmp = new ESWEvent();
                tmp.setLongitude(curr.getLongitude());
                tmp.setLatitude(curr.getLatitude());
                tmp.setCountry(curr.getCountry());
                tmp.setCity(curr.getAddrees());
                tmp.setType(Utils.QUAKE);
                String DateToStr = format.format(curr.getDate());
                // The title is the formatted date, " - ", the magnitude label and the magnitude
                // with no space added. A magnitude of 4.2 ends in the label followed by 4.2.
                tmp.setInternalTitle(DateToStr + " - " + getResources().getString(R.string.Magnitudo) + curr.getMagnitude());
                tmp.setWarningLevel(Utils.QUAKE);
                tmp.setInfoLink(curr.getLink().toString());
                tmp.setMagnitude(curr.getMagnitude());
                // Keeping the quake lets onInfoWindowClick open createDetailQuake from the
                // marker's item.
                tmp.setQ(curr);
                String m_key = calculateEventId(tmp);
                if (!myMarkers.containsKey(m_key)) {
                    mClusterManager.addItem(tmp);
                    myMarkers.put(m_key, tmp);
                    builder.include(tmp.getPosition());
                    count++;
                }
            }
        }
        mClusterManager.cluster();

        // One point is enough to fit bounds here, unlike reloadMap, which uses a fixed zoom for a
        // single point.
        if (count > 0) {
            LatLngBounds bounds = builder.build();
            int padding = 80; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        }

        Toast toast = Toast.makeText(this, "N. " + count + " "+getResources().getString(R.string.NumeroTerremotiZero),Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Shows alerts as WRN items whose warning level comes from the alert, and stores each alert in
     * myHtmlMap for the info window. Alerts with a coordinate of exactly 0 are skipped. There is
     * no duplicate check, so every kept alert is drawn and counted. myMarkers is left as it was.
     */
    public void reloadMap2(ArrayList<Alert> alerts) {

        setTitle(GetTitleLabel());
        int count = 0;
        mMap.clear();
        // Quietly resets the country spinner to position 0. A spinner reports no change when the
        // same item is picked again, so this lets the same country be chosen next time, and
        // position 0 starts no fetch.
        spinner.setSelection(0,false);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mClusterManager!=null) {
            mClusterManager.clearItems();
        }
        for (Alert curr : alerts) {
            ESWEvent tmp = new ESWEvent();
            if ((curr.getLongitude()!=0) && (curr.getLatitude()!=0)) {
                tmp.setLongitude(curr.getLongitude());
                tmp.setLatitude(curr.getLatitude());
                tmp.setCountry(curr.getCountry());
                tmp.setCity(curr.getAddress());
                tmp.setType(Utils.WRN);
                tmp.setInternalTitle(Utils.WRN);
                tmp.setWarningLevel(curr.getLevel());
                mClusterManager.addItem(tmp);
                // The key must equal the snippet the marker shows, because onInfoWindowClick looks
                // alerts up by marker snippet.
                myHtmlMap.put(Utils.generateSnippet(curr.getCountry(), curr.getAddress()), curr);
                builder.include(tmp.getPosition());
                count++;
            }
        }
        mClusterManager.cluster();

        if (count > 0) {
            LatLngBounds bounds = builder.build();
            int padding = 80; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        }

        // The empty case uses a fixed English message rather than a string resource.
        if (count == 0) {
            Toast toast = Toast.makeText(this, " No Alert found for today or tomorrow", Toast.LENGTH_LONG);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, "N. " + count + " " + getResources().getString(R.string.NumeroAlerts), Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Picks an icon by substring of the event type, checked in order, and the first hit wins; the
     * match is case-sensitive. A type containing both "rain" and "hail" gets the rain icon, and
     * "ligh" matches lightning. A type containing none of the listed words returns null.
     */
    private Bitmap calculateBmp(ESWEvent e){
        Bitmap bmp = null;
        if (e.getType().contains("wind")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_severewind);
        }
        else if (e.getType().contains("tornado")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tornado);
        }
        else if (e.getType().contains("rain")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heavyrain);
        }
        else if (e.getType().contains("avalanche")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avalanches);
        }
        else if (e.getType().contains("snowfall")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_snowfall);
        }
        else if (e.getType().contains("hail")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_largehail);
        }
        else if (e.getType().contains("ligh")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lightning);
        }
        else if (e.getType().contains("cloud")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_funnelcloud);
        }
        else if (e.getType().contains("gustnado")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gustnado);
        }
        else if (e.getType().contains("devil")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dustdevil);
        }
        else if (e.getType().contains("ice")) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ice);
        }
        return bmp;
    }
    @Override
    public boolean onMarkerClick(final Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The alert check comes first, since alerts are not stored in myMarkers.
        if (marker.getTitle().contains(Utils.WRN)) {
            Alert a = myHtmlMap.get(marker.getSnippet());
            if (a!=null) {
                createDetailalertTab2(a);
            } else {
                Toast.makeText(this, "OOPS ... No Info Available!", Toast.LENGTH_LONG).show();
            }
        }
        else if (marker.getSnippet().contains(getResources().getString(R.string.Magnitudo))) {
            // Found by the same coordinate key reloadMapQuake used, so the marker must sit exactly
            // on the item's position.
            ESWEvent e = myMarkers.get(calculateEventId(marker));
            if (e != null) {
                createDetailQuake(e.getQ());
            } else {
                Toast.makeText(this, "OOPS ... No Info Available!", Toast.LENGTH_LONG).show();
            }
        } else {
            ESWEvent e = myMarkers.get(calculateEventId(marker));
            if (e != null) {
                createDetailTab(e);
            } else {
                Toast.makeText(this, "OOPS ... No Info Available!", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Shows one alert's HTML in a web view, headed by its address and country. The dialog is built
     * and shown only from onPageFinished, so it appears after the page has loaded.
     */
    private void createDetailalertTab2(final Alert alert) {
        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.alert_detail_layout, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (Utils.adEnabled) {
            adView = new AppLovinAdView(AppLovinAdSize.BANNER,MapsActivity.this);
            rootView = (ViewGroup) dialoglayout.findViewById(R.id.nativeStandard);

            rootView.addView(adView);
            rootView.setPadding(0,20,0,20);
            adView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, AppLovinAdSize.BANNER.getHeight())));

            adView.loadNextAd();
        }

        WebView wv= (WebView)dialoglayout.findViewById(R.id.webView1);
        String html= "<h3>"+alert.getAddress()+", "+alert.getCountry()+"</h3>"+alert.getHtml();
        // Regular-expression replace that turns each plain lowercase label into a bold one; the
        // match is case-sensitive.
        html= html.replaceAll("english:","<b> English:</b>");
        wv.loadData(html,"text/html", "utf-8");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is built here rather than up front, so it does not appear before its
                // content has loaded.
                builder.setView(dialoglayout);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The window size is set after show, because show lays the window out to wrap its
                // content. The dialog opens at 600 by 600 pixels.
                alertDialog.getWindow().setLayout(600, 600);
            }
        });
    }

    /**
     * Shows a quake's place, date, depth and magnitude with a preview card for its link. The card
     * title and both taps always use the quake's own address and link. Only the canonical URL, the
     * description and the image come from the crawled page, with a fixed drawable when the page
     * has no image.
     */
    private void createDetailQuake(final Quake q) {
        LayoutInflater inflater = this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.quake_detail_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (Utils.adEnabled) {
            adView = new AppLovinAdView(AppLovinAdSize.BANNER,MapsActivity.this);

            rootView = (ViewGroup) dialoglayout.findViewById(R.id.banner3);
            rootView.addView(adView);
            rootView.setPadding(0,0,0,20);
            adView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, AppLovinAdSize.BANNER.getHeight())));

            adView.loadNextAd();
        }

        // Stored in the shared field that the preview callback reads.
        l_root =  (LinearLayout) dialoglayout.findViewById(R.id.root);
        l_root.setGravity(Gravity.CENTER);
        l_root.setPadding(0,10,0,10);

        TextView summary =  (TextView) l_root.findViewById(R.id.quake_summary);
        summary.setGravity(Gravity.CENTER);
        summary.setText(q.getAddrees());
        summary.setTextIsSelectable(true);
        summary.setSingleLine(false);

        TextView date =  (TextView) l_root.findViewById(R.id.DateSummary);
        date.setGravity(Gravity.CENTER);
        // Date.toString gives a fixed English-style format, unlike the localized dates in the map
        // titles.
        date.setText(q.getDate().toString());
        date.setTextIsSelectable(true);
        date.setPadding(0,20,0,0);
        date.setSingleLine(false);

        TextView depth =  (TextView) l_root.findViewById(R.id.DepthV);
        depth.setGravity(Gravity.CENTER);
        depth.setText(q.getDepth());
        depth.setPadding(0,0,10,0);
        depth.setTextIsSelectable(true);
        depth.setSingleLine(false);

        TextView magnitudo =  (TextView) l_root.findViewById(R.id.MagnitudoV);
        magnitudo.setGravity(Gravity.CENTER);
        magnitudo.setText(q.getMagnitude().toString());
        magnitudo.setTextIsSelectable(true);
        magnitudo.setPadding(0,0,10,0);
        magnitudo.setSingleLine(false);

        TextCrawler textCrawlerQ = new TextCrawler();

        LinkPreviewCallback linkPreviewCallback = new LinkPreviewCallback() {
            @Override
            public void onPre() {
            }
            @Override
            public void onPos(SourceContent sourceContent, boolean b) {

                    ImageView imagePostQ =
                            (ImageView) l_root.findViewById(R.id.image_postQ);
                    TextView titleTextViewQ =
                            (TextView) l_root.findViewById(R.id.titleQ);
                    TextView urlTextViewQ =
                            (TextView) l_root.findViewById(R.id.urlQ);
                    TextView descriptionTextViewQ =
                            (TextView) l_root.findViewById(R.id.descriptionQ);
                    // The title is built from the quake, not from the crawled page, so it shows
                    // even when the page has no title.
                    titleTextViewQ.setText(getResources().getString(R.string.Eartquake)+": "+q.getAddrees());
                    titleTextViewQ.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(q.getLink().toString()));
                            startActivity(i);

                        }
                    });

                    urlTextViewQ.setText(sourceContent.getCannonicalUrl());
                    descriptionTextViewQ.setText(sourceContent.getDescription());
                    descriptionTextViewQ.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(q.getLink().toString()));
                            startActivity(i);
                        }
                    });
                    // Without a page image, a bundled drawable fills the card instead.
                    if (sourceContent.getImages().size()>0) {
                        Log.d("onPos","image url : "+sourceContent.getImages().get(0));
                        Picasso.with(MapsActivity.this.getApplicationContext()).load(sourceContent.getImages().get(0)).into(imagePostQ);
                    } else {
                        Picasso.with(MapsActivity.this.getApplicationContext())
                               .load(R.drawable.ic_emsc)
                               .into(imagePostQ);
                    }

            }
        };

        // Crawls the quake's link in the background. The callback fills the card after the dialog
        // is already shown.
        textCrawlerQ.makePreview(linkPreviewCallback, q.getLink().toString());

        builder.setView(dialoglayout);
        builder.show();
    }
    @Override
    public void onInfoWindowLongClick(Marker marker) {
        onInfoWindowClick(marker);
    }

    public void showInfosDialog(String message) {

        // Shows the message in an InfoDialog fragment under the tag showInfosDialog.
        InfoDialog infos = new InfoDialog();
        infos.setMessage(message);
        infos.show(getSupportFragmentManager(),"showInfosDialog");
    }


    /**
     * These accessors expose the stored query state, so code given this activity can read or
     * change it.
     */
    public int  getMyHours() {
        return myHours;
    }

    public void setMyHours(int myHours) {
        this.myHours = myHours;
    }

    public ESWDFilter getESWDFilter() {
        return m_filter;
    }

    public void setESWDFilter(ESWDFilter m_filter) {
        this.m_filter = m_filter;
    }

    public int getCurrentSamplig() {
        return currentSamplig;
    }

    public void setCurrentSamplig(int currentSamplig) {
        this.currentSamplig = currentSamplig;
    }

    /**
     * Returns the spinner position minus two: -2 for the first entry, -1 for the second, and so
     * on.
     */
    public int getCountriesPosition() {
        return CountriesPosition;
    }

    public void setCountriesPosition(int countriesPosition) {
        CountriesPosition = countriesPosition;
    }

    public ArrayAdapter<CharSequence> getAdapterEvents() {
        return adapterEvents;
    }

    public void setAdapterEvents(ArrayAdapter<CharSequence> adapterEvents) {
        this.adapterEvents = adapterEvents;
    }

    public ArrayAdapter<CharSequence> getAdapterTime() {
        return adapterTime;
    }

    public void setAdapterTime(ArrayAdapter<CharSequence> adapterTime) {
        this.adapterTime = adapterTime;
    }

    public int getAdapterEventsPosition() {
        return adapterEventsPosition;
    }

    public void setAdapterEventsPosition(int adapterEventsPosition) {
        this.adapterEventsPosition = adapterEventsPosition;
    }

    public int getAdapterTimePosition() {
        return adapterTimePosition;
    }

    public void setAdapterTimePosition(int adapterTimePosition) {
        this.adapterTimePosition = adapterTimePosition;
    }

    public int getAdapterMediaPosition() {
        return adapterMediaPosition;
    }

    public void setAdapterMediaPosition(int adapterMediaPosition) {
        this.adapterMediaPosition = adapterMediaPosition;
    }

    public String getTmpLink() {
        return tmpLink;
    }

    public void setTmpLink(String tmpLink) {
        this.tmpLink = tmpLink;
    }

    /**
     * Returns the threshold set by the last quake choice, or 0.0 before any.
     */
    public Double getMagnitudo() {
        return magnitudo;
    }

    public void setMagnitudo(Double magnitudo) {
        this.magnitudo = magnitudo;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
