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
    public static DialogConfirm newInstance(final ActivityEcrirePost activity, final int type)
    {
        // Picks the message from the post type: 0 new topic, 1 answer, 2 or 3 message, 4 blog, any
        // other value the generic title.
        final DialogConfirm dialog = DialogConfirm.newInstance(type == ActivityEcrirePost.TYPE_NOUVEAU_SUJET ? R.string.dialogConfirmNewTopic : type == ActivityEcrirePost.TYPE_REPONSE ? R.string.dialogConfirmNewAnswer : type == ActivityEcrirePost.TYPE_MESSAGE_PRIVE || type == ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE ? R.string.dialogConfirmNewMessage : type == ActivityEcrirePost.TYPE_BLOG ? R.string.dialogConfirmNewBlog : R.string.dialogConfirmTitle);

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
