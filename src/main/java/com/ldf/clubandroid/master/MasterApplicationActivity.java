/*
 * Repeats the master lifecycle and interstitial logic on a FragmentActivity base, for screens
 * built on fragments. A return from background reruns the version check, restarts the chrono and
 * may request an interstitial, and a stop after leaving pauses the chrono. Its finish, resume and
 * stop steps make no customer-id or forum-connection calls.
 */
package com.ldf.clubandroid.master;

import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

public class MasterApplicationActivity extends FragmentActivity {

	private MasterInterstitialInterface adObjectInter;
	/**
	 * Keeps CustomApp's interstitial flags in step with the ad; a load also records its time in
	 * milliseconds under Global/lastTimeLoaded.
	 */
	private MasterInterstitialInterface.AdInterstitialCallBack callBackInter = new MasterInterstitialInterface.AdInterstitialCallBack() {

		@Override
		public void adClosed() {
			CustomApp.setInterstitialShown(false);
			CustomApp.setInterstitialAsked(false);
		}

		@Override
		public void adFailed() {
			CustomApp.setInterstitialAsked(false);
			CustomApp.setInterstitialShowned(false);
		}

		@Override
		public void adLoaded() {
			CustomApp.setInterstitialShown(true);
    	CustomApp.setInterstitialShowned(true);
			Utils.addPrefsLong(MasterApplicationActivity.this, "Global", "lastTimeLoaded", (new Date()).getTime());
		}

	   };

	@Override
	public void finish() {
		// Marking the app as finishing only from the task root makes the next stop check reset all
		// shared flags.
		if (isTaskRoot()) {
			CustomApp.setAppFinishing();
		}

		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomApp.setInvisible();
	}

	@Override
	protected void onPostResume() {
		CustomApp.setInterstitialShowned(false);

		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Must be tested before setVisible at the end, which clears isInBackground.
		if (CustomApp.isInBackground()) {
			CustomApp.log("---VERSION check");
			VersionApplication.getInstance().checkVersion(this, this,
					"http://mobiles.publisher.example/ladms/version/infos/22003/(bundle)/com.ldf.clubandroid.view",
					true);

			CustomApp.log("---CHRONO restart");
			VotingApplication.getInstance().restartChrono();

			// The asked flag guards against a second request on a later resume until the ad closes
			// or fails.
			if (!CustomApp.isInterstitialLaunched()
					&& Constant.INTER_FROM_BACKGROUND) {
        CustomApp.setInterstitialAsked(true);
				prepareInterstitialMaster();
			}
		}

    CustomApp.setVisible(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A disabled pause is consumed here once and then cleared.
		if (CustomApp.isNextPauseDisabled()) {
      CustomApp.disableNextPause(false);
		} else if (!CustomApp.isInterstitialShown()
				&& CustomApp.checkIfAppJustGoInBackground(this)) {
			CustomApp.log("---CHRONO pause");
			VotingApplication.getInstance().pauseChrono(this);
		}
	}

	public void prepareInterstitialMaster() {
        prepareInterstitialMaster(null, null, null);
	}

	/**
	 * Does nothing except clear the asked flag when the ads switch is off or the interstitial
	 * timing check fails; otherwise it creates the ad object for Constant.AD_TYPE, with DFP as the
	 * fallback.
	 */
	public void prepareInterstitialMaster(String nameTag, String dynamicTag, Map<String, String> keyword) {
		// Si la comnfig n'est pas chargee on ne fait rien (pas d'inter demandé)
    	if(!CustomApp.getAdsManagerEnable()) {
			CustomApp.setInterstitialAsked(false);
			return;
		}
			// Si le timing de l'inter n'est pas donné non plus
			if(!Utils.isInterTimingOk(this)){
				CustomApp.setInterstitialAsked(false);
				return;
			}

		switch (Constant.AD_TYPE){
			case DFP:
				adObjectInter = new DfpInterstitialInterface();
				break;
			case SMART_AD:
				adObjectInter = new SmartAdInterstitialInterface();
				break;
			default:
				adObjectInter = new DfpInterstitialInterface();
		}

		adObjectInter.init(this, callBackInter);

		// Without a tag name, the untagged load is used and the other arguments are dropped.
		if(nameTag == null) {
			adObjectInter.loadAd();
		} else {
			adObjectInter.loadAd(nameTag, dynamicTag, keyword);
		}

	}
}
