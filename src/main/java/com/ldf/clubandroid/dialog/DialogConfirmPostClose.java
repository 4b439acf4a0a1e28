/*
 * Builds a DialogConfirm asking whether to close the post being written. Accepting finishes the
 * given activity; declining does nothing.
 */
package com.ldf.clubandroid.dialog;

import android.app.Activity;

import com.ldf.clubdocti.view.R;

public class DialogConfirmPostClose
{
    /**
     * Return une dialog de confirmation de fermeture
     *
     * @return DialogConfirm
     */
    public static DialogConfirm newInstance(final Activity activity)
    {
        final DialogConfirm dialog = DialogConfirm.newInstance(R.string.dialogConfirmPostClose);

        final DialogConfirm.OnOptionChoosedListener listener = new DialogConfirm.OnOptionChoosedListener()
        {
            @Override
            public void onOptionChoosed(final boolean isOK)
            {
                if (isOK)
                {
                    // The activity captured when the dialog was created is the one finished.
                    activity.finish();
                }
            }
        };

        dialog.setOnOptionChoosedListener(listener);

        return dialog;
    }
}
