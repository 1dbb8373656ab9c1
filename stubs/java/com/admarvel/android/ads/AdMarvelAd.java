// Stand-in for the AdMarvel ad SDK's received ad; the stand-in never receives one.
package com.admarvel.android.ads;

public class AdMarvelAd {
}
