/*
 * Lets the user enter a link text and a URL. On send, it broadcasts NOTIF_ADD_LINK with a
 * "[url=...]...[/url]" string in the "texte_link" extra. The send button is wired in onShow rather
 * than through the builder, so a click with invalid input only shows a toast and leaves the dialog
 * open; valid input dismisses it.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ldf.clubdocti.view.R;

/**
 * Permet d'ajouter un lien
 */
public class DialogLinkFragment extends DialogFragment
{
    /*
     *  CONSTANTES
     */
    public static final String NOTIF_ADD_LINK = "clubdocti-link_add";

    /**
     * Return une instance de cette classe
     *
     * @return DialogLinkFragment
     */
    public static DialogLinkFragment newInstance()
    {
        return new DialogLinkFragment();
    }

    /**
     * lorsque l'utilisateur a saisi du texte correctement
     *
     * @param texteLink le texte saisi
     * @param lienLink  le lien saisi
     */
    private void positiveClik(final EditText texteLink, final EditText lienLink)
    {
        final String texte = texteLink.getText().toString();
        final String lien = lienLink.getText().toString();

        if (!"".equals(texte) && !lien.equals("http://"))
        {
            getActivity().sendBroadcast(new Intent(DialogLinkFragment.NOTIF_ADD_LINK).putExtra("texte_link", "[url=" + lien + "]" + texte + "[/url]"));
            this.dismiss();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.linkEditionErrorField, Toast.LENGTH_SHORT).show();
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.link_layout, null);

        final EditText texteLink = (EditText) layout.findViewById(R.id.texteLink);
        final EditText lienLink = (EditText) layout.findViewById(R.id.lienLink);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(com.ldf.forummodule.R.drawable.ic_notification)
                .setTitle(R.string.linkEditionTitle)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    // Nothing to do here: an alert dialog button closes the dialog by itself after
                    // the click.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // ON NE FAIT RIEN
                    }
                });

        // A listener given to the builder would close the dialog after every click, even on
        // invalid input, so the real handler is attached in onShow instead.
        builder.setPositiveButton(R.string.send, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {

                // getButton only returns the button once the dialog is shown, which is why this
                // lookup waits for onShow.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        positiveClik(texteLink, lienLink);
                    }
                });
            }
        });
        // on retourne le resultat
        return alertDialog;
    }
}
