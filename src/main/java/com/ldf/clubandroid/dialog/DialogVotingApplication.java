/*
 * Asks the user to rate the app with three choices and records the choice in the "version"
 * SharedPreferences file; the title, message and store link come from the VotingApplication
 * singleton. A static isShowing flag, set in onCreateDialog and cleared in onDestroyView, makes
 * newInstance return null while one is displayed, so callers must handle null.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.clubdocti.view.R;
import com.ldf.lamosel.voting.VotingApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Propose de noter l'application
 */
public class DialogVotingApplication extends DialogFragment
{
    /**
     * indique si la dialog est affichee
     */
    private static boolean isShowing = false;


    /**
     * Return une instance de cette classe, ou null si elle est deja affichee
     *
     * @return DialogVotingApplication
     */
    public static DialogVotingApplication newInstance()
    {
        // The flag is static, so it is shared by every instance in the process.
        if (!isShowing)
        {
            return new DialogVotingApplication();
        }
        return null;
    }

    /**
     * declenche lorsque l'on detruit la vue
     */
    @Override
    public void onDestroyView()
    {
        // Clearing the flag here lets a later newInstance create a dialog again.
        isShowing = false;
        super.onDestroyView();
    }

    /**
     * return la dialog a afficher
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        isShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.icon);
        builder.setTitle(VotingApplication.getInstance().getmTitle());
        builder.setMessage(VotingApplication.getInstance().getmMsg());

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {

                // If no activity can open the store link, the exception is swallowed and the
                // choice is still recorded as rated.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VotingApplication.getInstance().getmMarketLink()));
                    startActivity(intent);
                }
                catch (final ActivityNotFoundException anf)
                {
                }
                // enable=false stops future prompts after rating.
                final SharedPreferences settings = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("enable", false);
                editor.commit();
                DialogVotingApplication.this.dismiss();
            }
        });

        builder.setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The "later" choice keeps prompting enabled, resets "time" and "nombre" to 0 and
                // stamps "date" with today's date.
                final SharedPreferences settings = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("enable", true);
                editor.putLong("time", 0);
                editor.putInt("nombre", 0);
                // The pattern gives day/month/year with zero padding and a four-digit year, in the
                // default locale.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                editor.putString("date", sdf.format(new Date()));
                // commit writes synchronously on the UI thread and its boolean result is ignored.
                editor.commit();
                DialogVotingApplication.this.dismiss();
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_jamais, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The "never" choice disables prompting just as the rating choice does, but
                // without opening the store.
                final SharedPreferences settings = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("enable", false);
                editor.commit();
                DialogVotingApplication.this.dismiss();
            }
        });
        return builder.create();
    }
}
