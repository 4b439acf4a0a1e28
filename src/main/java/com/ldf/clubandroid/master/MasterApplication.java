/*
 * AppCompat base activity that drives CustomApp's shared flags through its lifecycle and requests
 * interstitial ads. When CustomApp reports a return from background, onResume reruns the version
 * check, restarts the voting chrono, reconnects the forum manager and may ask for an interstitial.
 * When the app has just gone to background, onStop pauses the chrono and sends the customer id.
 * The ad callback keeps CustomApp's interstitial flags in step with load, failure and close.
 */
package com.ldf.clubandroid.master;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

public class MasterApplication extends AppCompatActivity {

    private MasterInterstitialInterface adObjectInter;
    /**
     * adLoaded stores the load time in milliseconds under Global/lastTimeLoaded. adClosed and
     * adFailed clear the asked flag, so the next return from background may request again.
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
			Utils.addPrefsLong(MasterApplication.this, "Global", "lastTimeLoaded", (new Date()).getTime());
		}

	   };

    @Override
    public void finish() {
	// Only the task root marks the app as finishing, so the following stop check resets every flag
	// instead of treating the exit as a trip to background.
	if (isTaskRoot()) {
	    BatchHelper.sendCustomerId();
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

	// Read before setVisible at the end of the method, because setVisible clears isInBackground;
	// calling it earlier would make this branch never run.
	if (CustomApp.isInBackground()) {
	    CustomApp.log("---VERSION check");
	    VersionApplication.getInstance().checkVersion(this, this,
		    "http://mobiles.publisher.example/ladms/version/infos/22003/(bundle)/com.ldf.clubandroid.view",
		    true);

			CustomApp.log("---CHRONO restart");
	    VotingApplication.getInstance().restartChrono();
            ConnexionManager.getInstance(this).connect();

	    // The asked flag is set before the request so that another resume cannot ask twice;
	    // prepareInterstitialMaster clears it again when it declines.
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

	// A caller can skip exactly one stop: the flag is consumed and reset here, and nothing else
	// runs.
	if (CustomApp.isNextPauseDisabled()) {
            CustomApp.disableNextPause(false);
	} else if (!CustomApp.isInterstitialShown()
		&& CustomApp.checkIfAppJustGoInBackground(this)) {
	    CustomApp.log("---CHRONO pause");
	    VotingApplication.getInstance().pauseChrono(this);
            BatchHelper.sendCustomerId();
	}
    }

    public void prepareInterstitialMaster() {
        prepareInterstitialMaster(null, null, null);
    }

    /**
     * Returns early and clears the asked flag when ads are disabled in preferences or the timing
     * check fails. Otherwise it builds a fresh ad object for Constant.AD_TYPE, with DFP as the
     * fallback, and loads it.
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

        // A null nameTag picks the untagged load, which ignores dynamicTag and keyword.
        if(nameTag == null) {
            adObjectInter.loadAd();
        } else {
            adObjectInter.loadAd(nameTag, dynamicTag, keyword);
        }

    }
}
