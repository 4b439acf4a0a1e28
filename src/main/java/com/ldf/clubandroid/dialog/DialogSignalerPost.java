/*
 * Lets the user report a forum message with a free-text reason. newInstance stores the
 * MessageSujet as a serializable argument, and onCreateDialog reads it back, builds an
 * indeterminate progress dialog and the input alert. positiveClik registers a receiver for the
 * "clubdocti-signaler_ok" and "clubdocti-signaler_err" actions, shows progress and asks
 * ForumManager to send the report. The receiver hides progress, shows a toast with the outcome,
 * and dismisses only on success. onDismiss unregisters the receiver and resets the flags.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ldf.clubdocti.view.R;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.manager.ForumManager;

public class DialogSignalerPost extends DialogFragment
{
    /**
     * Return une instance de cette classe
     *
     * @return DialogSignalerPost
     */
    public static DialogSignalerPost newInstance(final MessageSujet item)
    {
        final DialogSignalerPost dialogSignalerPost = new DialogSignalerPost();

        final Bundle arguments = new Bundle();
        arguments.putSerializable("item", item);
        dialogSignalerPost.setArguments(arguments);

        return dialogSignalerPost;
    }
    /**
     * Filled from the arguments in onCreateDialog, so it is also restored when the dialog is
     * rebuilt.
     */
    private MessageSujet item;
    /**
     * True from a send until a reply arrives or the dialog is dismissed; it blocks duplicate
     * sends.
     */
    private boolean isProcessing;
    /**
     * Ensures the receiver is registered at most once and is only unregistered if it was
     * registered.
     */
    private boolean isReceiverRegisered;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private EditText editText;


    /**
     * lorsque l'utilisateur a saisi du texte correctement
     */
    private void positiveClik()
    {
        // A second tap while a reply is pending is ignored, so only one notifyBadPost call is
        // outstanding at a time.
        if (this.isProcessing)
        {
            return;
        }

        this.isProcessing = true;
        final IntentFilter intentFilter = new IntentFilter("clubdocti-signaler_ok");
        intentFilter.addAction("clubdocti-signaler_err");

        // After an error reply the receiver stays registered, so a retry reuses it instead of
        // registering it twice.
        if (!this.isReceiverRegisered)
        {
            getActivity().registerReceiver(this.receiver, intentFilter);
            this.isReceiverRegisered = true;
        }

        if (!this.progressDialog.isShowing())
        {
            this.progressDialog.show();
        }

        // The reason is read at click time. The outcome is expected through the two broadcast
        // actions filtered above.
        ForumManager.getInstance(getActivity()).notifyBadPost(this.item, this.editText.getText().toString());
    }


    /**
     * lorsque l'on reçoit une notification de cette class
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // est ce que l'on a besoin de la notification
            if (getActivity() == null)
            {
                // Without an activity the fragment is detached, so there is nothing to show a
                // toast on.
                return;
            }

            // on vire la progressdialog
            if (DialogSignalerPost.this.progressDialog.isShowing())
            {
                DialogSignalerPost.this.progressDialog.dismiss();
            }

            // on stop la fenetre
            DialogSignalerPost.this.isProcessing = false;

            // on va afficher un message
            if (intent.getAction().equals("clubdocti-signaler_ok"))
            {
                // on ferme cette fenetre
                Toast.makeText(getActivity(), R.string.reportPostSend, Toast.LENGTH_SHORT).show();
                // Only the ok action closes the dialog. The error action keeps it open with the
                // typed reason so the user can retry.
                DialogSignalerPost.this.dismiss();
            }
            else
            {
                // on doit afficher un message d'erreur
                Toast.makeText(getActivity(), R.string.reportPostError, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void onCancel(final DialogInterface dialog)
    {
        super.onCancel(dialog);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // on recupere l'element source
        this.item = (MessageSujet) this.getArguments().getSerializable("item");
        // Reset each time the dialog is built, so a rebuilt dialog starts with no pending send and
        // no registered receiver.
        this.isProcessing = false;
        this.isReceiverRegisered = false;
        // on cree la progressdialog
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getString(R.string.reportPostMessage));

        // on cree la vue de notre dialog
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.status_layout, null);
        this.editText = (EditText) layout.findViewById(R.id.editStatus);

        // on cree la fenetre
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(com.ldf.forummodule.R.drawable.ic_notification)
                .setTitle(getString(com.ldf.forummodule.R.string.title_signaler))
                .setView(layout);

        // on ajoute les boutons
        builder.setNegativeButton(R.string.cancel, null);
        // Null here for the same reason as the send button: the real handler is attached in onShow
        // so the alert stays open while the report runs.
        builder.setPositiveButton(R.string.send, null);

        // on la cree
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialog)
            {

                // The positive button exists only once the dialog is shown.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        DialogSignalerPost.this.positiveClik();
                    }
                });
            }
        });

        // on retourne le resultat
        return alertDialog;
    }


    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // on vire le receiver si necessaire
        if (this.isReceiverRegisered && this.getActivity() != null)
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered with this activity. The exception is caught and logged so the cleanup
            // below still runs.
            try
            {
                getActivity().unregisterReceiver(this.receiver);
            }
            catch (final IllegalArgumentException iae)
            {
                iae.printStackTrace();
            }
        }

        // on clean les variables
        this.isReceiverRegisered = false;
        // Cleared so that showing the dialog again starts a fresh send cycle.
        this.isProcessing = false;
    }
}
