/*
 * Yes/no dialog whose message resource id travels in the arguments bundle, so it is rebuilt when
 * the fragment is recreated. Each button passes its answer to the listener, then dismisses. The
 * listener is a plain field, outside the arguments, so after recreation it is null until set again
 * and the answer goes nowhere.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.clubdocti.view.R;

/**
 * Demande oui / non ; la réponse va à l'OnOptionChoosedListener
 */
public class DialogConfirm extends DialogFragment
{
    public interface OnOptionChoosedListener
    {
        void onOptionChoosed(boolean isOK);
    }

    private OnOptionChoosedListener listener;

    /**
     * message is a string resource id, read back with getInt in onCreateDialog.
     */
    public static DialogConfirm newInstance(final int message)
    {
        final DialogConfirm dialog = new DialogConfirm();
        final Bundle arguments = new Bundle();
        arguments.putInt("message", message);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnOptionChoosedListener(final OnOptionChoosedListener listener)
    {
        this.listener = listener;
    }

    private void choisir(final boolean isOK)
    {
        // With no listener the answer is dropped but the dialog still closes.
        if (listener != null)
        {
            listener.onOptionChoosed(isOK);
        }
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // Each button goes through choisir, so the listener hears the answer before the dialog is
        // dismissed.
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon)
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        choisir(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        choisir(false);
                    }
                }).create();
    }
}
