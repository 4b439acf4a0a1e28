// Stands in for the Smart AdServer interstitial: serves no ad, like DfpInterstitialInterface.
package com.ldf.clubandroid.adinterface;

public class SmartAdInterstitialInterface extends DfpInterstitialInterface {
}
