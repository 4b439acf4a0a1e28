/*
 * Asks the user to confirm deleting a photo identified by an href. newInstance stores the href in
 * the fragment arguments, and onCreateDialog builds a yes/no alert whose yes handler reads the
 * href back and passes it to the parent fragment's removePhoto. The deletion only happens when the
 * dialog is shown as a child of a FragmentComptePhotos.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.clubandroid.view.FragmentComptePhotos;
import com.ldf.clubdocti.view.R;

public class DialogConfirmDelete extends DialogFragment
{
    public static DialogConfirmDelete newInstance(final String href)
    {
        final DialogConfirmDelete dialogConfirmDelete = new DialogConfirmDelete();

        final Bundle arguments = new Bundle();
        // The key "href" must match the one read back in the yes handler.
        arguments.putString("href", href);
        dialogConfirmDelete.setArguments(arguments);

        return dialogConfirmDelete;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setIcon(com.ldf.forummodule.R.drawable.ic_notification)
                .setTitle(R.string.dialogConfirmDeleteTitle)
                .setMessage(R.string.dialogConfirmDelete)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                // The instanceof test is already false for null. Under any other
                                // parent, yes removes nothing.
                                if (getParentFragment() != null && getParentFragment() instanceof FragmentComptePhotos)
                                {
                                    ((FragmentComptePhotos) getParentFragment()).removePhoto(getArguments().getString("href"));
                                    DialogConfirmDelete.this.dismiss();
                                }
                            }

                        }
                ).setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                DialogConfirmDelete.this.dismiss();
                            }
                        }
                ).create();
    }
}
