package com.ldf.clubandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ldf.forummodule.R;
import com.ldf.forummodule.custom.CustomProgressDialog;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;

/**
 * Progress dialog for a transfer; cancellation is a flag polled by the worker, not an
 * interruption.
 */
public class DialogProgressFragment extends DialogProgressFragmentAbs
{
    /**
     * Static, so every instance shares one cancel flag and one handler; a new instance resets the
     * flag for all.
     */
    private static boolean cancelAsked;
    private static Handler uiHandler;

    /**
     * Return une instance de cette classe
     */
    public DialogProgressFragment()
    {
        // on cree le handler
        DialogProgressFragment.uiHandler = new Handler();

        // on termine ici
        setCancelAsked(false);
    }


    /**
     * return le handler
     */
    @Override
    public Handler getHandler()
    {
        return DialogProgressFragment.uiHandler;
    }

    /**
     * return dans quel etat est la variable cancelAsked
     */
    @Override
    public boolean isCancelAsked()
    {
        return DialogProgressFragment.cancelAsked;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        // Back cancels the dialog: the transfer stops as with the cancel button.
        setCancelAsked(true);
        super.onCancel(dialog);
    }

    /**
     * return la dialog a afficher
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final ProgressDialog progressDialog = new CustomProgressDialog(getActivity());

        // on configure la dialog
        progressDialog.setIcon(R.drawable.ic_notification);

        progressDialog.setTitle(com.ldf.clubdocti.view.R.string.transferProgressTitle);
        // Horizontal bar counting 0 to 100, i.e. a percentage.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Back cancels the dialog, but touching outside does not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // on ajoute l'option annuler
        progressDialog.setButton(this.getString(com.ldf.clubdocti.view.R.string.transferProgressCancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // Only requests cancellation; the worker must check isCancelAsked().
                        DialogProgressFragment.this.setCancelAsked(true);
                    }
                });

        // on termine ici
        return progressDialog;
    }

    /**
     * declenche lorsque l'on stop cette dialog
     */
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    /**
     * set la variable cancelAsked
     */
    public void setCancelAsked(final boolean cancelAsked)
    {
        DialogProgressFragment.cancelAsked = cancelAsked;
    }
}
