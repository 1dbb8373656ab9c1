package com.velvadex.android.premium;

/**
 * Posted on the EventBus when the user has upgraded to premium.
 */
public class PremiumUpgradeEvent {
}
