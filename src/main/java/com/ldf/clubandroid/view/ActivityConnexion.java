/*
 * Signs a user in from a login form and closes itself once the result comes back. The validate
 * button trims both fields, hashes the password, swaps the form for a loader and calls
 * ConnexionManager.signIn. The outcome then arrives as a broadcast, handled by the receiver that
 * onCreate registers and onDestroy unregisters. Success tags an analytics event and finishes the
 * activity; failure tags another event, restores the form and shows a toast. Page tagging runs on
 * every onResume.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity qui permet de se connecter
 *
 */
public class ActivityConnexion extends MasterApplication {

	/**
	 * Cache le clavier
	 */
	private void hideKeyboard() {
		// Each call passes the window token of one field, so the keyboard is dismissed whichever
		// field had focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(findViewById(R.id.connexion_login_text).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(findViewById(R.id.connexion_password_text).getWindowToken(), 0);
	}

	/**
	 * Init l'actionbar
	 */
	private void initActionBar() {
		 final ActionBar ab = getSupportActionBar();
		 ab.setTitle(getResources().getString(R.string.se_connecter));
		 ab.setDisplayHomeAsUpEnabled(true);
		 ab.setHomeButtonEnabled(true);
		 ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		 // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
		 // default status bar colour.
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			 getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		 }
		 
		 ab.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		 
		 ab.setDisplayShowHomeEnabled(true);
		 ab.setDisplayUseLogoEnabled(true);
	}

	/**
	 * BroadcastReceiver écoutant la connexion
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// These action strings must match the ones added to the IntentFilter in onCreate, or
			// the receiver never sees them.
			if("clubdocti-connexion".equals(intent.getAction())){
				
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_SUCCEED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, optionMap);

				ActivityConnexion.this.finish();
			}else if("clubdocti-errorconnexion".equals(intent.getAction())){
				
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_FAILED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, optionMap);
				
				// Undoes the loader swap done in onClick so the user can correct the fields and
				// try again.
				findViewById(R.id.loader).setVisibility(View.GONE);
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				Toast.makeText(ActivityConnexion.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance finishes at once, without setting the layout or registering the
		// receiver; the catch in onDestroy handles the unregister failure this leaves.
		if (savedInstanceState != null) {
			this.finish();
		}else {
			setContentView(R.layout.act_connexion);
			findViewById(R.id.connexion_valider_color).setBackgroundDrawable(ColorManager.getStateListMain(this));
			
		 	IntentFilter intentFilter = new IntentFilter();
		 	intentFilter.addAction("clubdocti-connexion");
		 	intentFilter.addAction("clubdocti-errorconnexion");
			registerReceiver(broadCastReceiver, intentFilter);
			
			findViewById(R.id.connexion_valider_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String login = ((EditText)findViewById(R.id.connexion_login_text)).getText().toString().trim();
					String password = ((EditText)findViewById(R.id.connexion_password_text)).getText().toString().trim();
					
					// The password is trimmed before hashing, so leading or trailing spaces are
					// dropped, and only the hash goes into the User. getBytes uses the platform
					// default charset.
					String password512 = Utils.getHash(password.getBytes(), Constant.HASH_TYPE);
					
					// The form stays hidden until one of the two broadcasts arrives and the
					// receiver either finishes the activity or restores the form.
					findViewById(R.id.loader).setVisibility(View.VISIBLE);
					findViewById(R.id.scrollView).setVisibility(View.GONE);
					
					hideKeyboard();
					
					ConnexionManager.getInstance(ActivityConnexion.this).signIn(new User(login, password512));
					
					TagHelper.getInstance(ActivityConnexion.this).pushATClic("Compte", "Connexion");
					
				}
			});
			
			initActionBar();
		}
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, which is the case after the restored-instance branch of onCreate.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Gestion de l'option back
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		break;
	    }
		// Every item is reported as handled; only the home button has an effect, closing the
		// screen.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to this screen records the page again.
		manageTag();
		
	}
	
	public void manageTag() {
		TagHelper.getInstance(ActivityConnexion.this).pushATPage("", "Connexion", "Connexion", "", "", "Connexion", "", "", "");
		BatchHelper.tagScreen(BatchConstant.TAG_LOGIN);
	}
}
