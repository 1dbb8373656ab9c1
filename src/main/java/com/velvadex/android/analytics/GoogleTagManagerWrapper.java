package com.velvadex.android.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velvadex.android.R;
import com.velvadex.android.common.AnalyticsCache;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.ExecutorTask;
import com.ua.oss.org.codehaus.jackson.map.util.Iso8601DateFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps Google Tag Manager. It loads a container, registers macro and tag callbacks on it, and
 * pushes events to the data layer from one background thread, so pushes keep their call order.
 */
@Singleton
public class GoogleTagManagerWrapper {
    private static final String TAG = "GoogleTagManagerWrapper";

    /**
     * Set only once a container is available and null until then, so getString returns null before
     * loading completes.
     */
    private ContainerHolder containerHolder;



    /**
     * At most one refresh task is kept, and a newly available container cancels the pending one.
     */
    private RefreshContainerTask refreshContainerTask;

    /**
     * Static, so the flag passed to initializeContainer applies to every instance and also chooses
     * the bundled default container.
     */
    private static boolean DEBUG = false;
    private static boolean VERBOSE_LOGGING = true;
    // Container key that enables a container refresh when set to "true".
    private static final String ENABLE_REFRESH = "refresh";
    // Container key that enables screen name replacement when set to "true".
    private static final String ENABLE_REPLACE = "replacement";
    // Result code of an available Google Play Services.
    private static final int AVAILABLE = 0;

    /**
     * A single thread runs every data layer push in submission order, which keeps a transaction
     * push ahead of the push that clears it.
     */
    private Executor executorService = Executors.newSingleThreadExecutor();

    @Inject
    @ForApplication
    Context context;

    @Inject
    AnalyticsCache analyticsCache;

    // Whether screen names are replaced with values from the container.
    private boolean replace = false;

    // Range of the random suffix of transaction ids
    private static int minRandomNumber = 1000000;
    /**
     * Inclusive bounds. Both have seven digits, so the random suffix is always seven digits long.
     */
    private static int maxRandomNumber = 9999999;

    /**
     * Set by initializeContainer and empty until then.
     */
    private String uaNumber = "";

    @Inject
    public GoogleTagManagerWrapper () {

    }

    /**
     * Runs each time the holder reports a container, including after refreshes.
     */
    private class MyContainerAvailableListener implements ContainerHolder.ContainerAvailableListener {
        private Map<String, Container.FunctionCallTagCallback> customFunctionCallTagCallbacks;

        public MyContainerAvailableListener(Map<String, Container.FunctionCallTagCallback> customFunctionCallTagCallbacks) {
            this.customFunctionCallTagCallbacks = customFunctionCallTagCallbacks;
        }

        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // Register callbacks once the container is available.
            Container container = containerHolder.getContainer();
            // A released container reports null. Ask for a refresh and wait for the next callback
            // instead of registering on it.
            if (container == null) {
                MmfLogger.debug(TAG + " container is null and has been released, trying a refresh.");
                containerHolder.refresh();
            } else {
                MmfLogger.debug(TAG + " onContainerAvailable containerId=" + container.getContainerId() + " version="+containerVersion);

                // Custom callbacks are optional, and a null map registers only the built-in
                // macros.
                if (customFunctionCallTagCallbacks != null) {
                    for( Map.Entry<String, Container.FunctionCallTagCallback> callbackEntry : customFunctionCallTagCallbacks.entrySet()) {
                        container.registerFunctionCallTagCallback(callbackEntry.getKey(), callbackEntry.getValue());
                    }
                }
                // One handler serves all three macros and dispatches on the macro name.
                CustomMacroHandler macros = new CustomMacroHandler();
                container.registerFunctionCallMacroCallback("verb",macros);
                container.registerFunctionCallMacroCallback("noun", macros);
                container.registerFunctionCallMacroCallback("timestamp", macros);

                // Publish the holder before starting the refresh task, which reads it.
                GoogleTagManagerWrapper.this.containerHolder = containerHolder;
                if (refreshContainerTask != null) {
                    // Only allow a single refresh at a time.
                    refreshContainerTask.cancel();
                    refreshContainerTask = null;
                }

                // Refresh in the background, and update the replacement flag only after the
                // refresh finishes.
                refreshContainerTask = new RefreshContainerTask();
                refreshContainerTask.execute();
            }
        }
    }

    /**
     * Refreshes the container in the background, then updates the replacement flag.
     */
    private class RefreshContainerTask extends ExecutorTask<Void, Void, Void> {

        @Override
        protected Void onExecute(Void... params) {
            refreshContainer();
            return null;
        }

        @Override
        protected void onPostExecute(final Void args) {
            enableReplacement();
        }

        @Override
        protected void onFinally() {
            // Clears the shared slot so the next available container starts a fresh task.
            refreshContainerTask = null;
        }

    }

    /**
     * Function call macro handler for the "noun", "verb" and "timestamp" macros.
     */
    private static class CustomMacroHandler implements Container.FunctionCallMacroCallback {

        /**
         * Returned for unknown macros and for missing or empty results, so a macro never yields
         * null.
         */
        private static final String NOTFOUND = "";

        private static final int NOUN = 0;
        private static final int VERB = 1;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {

            String rtnVal = NOTFOUND;

            // Which Function is called.
            if(name.equals("noun")) {
                String word = (String) parameters.get("noun");
                if (word != null && !word.isEmpty()) {
                    String noun = getNoun(word);
                    if (noun != null && !noun.isEmpty()) {
                        rtnVal = noun;
                    }
                }
            } else if(name.equals("verb")) {

                String word = (String) parameters.get("verb");
                if (word != null && !word.isEmpty()) {
                    String verb = getVerbPhrase(word);
                    if (verb != null && !verb.isEmpty()) {
                        rtnVal = verb;
                    }
                }
            } else if(name.equals("timestamp")) {
                rtnVal = getTimeStamp();
            } else {
                MmfLogger.warn(TAG + " unknown macro. " + name);
            }

            return rtnVal;
        }

        /**
         * Expects a string with the first word being the word you want to return.
         * Nouns in the Cloud config are the first word followed by a hyphen.
         * It is up to the developer to upload the proper string.
         *
         * @param word which includes the noun as the first word with a hyphen in the name.
         * @return the noun
         */
        private String getNoun(String word) {
            // For "run-start-now" the noun is "run". A leading hyphen leaves words[0] empty and
            // gives "". An input of only hyphens splits to an empty array, which the length check
            // covers.
            String[] words = word.split("-");
            String noun = "";
            if(  words.length >= 1
                    && words[0] != null
                    && !words[0].isEmpty()) {
                noun = words[0];
            }
            return noun;
        }

        /**
         * Return the phrase for verb.
         * It is up to the developer to upload the exact parameter string.
         *
         * @param word which includes the noun as the first word with a hyphen in the name.
         * @return the words after the noun, separated by spaces
         */
        private String getVerbPhrase(String word) {
            // For "run-start-now" the phrase is "start now". A string with no hyphen yields "".
            String[] words = word.split("-");
            String verbPhrase = "";
            // Skip the noun, if it exists.
            for (int i=1; i<words.length; i++) {
                // The first word gets no leading space.
                if (i == 1) {
                    verbPhrase = words[1];
                } else {
                    verbPhrase = verbPhrase +" "+ words[i]; // Compose phrases.
                }
            }
            return verbPhrase;
        }

        /**
         * Convenience Method formats in ISO8601.
         *
         * @return time in ISO8601.
         */
        private String getTimeStamp() {
            // Formatted at call time, so each evaluation yields the current time.
            return Iso8601DateFormat.format(new Date());
        }

    }

    //======================================================================================
    /**
     * Pushes a map to the data layer and records the result in the analytics cache.
     */
    private class MapPush implements Runnable {

        /**
         * The result is cached only when key and label are both non-empty. The clearing push
         * passes null for both and so is never cached.
         */
        private final String key;
        private final String label;
        private final Map<String, Object> map;

        private MapPush(String key, String label, Map<String, Object> map) {
            this.key = key;
            this.label = label;
            this.map = map;
        }

        @Override
        public void run() {
            // Runs on the executor thread, so the data layer is fetched at push time.
            DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
            try {
                dataLayer.push(map);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(label)) {
                    analyticsCache.success(key, label, map);
                }
            } catch (Exception e) {
                // Any push failure is reported and recorded as a cache failure rather than
                // propagating out of the executor thread.
                MmfLogger.reportError("Caught exception with GTM push.", e);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(label)) {
                    analyticsCache.failure(key, label, map);
                }
            }
        }
    }

    //======================================================================================
    public void push(Map<String, Object> map) {
        if (DEBUG) {
            MmfLogger.debug(TAG + " DataLayer push: " + map.toString());
        }
        // The label stays null if "category" is absent or not a String. The push still happens but
        // is not cached.
        String label = null;
        try {
            label = (String) map.get("category");
        } catch (Exception e) {
            MmfLogger.error(TAG + " unable to cast category from parameters!", e);
        }
        executorService.execute(new MapPush("event", label, map));
    }

    /**
     * Returns the "&cid" value of a new tracker for the stored UA number. Before
     * initializeContainer runs, that number is empty.
     */
    public String getClientId(Context context) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = googleAnalytics.newTracker(uaNumber);

        return tracker != null ? tracker.get("&cid") : null;
    }

    public void exception(String message, boolean fatal) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // Sent as the strings "True" or "False" rather than as a boolean.
        String fatalStr = fatal ? "True" : "False";

        Map<String, Object> map = DataLayer.mapOf(
                // Datalayer required elements.
                "event", "exception",
                "message", message,
                "fatal", fatalStr);
        executorService.execute(new MapPush("event", "exception", map));
    }

    /**
     * Returns the container's string value for the given key, or null if the key is empty
     * or no container has been loaded yet.
     */
    public String getString(String key) {
        if (key != null && !key.isEmpty()) {
            return containerHolder == null ? null : containerHolder.getContainer().getString(key);
        } else {
            return null;
        }
    }

    /**
     * Pushes a screen event; the screen name is replaced with the container's value for it
     * when replacement is enabled.
     */
    public void screen(String screenName, String activity) {
        if (screenName == null || screenName.isEmpty()) {
            return;
        }

        // Only true after enableReplacement ran on a loaded holder, so containerHolder is set
        // here.
        if(replace) {
            String replacement = containerHolder.getContainer().getString(screenName);
            // A missing or empty container value keeps the original name.
            if (!TextUtils.isEmpty(replacement)) {
                screenName = replacement;
            }
        }

        if (DEBUG) {
            MmfLogger.debug(TAG + " DataLayer push: " + "{"+
                    "event=screen" + " " +
                    "screen-name=" + screenName + " " +
                    "activity=" + activity +
                    "}");
        }
        Map<String, Object> map = DataLayer.mapOf(
                // Datalayer required elements.
                "event", "screen",

                "screen-name", screenName,
                "activity", activity);
        // Cached under "view", labelled with the final screen name, which may be the replaced one.
        executorService.execute(new MapPush("view", screenName, map));

    }

    /**
     *
     * @param transactionTitle: Name / title/description of the transaction, also sent as the transaction type
     * @param transactionSKU: A SKU or similar unique identifier for the product
     * @param quantity: Number of products in the transaction
     * @param transactionPrice: Final price of the transaction
     * @param category: Product category
     * @param currency: The currency, e.g., "USD".
     * @param transactionType: not used
     */
    public void transaction(String transactionTitle,String transactionSKU, Integer quantity, Double transactionPrice, String category, String currency, String transactionType) {
        // A price of zero is allowed; only null or negative prices are dropped. Quantity must not
        // be null because it is converted with toString below.
        if (transactionPrice == null || transactionPrice < 0.0f) {
            return;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        // Uniform over 1000000 to 9999999. The range size is 9000000, and Math.random() stays
        // below 1, so the top value is 9999999.
        Integer randomInt = minRandomNumber + (int)(Math.random() * ((maxRandomNumber - minRandomNumber) + 1));
        String randomStr = randomInt.toString();
        // Fourteen timestamp digits plus seven random digits make a 21-digit id. Two calls in the
        // same second differ only by the random part.
        String transactionId = dateStr.concat(randomStr);

        ArrayList<Map<String, String>> transactionProducts = new ArrayList<Map<String, String>>();
        HashMap<String, String> transactionProduct = new HashMap<String, String>();

        transactionProduct.put("name", transactionTitle);
        transactionProduct.put("sku", transactionSKU);
        transactionProduct.put("category", category);
        transactionProduct.put("price", transactionPrice.toString());
        transactionProduct.put("currency", currency);
        transactionProduct.put("quantity", quantity.toString());

        transactionProducts.add(transactionProduct);

        // Datalayer required elements.
        Map<String, Object> map = DataLayer.mapOf(
                "event", "transaction",
                "transactionType", transactionTitle,
                "transactionId", transactionId,
                "transactionTotal", transactionPrice,
                "transactionAffiliation", "In-app",
                "transactionTax", 0,
                "transactionCurrency", currency,
                "transactionProducts", transactionProducts);
        // Both pushes go to the same executor, so the clearing push below always runs after this
        // one.
        executorService.execute(new MapPush("event", "transaction", map));
        // Clear the transaction values from the data layer.
        executorService.execute(new MapPush(null, null, DataLayer.mapOf(
                "transactionId", null,
                "transactionType", null,
                "transactionTotal", null,
                "transactionAffiliation", null,
                "transactionTax", null,
                "transactionShipping", null,
                "transactionCurrency", null,
                "transactionProducts", null)));
    }

    /**
     * Refreshes the container when the container's refresh key is "true".
     */
    public void refreshContainer() {
        // Precondition: containerHolder must already be set. The refresh task only starts after a
        // container is available, which guarantees this.
        String refresh = containerHolder.getContainer().getString(ENABLE_REFRESH);
        // Only the exact, case-sensitive value "true" triggers a refresh.
        if (!TextUtils.isEmpty(refresh) && refresh.equals("true")) {
            containerHolder.refresh();
            if (DEBUG) {
                MmfLogger.debug(TAG + " DataLayer Container Refresh Activated");

            }
        }
    }

    /**
     * Turns screen name replacement on or off according to the container's replacement key.
     */
    public void enableReplacement() {
        // Any value other than exactly "true" turns replacement off.
        String replacement = containerHolder.getContainer().getString(ENABLE_REPLACE);
        if (replacement != null && !replacement.isEmpty() && replacement.equals("true")) {
            if (DEBUG) {
                MmfLogger.debug(TAG + " DataLayer String Replace Activated");
            }
            replace = true;
        } else {
            replace = false;
        }
    }

    /**
     * Returns false without loading when either id is empty. A true result means loading started,
     * not that it succeeded.
     */
    public boolean initializeContainer(Context context,
                                       String gtmContainerID,
                                       String uaNumber,
                                       Map<String, Container.FunctionCallTagCallback> customFunctionCallTagCallbacks, boolean debug) {
        // Set before validation so the failure log below follows this call's flag.
        DEBUG = debug;

        if (gtmContainerID == null || gtmContainerID.isEmpty()  || uaNumber == null || uaNumber.isEmpty()) {
            if (DEBUG) {
                MmfLogger.error(TAG+" Google Tag Manager ID not provided");
            }
            return false;
        }

        this.uaNumber = uaNumber;

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Availability is only logged, and loading proceeds either way.
        if (api.isGooglePlayServicesAvailable(context) == AVAILABLE) {
            if (DEBUG) {
                MmfLogger.debug(TAG+" GMS version " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            }
        } else {
            if (DEBUG) {
                MmfLogger.error(TAG + " GooglePlayServicesUtil is not available");
            }
        }

        TagManager tagManager = TagManager.getInstance(context);

        if (DEBUG) {
            tagManager.setVerboseLoggingEnabled(VERBOSE_LOGGING);
        }

        // Default container bundled with the app
        int versionId;

        // Debug and release use different bundled default containers.
        if (debug) {
            versionId = R.raw.gtm_tgf8j6_v53;
        } else {
            versionId = R.raw.gtm_5bx8x2_v36;
        }

        // A saved or network container is preferred, and the bundled resource is the fallback.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(gtmContainerID, versionId);
        // Waits up to 2 seconds for the load result.
        pending.setResultCallback(new ResultCallback<ContainerHolder>()  {
            @Override
            public void onResult(@NonNull ContainerHolder containerHolder) {
                // On failure no listener is attached, so containerHolder stays null and
                // replacement stays off.
                if (!containerHolder.getStatus().isSuccess()) {
                    if (DEBUG) {
                        MmfLogger.error(TAG + " failure loading container");
                    }
                    return;
                }
                MyContainerAvailableListener listener = new MyContainerAvailableListener(customFunctionCallTagCallbacks);
                containerHolder.setContainerAvailableListener(listener);
                containerHolder.getContainer();
                // The listener hears of later containers only: the one loaded now is set up here.
                listener.onContainerAvailable(containerHolder, null);
            }
        }, 2, TimeUnit.SECONDS );
        return true;
    }
}
