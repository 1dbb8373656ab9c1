/*
 * Replays a recorded track of locations through a test provider registered with the Android
 * LocationManager. startMockProvider registers and enables the provider, then starts a loader that
 * reads comma-separated points from the URL or URI stored in shared preferences. When loading
 * finishes, the list is stored in the shared data field, and a dispatcher starts if the provider
 * is still registered. The dispatcher runs on the Handler made in the constructor: it publishes
 * one point, then posts itself again so the recorded spacing between points is kept.
 * stopMockProvider removes the provider and stops any dispatcher, so a later start loads the track
 * again and replays it from its first point.
 */
package com.velvadex.android.sensor.gps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * A provider that will inject mock GPS data into an Android
 * LocationManager.
 */
public class MockLocationProvider {
    /**
     * Name used to register, enable, publish to and remove the test provider, and to tag every
     * Location the loader builds, so all of these must agree.
     */
    public static String MOCK_LOCATION_PROVIDER = "mockGps";

    /**
     * Key in the "MMFPreferences" file whose value is the http(s) URL or Android URI that the
     * track is read from.
     */
    public static final String MOCK_GPS_URL_KEY = "mockGpsUrl";

    public static final int CONNECTION_TIMEOUT = 30000;

    /**
     * Dispatcher now replaying; null before the first load finishes and after a stop.
     */
    private MockLocationDispatch mockLocationDispatch = null;

    /**
     * Keeps startThread from starting a second dispatcher while one is replaying; it is cleared
     * when replay reaches the last point, and by stopMockProvider.
     */
    private boolean mockLocationRunning = false;

    private LocationManager locationManager;
    private Context context;
    /**
     * Bound to the looper of the thread that runs the constructor, and every dispatch step runs
     * there; new Handler() throws on a thread without a Looper.
     */
    private Handler uiHandler;

    /**
     * Loaded points in file order, replaced as a whole by each finished load; the dispatcher
     * rewrites each point's time as it takes it.
     */
    private List<Location> data;

    /**
     * Creates a new MockLocationProvider.
     *
     * @param context A reference to a Context.
     */
    public MockLocationProvider (Context context) {
        this.context = context;

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.uiHandler = new Handler();
    }

    /**
     * Checks if the provided context allows mock locations.
     *
     * @param context The Android Context.
     * @return A boolean indicating if test locations are allowed.
     */
    public static boolean allowsMockLocations (Context context) {
        PackageManager pm = context.getPackageManager();
        // A null setting does not equal "0", so a missing value counts as enabled; only "0" (any
        // case) disables.
        boolean mockLocationsEnabled = !"0".equalsIgnoreCase(Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ALLOW_MOCK_LOCATION));
        // Both the system setting and the mock-location permission granted to this package are
        // required.
        boolean mockLocationsAllowed =
            pm.checkPermission("android.permission.ACCESS_MOCK_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        return (mockLocationsEnabled && mockLocationsAllowed);
    }

    /**
     * The provider is added only when absent, so a repeated start does not register it twice;
     * enabling and loading happen on every call.
     */
    protected void startMockProvider () {
        MmfLogger.debug("MockLocationProvider startMockProvider");
        List<String> providers = locationManager.getAllProviders();
        if (!providers.contains(MOCK_LOCATION_PROVIDER)) {
            // Create the mock provider.
            locationManager.addTestProvider(
                MOCK_LOCATION_PROVIDER,
                false, // Requires network
                false, // Requires satellite
                false, // Requires cell
                false, // Has monetary cost
                true,  // Supports altitude
                true,  // Supports speed
                true,  // Supports bearing
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE); // Power requirement, accuracy
        }

        locationManager.setTestProviderEnabled(MOCK_LOCATION_PROVIDER, true);

        SharedPreferences preferences = context.getSharedPreferences("MMFPreferences", Context.MODE_PRIVATE);
        // With no stored URL this is null, and the loader then keeps whatever list was already
        // loaded.
        String dataUrl = preferences.getString(MOCK_GPS_URL_KEY, null);

        // Replay is not started here but from the loader's onPostExecute.
        MyMockGpsLoader dataLoader = new MyMockGpsLoader(context, dataUrl);
        dataLoader.execute();
    }

    /**
     * Clears the provider's enabled flag, location and status, then removes it if registered; once
     * it is removed, a load that finishes later does not start replay.
     */
    protected void stopMockProvider () {
        MmfLogger.debug("MockLocationProvider stopMockProvider");
        if (locationManager != null) {
            locationManager.clearTestProviderEnabled(MOCK_LOCATION_PROVIDER);
            locationManager.clearTestProviderLocation(MOCK_LOCATION_PROVIDER);
            locationManager.clearTestProviderStatus(MOCK_LOCATION_PROVIDER);

            if (locationManager.getAllProviders().contains(MOCK_LOCATION_PROVIDER)) {
                locationManager.removeTestProvider(MOCK_LOCATION_PROVIDER);
            }
        }

        // stop sets the dispatcher's flag and drops its queued callback, so a step already posted
        // does nothing.
        if (mockLocationDispatch != null) {
            mockLocationDispatch.stop();
            mockLocationDispatch = null;
        }
        // A later start begins a new dispatcher.
        mockLocationRunning = false;
    }

    /**
     * Starts replay only when points are loaded and no dispatcher is running; a null list is only
     * logged.
     */
    private void startThread() {
        if (data != null) {
            if (!mockLocationRunning) {
                mockLocationRunning = true;
                mockLocationDispatch = new MockLocationDispatch();
                mockLocationDispatch.begin();
            }
        }
        else {
            MmfLogger.debug("MOCK DATA IS NULL");
        }
    }

    /**
     * Walks data from index 0 and holds the point to publish next in currentLocation; each step
     * publishes it, takes the next point and posts itself again with a delay.
     */
    private class MockLocationDispatch implements Runnable {

        /**
         * Index of the next point to take; after updateLocation it is one past the point in
         * currentLocation.
         */
        private int lineIndex = 0;
        private Location currentLocation = null;
        /**
         * Recorded, unshifted time of the last point taken; 0 marks that no point has been taken
         * yet.
         */
        private long currentOriginalTime = 0;
        private boolean stopped = false;

        public MockLocationDispatch() {

        }

        /**
         * The first point is published at once, without a delay; an empty list publishes nothing.
         */
        public void begin() {
            if (lineIndex < data.size()) {
                updateLocation();
                dispatchCurrentLocation();
            }
        }

        public void stop() {
            stopped = true;
            uiHandler.removeCallbacks(this);
        }

        public void dispatchCurrentLocation() {

            // Publish the currentLocation.
            if (!stopped) {


                MmfLogger.debug("MOCK LOCATION PROVIDED: " + lineIndex + " of " + data.size());
                // The elapsed-realtime stamp is set at publish time; the LocationManager rejects
                // test locations that lack it.
                currentLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                locationManager.setTestProviderLocation(MOCK_LOCATION_PROVIDER, currentLocation);

                // The status service may not exist; its update is then skipped.
                GpsStatusService gpsStatusService = GpsStatusService.getInstance();
                if (gpsStatusService != null) {
                    gpsStatusService.updateMockStatus(currentLocation);
                }

                // Advance to the next location and controls loop execution.
                if (lineIndex < data.size()) {
                    updateLocation();
                    // updateLocation set the next point's time to now plus its recorded gap, so
                    // this delay is about that gap. For points recorded at 1000 and 6000 ms the
                    // next step runs about 5000 ms later; a negative gap is clamped to 0 and runs
                    // at once.
                    long delay = currentLocation.getTime() - System.currentTimeMillis();
                    if (delay < 0) {
                        delay = 0;
                    }

                    // Schedule the next dispatch interval.
                    uiHandler.postDelayed(this, delay);
                }
                else {
                    // flag that this is done
                    mockLocationRunning = false;
                }
            }

        } // end dispatchCurrentLocation

        /**
         * Advances to the next mock location, shifting its time so that the
         * original spacing between points is kept relative to the current clock.
         */
        private void updateLocation() {
            // Example: recorded times 1000 and 3000. The first point gets the current time T; the
            // second, taken at time T2, gets T2 + 2000.
            Location loc = data.get(lineIndex++);

            // Update the time on the mock data to use now.

            long nextOriginalTime = loc.getTime();
            if (currentOriginalTime != 0) {
                long deltaOriginalTime = nextOriginalTime - currentOriginalTime;

                // Set the time at the currentTime + delta
                long setTime = System.currentTimeMillis() + deltaOriginalTime;
                loc.setTime(setTime);
            }


            else {
                // if this is the first time around, setup the start
                loc.setTime(System.currentTimeMillis());
            }

            // update the data
            currentLocation = loc;
            // The recorded time is kept, not the shifted one, so every gap is measured between the
            // original timestamps.
            currentOriginalTime = nextOriginalTime;

        }

        /**
         * Entry point for each step the Handler posts.
         */
        public void run() {
            dispatchCurrentLocation();
        }

    }

    /**
     * Reads the track named by dataUrl into a list of Location objects, which onPostExecute stores
     * as data.
     */
    private class MyMockGpsLoader extends Request<Void, Void, List<Location>> {

        /**
         * Captured at construction and used to open any URI that does not start with "http".
         */
        private ContentResolver cr;
        private String dataUrl;

        public MyMockGpsLoader(Context context, String dataUrl) {
            this.cr = context.getContentResolver();
            this.dataUrl = dataUrl;
        }

        @Override
        protected List<Location> onExecute(Void... params) {
            // Points parsed before a failure stay in this list, so a bad line yields a partial
            // track.
            List<Location> result = new ArrayList<Location>();

            boolean openedHttps = false;
            InputStream is = null;
            URL url = null;
            URLConnection conn = null;

            try {

                // Returns the list already loaded, or null if there is none, so onPostExecute
                // leaves data unchanged.
                if (dataUrl == null) {
                    MmfLogger.error("Mock GPS URL is empty, aborting data mock data load.");
                    return data;
                }

                MmfLogger.info("Importing mock data from URI " + dataUrl);

                // Strings starting with "http", https included, are opened through java.net; any
                // other string is parsed as an Android Uri and opened through the ContentResolver.
                if (dataUrl.startsWith("http")) {

                    url = new URL(dataUrl);
                    conn = url.openConnection();

                    is = conn.getInputStream();

                }
                else {
                    Uri dataUri = Uri.parse(dataUrl);
                    is = cr.openInputStream(dataUri);
                }

                // read from the stream here
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // An empty stream gives null here; the next line then throws, and an empty list is
                // returned.
                String line = br.readLine();

                // Default column order: longitude, latitude, accuracy, time.
                int longIndex = 0;
                int latIndex = 1;
                int accuracyIndex = 2;
                int timeIndex = 3;

                // if this is a Android formatted data set
                if (line.startsWith("#Android")){
                    // A first line starting "#Android" is a header that selects latitude,
                    // longitude, time, accuracy order and is skipped. For example,
                    // "51.5,-0.12,1000,5" then gives latitude 51.5, longitude -0.12, time 1000 and
                    // accuracy 5.
                    latIndex = 0;
                    longIndex = 1;
                    timeIndex = 2;
                    accuracyIndex = 3;

                    // advance to next line
                    line = br.readLine();
                }

                while (line != null) {
                    // Each line needs at least four fields, and extra fields are ignored; a short
                    // or non-numeric line throws and ends reading, keeping the earlier points.
                    String[] parts = line.split(",");

                    Double longitude = Double.valueOf(parts[longIndex].trim());
                    Double latitude = Double.valueOf(parts[latIndex].trim());
                    float accuracy = Float.valueOf(parts[accuracyIndex].trim());
                    // Only the differences between these times matter, because replay rewrites
                    // each time relative to the clock.
                    long time = Long.valueOf(parts[timeIndex].trim());

                    Location loc = new Location(MOCK_LOCATION_PROVIDER);

                    loc.setLatitude(latitude);
                    loc.setLongitude(longitude);
                    loc.setAccuracy(accuracy);
                    loc.setTime(time);

                    result.add(loc);

                    line = br.readLine();
                }

            }
            catch (Exception ex) {
                // Any failure is logged and not rethrown, so whatever was parsed is still
                // returned.
                MmfLogger.error("Exception during Mock GPS URL load.", ex);

            }
            finally {
                // The stream is closed on every path, and errors from close are ignored.
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException ioex) {

                    }
                }

                if (openedHttps && conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Location> result) {
            // Replaces data even with an empty or partial list, then tries to start replay, unless
            // a stop removed the test provider while the points were loading.
            data = result;
            if (locationManager.getAllProviders().contains(MOCK_LOCATION_PROVIDER))
                startThread();


        }

    }
}
