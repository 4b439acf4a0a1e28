/*
 * Builds a generic DialogConfirm asking whether to download a picture. On OK it broadcasts the
 * NOTIF_DOWNLOAD_START action to whatever listens for it; declining does nothing. newInstance
 * returns the base DialogConfirm type, not this subclass.
 */
package com.ldf.clubandroid.dialog;

import android.content.Intent;

import com.ldf.clubdocti.view.R;

public class DialogConfirmDownloadFragment extends DialogConfirm
{
    /*
     *  CONSTANTES
     */
    public static final String NOTIF_DOWNLOAD_START = "clubdocti-notif-image-download-start";

    /**
     * Return une dialog de confirmation du telechargement
     *
     * @return DialogConfirm
     */
    public static DialogConfirm newInstance()
    {
        final DialogConfirm dialog = DialogConfirm.newInstance(R.string.dialogConfirmDownloadPicture);

        final DialogConfirm.OnOptionChoosedListener listener = new DialogConfirm.OnOptionChoosedListener()
        {
            @Override
            public void onOptionChoosed(final boolean isOK)
            {
                if (isOK)
                {
                    // getActivity is read when the choice is made, so the dialog must still be
                    // attached at that moment.
                    dialog.getActivity().sendBroadcast(new Intent(DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START));
                }
            }
        };

        dialog.setOnOptionChoosedListener(listener);

        return dialog;
    }

}
