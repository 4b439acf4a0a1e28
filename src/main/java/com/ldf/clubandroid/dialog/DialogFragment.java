package com.ldf.clubandroid.dialog;

/**
 * Base des dialogues de l'application
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {
}
