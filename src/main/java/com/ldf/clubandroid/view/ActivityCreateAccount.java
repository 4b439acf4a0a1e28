/*
 * Creates an account from a form with pseudo, email, password and confirmation fields, checking
 * the input locally before calling ConnexionManager.createUser. While the request runs, the form
 * is hidden behind a loader. The result comes back as one of two broadcasts, handled by the
 * receiver registered in onCreate and unregistered in onDestroy. On success the activity tags an
 * event and closes; on failure it picks an error toast from the intent's extras and shows the form
 * again. Each onResume tags the page and a sign-up event.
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
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity pour créer un compte
 *
 */
public class ActivityCreateAccount extends MasterApplication {

	/**
	 * Cache le clavier
	 */
	private void hideKeyboard() {
		// Dismisses the keyboard for each of the four fields, since any one of them may hold
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(findViewById(R.id.pseudoView).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(findViewById(R.id.emailView).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(findViewById(R.id.passView).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(findViewById(R.id.confirmPassView).getWindowToken(), 0);
	}
	
	/**
	 * Init l'actionbar
	 */
	private void initActionBar() {
		 final ActionBar ab = getSupportActionBar();
		 ab.setTitle(getResources().getString(R.string.creer_un_compte));
		 ab.setDisplayHomeAsUpEnabled(true);
		 ab.setHomeButtonEnabled(true);
		 ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			 getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		 }
		 
		 ab.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		 
		 ab.setDisplayShowHomeEnabled(true);
		 ab.setDisplayUseLogoEnabled(true);
	}

	/**
	 * BroadcastReceiver écoutant la création du compte
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("clubdocti-accountcreated".equals(intent.getAction())){
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP_SUCCEED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, optionMap);
				
				ActivityCreateAccount.this.finish();
			}else if("clubdocti-accounterr".equals(intent.getAction())){
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP_FAILED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, optionMap);
				
				// Both extras default to false when absent. The network flag is tested first, so
				// if both are true the network message wins; with neither set, the
				// duplicate-account message is shown.
				boolean reseau = intent.getBooleanExtra("reseau", false);
				boolean yopmail = intent.getBooleanExtra("yopmail", false);
				
				if (reseau) {
					Toast.makeText(ActivityCreateAccount.this, R.string.registerError, Toast.LENGTH_SHORT).show();
				}else if (yopmail) {
					Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmailInvalid, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorDuplicate, Toast.LENGTH_SHORT).show();
				}
				
				// Restores the form hidden in onClick so the user can edit it and resubmit.
				findViewById(R.id.loader).setVisibility(View.GONE);
				findViewById(R.id.layoutCreate).setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance finishes straight away and never registers the receiver; the catch
		// in onDestroy absorbs the resulting unregister exception.
		if (savedInstanceState != null) {
			this.finish();
		}else {
			setContentView(R.layout.act_create_account);
			findViewById(R.id.create_valider_button_color).setBackgroundDrawable(ColorManager.getStateListMain(this));
			
			 IntentFilter intentFilter = new IntentFilter();
			 intentFilter.addAction("clubdocti-accountcreated");
			 intentFilter.addAction("clubdocti-accounterr");
		    registerReceiver(broadCastReceiver, intentFilter);
		    
		    findViewById(R.id.create_valider_button).setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		String pseudo = ((EditText)findViewById(R.id.pseudoView)).getText().toString().trim();
	   		 	String email = ((EditText)findViewById(R.id.emailView)).getText().toString().trim();
	   		 	String password = ((EditText)findViewById(R.id.passView)).getText().toString().trim();
	   		 	String confirmPass = ((EditText)findViewById(R.id.confirmPassView)).getText().toString().trim();
	   		 	
	   		 	// Matches any character that is not a letter, digit or space, ignoring case;
	   		 	// find() is true when the trimmed password holds at least one such character.
	   		 	Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
	     	    Matcher matcher = pattern.matcher(password);
	     	    
	     	    // Checks run in a fixed order and only the first failure is shown: mismatch, empty
	     	    // field, email format, then password strength. Two empty passwords are equal, so
	     	    // they pass this test and are caught by the empty-field check.
	     	    if (!password.equals(confirmPass)) {
	     	    	Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorPassDiffer, Toast.LENGTH_SHORT).show();
	     	    }else {
	     	    	 if (email.equals("") || pseudo.equals("") || password.equals("") || confirmPass.equals("")) {
	    	    		 Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmptyField, Toast.LENGTH_SHORT).show();
	    	    	 }else if (!Utils.isEmailCorrect(email)) {
	    	    		 Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmailWrong, Toast.LENGTH_SHORT).show();
	    	    	 }else if (!matcher.find() || password.length() < 8) {
	    	    		 Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorPassWrong, Toast.LENGTH_SHORT).show();
	    	    	 }else{
	    	    	 	findViewById(R.id.loader).setVisibility(View.VISIBLE);
	    	    		findViewById(R.id.layoutCreate).setVisibility(View.GONE);
	    	    	 	
	    	    		hideKeyboard();
	    	    	 	// The password is sent as trimmed text; the outcome arrives later through
	    	    	 	// the broadcasts handled above.
	    	    	 	ConnexionManager.getInstance(ActivityCreateAccount.this).createUser(pseudo, email, password);
	    	    	 	TagHelper.getInstance(ActivityCreateAccount.this).pushATClic("Compte", "Inscription");
	    	    	 }
	     	    }
	    	}
	     });
		    
		    initActionBar();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Throws when nothing was registered, as after the restored branch of onCreate; the
			// exception is only logged.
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
		// Every item counts as handled; only home does anything, finishing the activity.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		manageTag();
		
	}
	
	public void manageTag() {
		TagHelper.getInstance(ActivityCreateAccount.this).pushATPage("", "Inscription", "Inscription", "", "", "Inscription", "", "", "");
		BatchHelper.tagScreen(BatchConstant.TAG_CREATE_PROFILE);
		
		// A sign-up event is recorded on every resume, not only on the first display.
		Map<String, String> optionMap = new HashMap<String, String>();
		optionMap.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP);
		BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, optionMap);
	}
}
