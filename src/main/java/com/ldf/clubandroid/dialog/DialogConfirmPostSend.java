package com.ldf.clubandroid.dialog;

import com.ldf.clubandroid.view.ActivityEcrirePost;
import com.ldf.clubdocti.view.R;

public class DialogConfirmPostSend
{
    /**
     * Return une dialog de confirmation d'envoi
     *
     * @return DialogConfirm
     */
    public static DialogConfirm newInstance(final ActivityEcrirePost activity, final int location)
    {
        // Picks the message from location: 0 new topic, 1 answer, 2 or 3 message, 4 blog, any
        // other value the generic title.
        final DialogConfirm dialog = DialogConfirm.newInstance(location == 0 ? R.string.dialogConfirmNewTopic : location == 1 ? R.string.dialogConfirmNewAnswer : location == 3 || location == 2 ? R.string.dialogConfirmNewMessage : location == 4 ? R.string.dialogConfirmNewBlog : R.string.dialogConfirmTitle);

        final DialogConfirm.OnOptionChoosedListener listener = new DialogConfirm.OnOptionChoosedListener()
        {
            @Override
            public void onOptionChoosed(final boolean isOK)
            {
                // Only a positive answer sends.
                if (isOK)
                {
                    // Sending is left to the activity.
                    activity.sendConfirmation();
                }
            }
        };

        dialog.setOnOptionChoosedListener(listener);

        return dialog;
    }
}
