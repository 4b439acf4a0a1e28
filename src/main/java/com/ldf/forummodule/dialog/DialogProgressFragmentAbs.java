package com.ldf.forummodule.dialog;

import android.os.Handler;

import androidx.fragment.app.DialogFragment;

/**
 * Dialogue de progression d'un transfert : le travail en cours poste sur getHandler()
 * et consulte isCancelAsked() pour s'arrêter
 */
public abstract class DialogProgressFragmentAbs extends DialogFragment {

    public abstract Handler getHandler();

    /**
     * Polled by the running transfer; true once the user asked to stop.
     */
    public abstract boolean isCancelAsked();
}
