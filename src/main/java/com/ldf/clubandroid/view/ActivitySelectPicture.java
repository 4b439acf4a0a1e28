/*
 * Runs a pick, upload and return flow: onCreate opens an image chooser, onActivityResult decodes
 * the picked image into a bitmap and passes it to ConnexionManager.uploadImage, and the receiver
 * closes the activity once the upload reports success or failure. On success the caller gets
 * RESULT_OK with the bbcode; any failure along the way ends with RESULT_CANCELED.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.ldf.clubandroid.dialog.DialogProgressFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.manager.ConnexionManager;

import java.io.InputStream;

/**
 * Activity qui fait choisir une photo, l'envoie, et rend son bbcode sous "data"
 */
public class ActivitySelectPicture extends MasterApplication {

    /**
     * Request code tying onActivityResult to the chooser started in onCreate.
     */
    private static final int IMAGE_PICK = 1;

    /**
     * BroadcastReceiver écoutant la fin de l'envoi
     */
    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action here is NOTIF_UPLOAD_ERR, the only other one registered.
            if (ConnexionManager.NOTIF_UPLOAD_OK.equals(intent.getAction())) {
                ActivitySelectPicture.this.setResult(RESULT_OK, new Intent().putExtra("data", intent.getStringExtra("bbCode")));
            } else {
                Toast.makeText(context, R.string.pictureError, Toast.LENGTH_SHORT).show();
                ActivitySelectPicture.this.setResult(RESULT_CANCELED);
            }
            // The activity closes on either outcome, handing its result back to the caller.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnexionManager.NOTIF_UPLOAD_OK);
        intentFilter.addAction(ConnexionManager.NOTIF_UPLOAD_ERR);
        // Registered before the chooser starts, so no upload answer can arrive unheard.
        registerReceiver(broadCastReceiver, intentFilter);

        // Au premier lancement seulement : après une recréation, le choix revient par onActivityResult
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, getString(R.string.pictureChoose)), IMAGE_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != IMAGE_PICK) {
            return;
        }
        Bitmap bitmap = null;
        // A cancelled chooser or an empty result skips decoding and leaves bitmap null.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data that isn't a decodable image, which is
                // reported just below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                Toast.makeText(this, R.string.pictureError, Toast.LENGTH_SHORT).show();
            }
        }
        // Covers cancel, missing data and unreadable images alike.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // la dialog montre la progression ; la réponse arrive par broadcast
            ConnexionManager.getInstance(this).uploadImage(this, bitmap, "photo_" + System.currentTimeMillis(), false, new DialogProgressFragment());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws; the catch keeps onDestroy
            // running.
            unregisterReceiver(broadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
