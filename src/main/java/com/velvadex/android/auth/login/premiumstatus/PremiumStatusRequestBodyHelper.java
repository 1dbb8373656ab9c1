/*
 * Builds the request body for a premium status lookup from three parts: optional current location,
 * device details and client identity. Location fields are filled only when location permissions
 * are granted and a current fix is available, with coordinates cut to two decimals; otherwise an
 * empty location object is still attached. Device and client both report the platform, app store
 * name and version, and the client also carries the install id from the SDK config.
 */
package com.velvadex.android.auth.login.premiumstatus;

import android.content.Context;
import android.os.Build;

import com.velvadex.android.activity.login.CurrentLocationBuilder;
import com.velvadex.android.api.LocaleUtils;
import com.velvadex.android.common.Device;
import com.velvadex.android.common.PermissionsManager;
import com.velvadex.android.config.AppStoreHelper;
import com.velvadex.android.config.UacfSdkConfig;
import com.velvadex.android.config.qualifier.ForApplication;
import com.ua.sdk.location.Location;

import javax.inject.Inject;

public class PremiumStatusRequestBodyHelper {

    private static final String DEVICE_PLATFORM = "android";


    @Inject
    PermissionsManager permissionManager;

    @Inject
    AppStoreHelper appStoreHelper;

    @Inject
    UacfSdkConfig uacfSdkConfig;

    @ForApplication
    @Inject
    Context context;

    public PremiumStatusRequestBody generateRequestBody() {
        PremiumStatusRequestBody premiumStatusRequestBody = new PremiumStatusRequestBody();
        PremiumStatusRequestBody.Location location = new PremiumStatusRequestBody.Location();

        // Without permission, or with a null location, setLocation still receives this empty
        // object rather than null.
        if (permissionManager.areLocationPermissionsGranted()) {
            CurrentLocationBuilder currentLocationBuilder = new CurrentLocationBuilder(context);
            Location uaLocation = currentLocationBuilder.build();
            if (uaLocation != null) {
                location.setRegion(uaLocation.getRegion());
                location.setCountryCode(uaLocation.getCountry());
                location.setLatitude(formatLocation(uaLocation.getLatitude()));
                location.setLongitude(formatLocation(uaLocation.getLongitude()));
                location.setLocality(uaLocation.getLocality());
                location.setPostalCode(uaLocation.getPostalCode());
            }
        }

        PremiumStatusRequestBody.Device device = new PremiumStatusRequestBody.Device();
        device.setAppStore(appStoreHelper.getAppStoreName());
        // Both app version fields use this literal rather than a config lookup.
        device.setAppVersion("18.2.3");
        device.setCarrier(Device.getCarrier(context));
        device.setLocale(LocaleUtils.getDefaultLocaleToIsoLanguageCode());
        device.setMake(Device.getManufacturer());
        device.setModel(Device.getModel());
        device.setPlatform(DEVICE_PLATFORM);
        device.setPlatformVersion(Build.VERSION.RELEASE);

        PremiumStatusRequestBody.Client client = new PremiumStatusRequestBody.Client();
        client.setPlatform(DEVICE_PLATFORM);
        client.setVersion("18.2.3");
        client.setSource(appStoreHelper.getAppStoreName());
        client.setName("mapmyrunplus");
        // The install id comes from the SDK config's device id provider, read on each call.
        client.setInstallId(uacfSdkConfig.getDeviceIdProvider().get());

        premiumStatusRequestBody.setClient(client);
        premiumStatusRequestBody.setDevice(device);
        premiumStatusRequestBody.setLocation(location);

        return premiumStatusRequestBody;
    }

    // Truncate to two decimal places, toward zero
    private double formatLocation(Double currentLocation) {

        // Example: 12.3456 gives 1234.56, floor 1234, so 12.34; -12.3456 gives -1234.56, ceil
        // -1234, so -12.34. A null argument throws NullPointerException on unboxing.
        if (currentLocation < 0) {
            return Math.ceil(currentLocation * 100) / 100;
        } else {
            return Math.floor(currentLocation * 100) / 100;
        }
    }
}
