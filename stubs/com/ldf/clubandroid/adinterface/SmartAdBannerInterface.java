// Stands in for the Smart AdServer banner: serves no ad, like DfpBannerInterface.
package com.ldf.clubandroid.adinterface;

public class SmartAdBannerInterface extends DfpBannerInterface {
}
