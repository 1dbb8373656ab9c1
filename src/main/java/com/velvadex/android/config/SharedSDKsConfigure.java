/*
 * Process-wide configurator that points the identity, notification, sync, client-events and
 * variant SDKs at one matching set of API environments and sets the Atlas font paths. The identity
 * environment is read from private shared preferences when the identity SDK is set up, and
 * setApiEnvironments derives every other environment from it. The other setup methods read those
 * derived fields once, when they build their fixed providers, so setupUacfIdentitySdk should run
 * first. Setup methods return this so calls can be chained. The auth provider and client-events
 * callback built here create their SDK instances lazily on first use.
 */
package com.velvadex.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.velvadex.android.R;
import com.velvadex.android.analytics.clientevents.ClientEventsApiEnvironment;
import com.velvadex.android.auth.IdentityApiEnvironment;
import com.velvadex.android.auth.UacfAppId;
import com.velvadex.android.notification.inbox.NotificationApiEnvironment;
import com.velvadex.android.rollout.RolloutsApiEnvironmentProvider;
import com.velvadex.android.sync.DataSeriesApiEnvironment;
import com.velvadex.android.sync.SyncApiEnvironment;
import com.ua.atlas.ui.AtlasFontHelper;
import com.uacf.core.util.Strings;
import com.uacf.identity.sdk.UacfIdentitySdk;
import com.uacf.identity.sdk.UacfIdentitySdkFactory;
import com.uacf.identity.sdk.model.UacfIdentityApiEnvironment;
import com.uacf.identity.sdk.model.UacfVerticalAccountInfo;
import com.uacf.sync.provider.sdk.UacfSyncV2Factory;

import io.uacf.clientevents.sdk.UacfClientEventsSdk;
import io.uacf.clientevents.sdk.UacfClientEventsSdkFactory;
import io.uacf.core.api.UacfApiEnvironment;
import io.uacf.core.api.UacfApiEnvironmentProvider;
import io.uacf.core.api.UacfApiException;
import io.uacf.core.app.SecureDeviceIdProviderImpl;
import io.uacf.core.app.UacfUserAccountDomain;
import io.uacf.core.auth.UacfAuthProvider;
import io.uacf.core.interfaces.UacfClientEventsCallback;
import io.uacf.core.interfaces.UacfDeviceIdProvider;
import io.uacf.inbox.sdk.UacfNotificationSdkFactory;
import io.uacf.rollouts.sdk.UacfVariantSdkFactory;

import java.util.Date;

/**
 * Class for configuring shared SDKs from UACF applications
 */
public class SharedSDKsConfigure {
    private static final String PREF_NAME = "sharedApi";
    /**
     * Preference key holding the identity environment's base URL; getSavedApiEnvironment maps the
     * URL back to an environment by comparing it with each known one.
     */
    private static final String PREF_UACF_IDENTITY_ENV = "uacfIdentityApiEnvironment";
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static SharedSDKsConfigure instance = null;

    /**
     * The environments start as production and are replaced together by setApiEnvironments
     * whenever the identity environment is restored or changed.
     */
    private UacfApiEnvironment syncApiEnvironment = SyncApiEnvironment.ENVIRONMENT_PROD;
    private UacfApiEnvironment dataSeriesEnvironment = DataSeriesApiEnvironment.ENVIRONMENT_PROD;
    private UacfApiEnvironment clientEventsApiEnvironment = ClientEventsApiEnvironment.ENVIRONMENT_PROD;
    private UacfApiEnvironment variantsApiEnvironment = RolloutsApiEnvironmentProvider.ENVIRONMENT_PROD;
    private UacfApiEnvironment notificationApiEnvironment = NotificationApiEnvironment.ENVIRONMENT_PROD;
    private UacfIdentityApiEnvironment identityApiEnvironment = IdentityApiEnvironment.ENVIRONMENT_PROD;
    /**
     * Built on first need and shared by the client-events and variant setups, so both SDKs receive
     * the same provider object.
     */
    private UacfDeviceIdProvider deviceIdProvider = null;


    private SharedSDKsConfigure(){

    }

    public static SharedSDKsConfigure getInstance(){
        if (instance == null){
            instance = new SharedSDKsConfigure();
        }

        return instance;
    }

    /**
     * Get Identity SDK environment
     *
     * @return IdentityApiEnvironment
     */
    public UacfIdentityApiEnvironment getIdentityApiEnvironment() {
        return identityApiEnvironment;
    }

    /**
     * Setting up Uacf Identity SDK
     *
     * @param baseApplication BaseApplication
     * @return SharedSDKsConfigure
     */
    public SharedSDKsConfigure setupUacfIdentitySdk(final BaseApplication baseApplication) {
        // Restores the saved environment, which is production when nothing is saved, then derives
        // the other SDKs' environments from it so later setup calls use the matching set.
        identityApiEnvironment = getSavedApiEnvironment(baseApplication);
        setApiEnvironments(identityApiEnvironment);

        UacfIdentitySdkFactory.configure(baseApplication,
                UacfAppId.getUacfAppId(), "17.2.0",
                new UacfApiEnvironmentProvider() {
                    @Override
                    public UacfApiEnvironment get() {
                        return identityApiEnvironment;
                    }
                },
                generateClientEventsCallback());
        return this;
    }

    /**
     * Generating Uacf Client Events callback
     *
     * @return UacfClientEventsCallback
     */
    @NonNull
    private UacfClientEventsCallback generateClientEventsCallback() {
        // Each call returns a new callback holding its own lazily created client-events SDK.
        return new UacfClientEventsCallback() {
            public UacfClientEventsSdk sdk;

            @Override
            public void reportEvent(String eventName, Object payload) {
                // The two-argument form forwards a null timestamp to the three-argument form.
                reportEvent(eventName, payload, null);
            }

            @Override
            public void reportEvent(String eventName, Object payload, Date timestamp) {
                getSdk().reportEvent(eventName, payload, timestamp);
            }

            private UacfClientEventsSdk getSdk() {
                // The SDK instance is requested on the first report rather than when the callback
                // is built, so building a callback never touches the client-events factory.
                if (sdk == null) {
                    sdk = new UacfClientEventsSdkFactory().newSdkInstance();
                }
                return sdk;
            }
        };
    }

    /**
     * Generating Api Environment provider for 'uacfApiEnvironment'
     *
     * @param uacfApiEnvironment UacfApiEnvironment object
     * @return UacfApiEnvironmentProvider
     */
    private UacfApiEnvironmentProvider generateUacfApiEnvironmentProvider(final UacfApiEnvironment uacfApiEnvironment) {
        // The environment is captured when the provider is built, so later changes to the fields
        // do not reach SDKs configured with it.
        return new UacfApiEnvironmentProvider() {
            @Override
            public UacfApiEnvironment get() {
                return uacfApiEnvironment;
            }
        };
    }

    /**
     * Setting up notification SDK and sync SDK
     *
     * @param baseApplication BaseApplication
     * @return SharedSDKsConfigure
     */
    public SharedSDKsConfigure setupUacfNotificationSdk(final BaseApplication baseApplication) {
        // A single auth provider is shared by the notification and sync SDKs configured here.
        UacfAuthProvider authProvider = generateUacfAuthProvider();

        // Uses the notification environment as derived at this moment; for an INTEG identity
        // environment that is the notification DEV environment.
        UacfNotificationSdkFactory.configure(baseApplication, UacfAppId.getUacfAppId().getBaseAppId(), "17.2.0",
                authProvider, generateUacfApiEnvironmentProvider(notificationApiEnvironment),
                generateClientEventsCallback());

        // Sync gets the same auth provider but no client-events callback.
        UacfSyncV2Factory.configure(baseApplication, UacfAppId.getUacfAppId().getBaseAppId(), "17.2.0",
                authProvider, generateUacfApiEnvironmentProvider(syncApiEnvironment));
        return this;
    }

    /**
     * Setting up Client Event SDK
     *
     * @param baseApplication BaseApplication
     * @return SharedSDKsConfigure
     */
    public SharedSDKsConfigure setupUacfClientEvents(final BaseApplication baseApplication) {
        UacfAuthProvider authProvider = generateUacfAuthProvider();

        // The device id provider is the shared lazily created one, so client events and variants
        // report the same provider instance.
        UacfClientEventsSdkFactory.configure(baseApplication,
                UacfAppId.getUacfAppId().getBaseAppId(), "17.2.0",
                getDeviceIdProvider(baseApplication), authProvider,
                generateUacfApiEnvironmentProvider(clientEventsApiEnvironment));
        return this;
    }

    /**
     * Setting up UACF Variant Sdk
     *
     * @param baseApplication BaseApplication
     * @return SharedSDKsConfigure
     */
    public SharedSDKsConfigure setupUacfVariantSdk(final BaseApplication baseApplication) {
        UacfAuthProvider authProvider = generateUacfAuthProvider();
        // Takes the same inputs as client events plus a client-events callback and a trailing null
        // argument.
        UacfVariantSdkFactory.configure(baseApplication,
                UacfAppId.getUacfAppId().getBaseAppId(), "17.2.0",
                getDeviceIdProvider(baseApplication), authProvider,
                generateUacfApiEnvironmentProvider(variantsApiEnvironment),
                generateClientEventsCallback(), null);
        return this;
    }

    /**
     * Generating Device Id provider
     *
     * @param baseApplication BaseApplication
     * @return UacfDeviceIdProvider
     */
    private UacfDeviceIdProvider getDeviceIdProvider(BaseApplication baseApplication) {
        // Built once from the first application passed in; later calls ignore their argument.
        if (deviceIdProvider == null) {
            deviceIdProvider = new SecureDeviceIdProviderImpl(baseApplication);
        }
        return deviceIdProvider;
    }

    /**
     * Setup Atlas Sdk fonts
     *
     * @param baseApplication BaseApplication
     * @return SharedSDKsConfigure
     */
    public SharedSDKsConfigure setupAtlasSdkFonts(final BaseApplication baseApplication) {
        // Each path is "fonts/" followed by a string resource value; the title and XL styles both
        // use the semi-bold font.
        String fontsDirectory = "fonts/";
        AtlasFontHelper sharedHelper = AtlasFontHelper.getInstance();
        sharedHelper.setTitleTypefacePath(fontsDirectory + baseApplication.getString(R.string.font_semi_bold));
        sharedHelper.setRegularTypefacePath(fontsDirectory + baseApplication.getString(R.string.font_condensed_regular));
        sharedHelper.setXlTypefacePath(fontsDirectory + baseApplication.getString(R.string.font_semi_bold));
        sharedHelper.setSubtitleTypefacePath(fontsDirectory + baseApplication.getString(R.string.font_bold));
        return this;
    }

    /**
     * Generate Uacf Auth Provider for usage UACF SDKs
     *
     * @return UacfAuthProvider
     */
    public static UacfAuthProvider generateUacfAuthProvider() {
        // Static, so it can be called without the singleton; each call returns a new provider with
        // its own lazily created identity SDK.
        return new UacfAuthProvider() {

            private UacfIdentitySdk sdk;

            @Override
            public boolean isValidLoginSession() {
                // Both the user id and access token must be non-empty; a failed token fetch yields
                // "" and so makes the session invalid.
                return Strings.notEmpty(getUacfUserId()) && Strings.notEmpty(getAccessToken());
            }

            @Override
            public String getClientToken() {
                String clientToken = "";
                // A UacfApiException is swallowed and the empty string returned instead.
                try {
                    clientToken = getSdk().getCurrentClientToken();
                } catch (UacfApiException e) {
                }
                return clientToken;
            }

            @Override
            public String getUacfUserId() {
                // Unlike the token getters this catches nothing and returns whatever the identity
                // SDK reports.
                return getSdk().getCurrentUserId();
            }

            @Override
            public String getAccessToken() {
                String accessToken = "";
                try {
                    accessToken = getSdk().getCurrentUserToken();
                } catch (UacfApiException e) {
                }
                return accessToken;
            }

            @Override
            public String getRefreshToken() {
                // Each account-based getter returns null when there is no current user account.
                UacfVerticalAccountInfo verticalAccountInfo = getSdk().getCurrentUserAccount();
                return verticalAccountInfo != null ? verticalAccountInfo.getRefreshToken() : null;
            }

            @Override
            public String getDomainUserId() {
                UacfVerticalAccountInfo verticalAccountInfo = getSdk().getCurrentUserAccount();
                return verticalAccountInfo != null ? verticalAccountInfo.getDomainUserId() : null;
            }

            @Override
            public UacfUserAccountDomain getDomain() {
                UacfVerticalAccountInfo verticalAccountInfo = getSdk().getCurrentUserAccount();
                return verticalAccountInfo != null ? verticalAccountInfo.getDomain() : null;
            }

            @Override
            public String getUserLocale() {
                UacfVerticalAccountInfo verticalAccountInfo = getSdk().getCurrentUserAccount();
                return verticalAccountInfo != null ? verticalAccountInfo.getUserLocale() : null;
            }

            // Created on first use so building the provider does not touch the identity factory.
            private UacfIdentitySdk getSdk() {
                if (sdk == null) {
                    sdk = new UacfIdentitySdkFactory().newSdkInstance();
                }
                return sdk;
            }
        };
    }

    /**
     * Set Identity Api environment for each UACF SDK
     *
     * @param context     Context
     * @param environment IdentityApiEnvironment
     */
    public void setIdentityApiEnvironment(Context context, UacfIdentityApiEnvironment environment) {
        // Updates the field, persists the choice and re-derives the other environments. SDKs
        // already configured with fixed providers keep the environments they were given; only the
        // identity SDK's provider reads the new value.
        identityApiEnvironment = environment;
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The base URL is stored instead of the object, because getSavedApiEnvironment restores
        // the environment by matching URLs.
        editor.putString(PREF_UACF_IDENTITY_ENV, environment.getBaseUrl());
        // apply writes asynchronously; the in-memory field is already updated, so this process
        // sees the change at once.
        editor.apply();
        setApiEnvironments(identityApiEnvironment);
    }

    /**
     * Set Api environment for each UACF SDK
     *
     * @param environment IdentityApiEnvironment
     */
    private void setApiEnvironments(UacfIdentityApiEnvironment environment) {
        // The comparisons are by reference against the three known environments; any other object
        // leaves every derived environment unchanged. The mapping is not one-to-one: INTEG uses
        // DEV notifications, and DEV uses INTEG sync and data series.
        if (environment == IdentityApiEnvironment.ENVIRONMENT_PROD) {
            syncApiEnvironment = SyncApiEnvironment.ENVIRONMENT_PROD;
            clientEventsApiEnvironment = ClientEventsApiEnvironment.ENVIRONMENT_PROD;
            notificationApiEnvironment = NotificationApiEnvironment.ENVIRONMENT_PROD;
            variantsApiEnvironment = RolloutsApiEnvironmentProvider.ENVIRONMENT_PROD;
            dataSeriesEnvironment = DataSeriesApiEnvironment.ENVIRONMENT_PROD;
        } else if (environment == IdentityApiEnvironment.ENVIRONMENT_INTEG) {
            syncApiEnvironment = SyncApiEnvironment.ENVIRONMENT_INTEG;
            clientEventsApiEnvironment = ClientEventsApiEnvironment.ENVIRONMENT_INTEG;
            notificationApiEnvironment = NotificationApiEnvironment.ENVIRONMENT_DEV;
            variantsApiEnvironment = RolloutsApiEnvironmentProvider.ENVIRONMENT_INTEG;
            dataSeriesEnvironment = DataSeriesApiEnvironment.ENVIRONMENT_INTEG;
        } else if (environment == IdentityApiEnvironment.ENVIRONMENT_DEV) {
            syncApiEnvironment = SyncApiEnvironment.ENVIRONMENT_INTEG;
            clientEventsApiEnvironment = ClientEventsApiEnvironment.ENVIRONMENT_DEV;
            notificationApiEnvironment = NotificationApiEnvironment.ENVIRONMENT_DEV;
            variantsApiEnvironment = RolloutsApiEnvironmentProvider.ENVIRONMENT_DEV;
            dataSeriesEnvironment = DataSeriesApiEnvironment.ENVIRONMENT_INTEG;
        }
    }

    /**
     * Getting Shared Preferences for PREF_NAME
     *
     * @param context Context
     * @return SharedPreferences
     */
    private SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Getting current Identity Api Environment from shared preferences
     *
     * @param context Context
     * @return IdentityApiEnvironment
     */
    private UacfIdentityApiEnvironment getSavedApiEnvironment(Context context) {
        // The production URL is the default, so with no saved value the first branch matches and
        // production is returned.
        String identityUrl = getPreferences(context).getString(PREF_UACF_IDENTITY_ENV, IdentityApiEnvironment.ENVIRONMENT_PROD.getBaseUrl());
        // A saved URL that matches none of the three leaves the field as it was and returns that
        // current value.
        if (IdentityApiEnvironment.ENVIRONMENT_PROD.getBaseUrl().equals(identityUrl)) {
            identityApiEnvironment = IdentityApiEnvironment.ENVIRONMENT_PROD;
        } else if (IdentityApiEnvironment.ENVIRONMENT_INTEG.getBaseUrl().equals(identityUrl)) {
            identityApiEnvironment = IdentityApiEnvironment.ENVIRONMENT_INTEG;
        } else if (IdentityApiEnvironment.ENVIRONMENT_DEV.getBaseUrl().equals(identityUrl)) {
            identityApiEnvironment = IdentityApiEnvironment.ENVIRONMENT_DEV;
        }

        return identityApiEnvironment;
    }

    /**
     * Get Data Series Api environment
     *
     * @return UacfApiEnvironment
     */
    public UacfApiEnvironment getDataSeriesApiEnvironment() {
        // Reflects the most recent derivation from the identity environment; it is production
        // until one has happened.
        return dataSeriesEnvironment;
    }

}
