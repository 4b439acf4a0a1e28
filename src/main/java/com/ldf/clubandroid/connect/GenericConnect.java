package com.ldf.clubandroid.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * Base des connecteurs de réseaux sociaux : garde l'activité, le rappel et les permissions
 * demandées, et suit le cycle de vie de l'écran qui l'héberge
 */
public abstract class GenericConnect {

    public enum Permissions {
        PERMISSION_BIRTHDATE
    }

    protected Activity mActivity;
    protected LoginCallBackInterface mLoginCallBackInterface;
    protected List<Permissions> mPermissions;

    /**
     * The fields stay null until this runs, so call it before any other hook.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, LoginCallBackInterface loginCallBackInterface, List<Permissions> permissions) {
        mActivity = activity;
        mLoginCallBackInterface = loginCallBackInterface;
        mPermissions = permissions;
    }

    /**
     * Lifecycle hooks do nothing here; call each from the matching method of the host activity.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Drops the activity so a destroyed screen is not kept alive; mActivity is null
        // afterwards.
        mActivity = null;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * L'appel à l'API qui suit une connexion est terminé (réussi ou non)
     */
    public abstract void sendToApiDone();
}
