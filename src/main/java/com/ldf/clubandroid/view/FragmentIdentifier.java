/*
 * Sign-in screen that offers a button to a credential login activity, a button that opens the
 * account creation web page, and the GoogleConnect and FacebookConnect providers, whose own
 * buttons are hidden. Each fragment lifecycle callback is forwarded to every provider in
 * listConnectInterface. A completed provider login goes through mLoginCallBackInterface into
 * genericLogin, which swaps the form for a loader and hands the user to ConnexionManager. The
 * outcome comes back as one of two broadcast actions; the receiver notifies the providers, clears
 * loginEnCours, records an analytics event and, on failure, restores the form. The loginEnCours
 * flag, shared by genericLogin and the receiver, blocks a second sign-in until a result broadcast
 * arrives.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.connect.FacebookConnect;
import com.ldf.clubandroid.connect.GenericConnect;
import com.ldf.clubandroid.connect.GoogleConnect;
import com.ldf.clubandroid.connect.LoginCallBackInterface;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentIdentifier extends Fragment {

    /**
     * Set by genericLogin and cleared by the receiver when either result action arrives; while
     * true, further provider completions are ignored.
     */
    private boolean loginEnCours;
    /**
     * The lifecycle hooks below loop over this array in order, so a provider added here receives
     * onCreate, onStart, onResume, onPause, onStop, onSaveInstanceState, onActivityResult and
     * onDestroy.
     */
    private final GenericConnect[] listConnectInterface = new GenericConnect[]{
            new GoogleConnect(),
            new FacebookConnect()
    };

    /**
     * One callback shared by every provider through onCreate, so a login from any of them ends in
     * the same genericLogin path.
     */
    private LoginCallBackInterface mLoginCallBackInterface = new LoginCallBackInterface() {
        @Override
        public void onCompleted(User user) {
            genericLogin(user);
        }

        @Override
        public void onError(String message) {

        }
    };

    /**
     * Handles the sign-in outcome sent after ConnexionManager.signIn; registered on the activity
     * in onCreateView with the two actions below.
     */
    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast can arrive after the fragment is detached or its view destroyed;
            // without this guard the findViewById calls below would fail.
            if(getActivity() == null || getView() == null)
                return;

            // Providers are told the API round trip ended whichever action arrived, before the
            // flag is reset.
            for(int i = 0; i < listConnectInterface.length; i++){
                listConnectInterface[i].sendToApiDone();
            }

            // Reset on success too, so a later attempt goes through genericLogin again.
            loginEnCours = false;

            // On success only the event is tagged; the loader and hidden form are left as they
            // are.
            if ("clubdocti-connexion".equals(intent.getAction())) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_SUCCEED);
                BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, parameters);

            } else if ("clubdocti-errorconnexion".equals(intent.getAction())) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_FAILED);
                BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, parameters);
                // Reverses the view swap made in genericLogin so the user can try again.
                getView().findViewById(R.id.loader).setVisibility(View.GONE);
                getView().findViewById(R.id.scroll).setVisibility(View.VISIBLE);
                Toast.makeText(context, R.string.connectionError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
     * ===============================================
     *       OVERRIDE
     * ===============================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction("clubdocti-connexion");
        intentFilter.addAction("clubdocti-errorconnexion");

        // Registered on the activity, which is why onDestroy unregisters through getActivity(); as
        // not exported it only receives broadcasts sent from this app.
        ContextCompat.registerReceiver(getActivity(), broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return inflater.inflate(R.layout.fra_sidentifier, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle saveInstanceState){
        super.onViewCreated(view, saveInstanceState);
        initViews(view);
        view.findViewById(R.id.sid_connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityConnexion.class));
            }
        });

        view.findViewById(R.id.sid_createaccount_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPushIntent turns the deep-link string into an intent and may return null, in
                // which case nothing is started.
                Intent i = GlobalClubDrawer.getPushIntent("clubdocti://webapp/https://moncompte.example/inscription.html", getActivity());
                if(i != null) {
                    startActivity(i);
                }
            }
        });

        // Every provider is asked for the birth date permission and nothing else.
        List<GenericConnect.Permissions> listPermission = new ArrayList<>();
        listPermission.add(GenericConnect.Permissions.PERMISSION_BIRTHDATE);

        for(int i = 0; i < listConnectInterface.length; i++){
            // Providers are initialised once the view exists, each with the shared callback and
            // the same permission list.
            listConnectInterface[i].onCreate(getActivity(), null, mLoginCallBackInterface, listPermission);
        }

        // Both provider buttons are hidden even though the providers were initialised above.
        view.findViewById(R.id.facebook_sign_in_button).setVisibility(View.GONE);
        view.findViewById(R.id.plus_sign_in_button).setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity() != null){
            try{
                // The catch absorbs the IllegalArgumentException thrown when this receiver is not
                // registered on the current activity.
                getActivity().unregisterReceiver(broadCastReceiver);
            }catch(IllegalArgumentException e){e.printStackTrace();}
        }

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onDestroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onResume();
        }

        // Tagging on every resume records the page view again each time the user returns to this
        // screen.
        manageTag();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onSaveInstanceState(outState);
        }

    }

    @Override
    public void onStart() {

        super.onStart();

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onStart();
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onStop();
        }

    }

	/*
	 *	MÉTHODES UTILITAIRES
	 * =============================
	 */

    private void initViews(View view){

        // Pressed and normal states come from ColorManager colour index 4 and the navigation
        // background colour.
        view.findViewById(R.id.sid_connect_button_color)
                .setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(4, getActivity()), getResources().getColor(R.color.backgroundNavColor), getActivity()));

        view.findViewById(R.id.sid_createaccount_button_color)
                .setBackgroundDrawable(ColorManager.getStateListMain(getActivity()));

    }

    /**
     * Public and called from onResume; records the page with TagHelper and the screen with
     * BatchHelper.
     */
    public void manageTag() {
        TagHelper.getInstance(getActivity()).pushATPage("", "Home identification", "Home identification", "", "",
                "Home identification", "", "", "");
        BatchHelper.tagScreen(BatchConstant.TAG_LOGIN_SELECTOR);
    }

    private void genericLogin(final User user){

        // Drops a completion that arrives while a sign-in is pending, for example from a second
        // provider before the result broadcast.
        if(loginEnCours)
            return;

        loginEnCours = true;

        // The loader stays visible until the receiver handles the error action.
        getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.scroll).setVisibility(View.GONE);

        // The result is asynchronous and comes back as one of the actions handled by
        // broadCastReceiver.
        ConnexionManager.getInstance(getContext()).signIn(user);

    }

    /**
     * Not a framework callback: provider sign-in results reach listConnectInterface only when the
     * host calls this method with them.
     */
    public void onActivityResultCustom(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        for(int i = 0; i < listConnectInterface.length; i++){
            listConnectInterface[i].onActivityResult(requestCode, responseCode, intent);
        }

    }




}
