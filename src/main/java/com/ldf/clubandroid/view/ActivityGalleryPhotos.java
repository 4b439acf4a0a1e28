/*
 * Gallery screen for one album: a large photo, a horizontal strip of thumbnails and the comments
 * of the shown photo. afficher switches the shown photo and asks UserManager for its comments,
 * which arrive as NOTIF_PHOTOS_COMMENT_OK and are kept only if they belong to the current photo.
 * The download button opens a confirmation dialog, and the NOTIF_DOWNLOAD_START broadcast makes
 * enregistrer fetch the image on a worker thread and report the outcome with a toast.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.adapter.PhotoThumbAdapter;
import com.ldf.clubandroid.custom.HorizontalListView;
import com.ldf.clubandroid.dialog.DialogConfirmDownloadFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Galerie d'un album (extras "album", "tag_user", "position") : la photo choisie, ses vignettes,
 * les commentaires de la photo, et son enregistrement après confirmation
 */
public class ActivityGalleryPhotos extends MasterApplication {

    private AlbumPhoto album;
    /**
     * The photo currently shown; set only by afficher and read by the receiver.
     */
    private Photo photo;
    private PhotoThumbAdapter vignettes;
    private CommentaireAdapter commentaires;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START.equals(intent.getAction())) {
                // Saves whichever photo is shown at the moment the confirmation arrives.
                enregistrer(photo);
            } else if (UserManager.NOTIF_PHOTOS_COMMENT_OK.equals(intent.getAction()) && photo.getId().equals(intent.getStringExtra("id"))) {
                commentaires.clear();
                commentaires.addAll(photo.getListCommentaires());
            }
        }
    };

    private void afficher(int position) {
        // The object returned by the comment request becomes the current photo; the receiver later
        // reads its comment list.
        photo = UserManager.getInstance(this).launchPhotoCommentGetting(album.getListePhotos().get(position), album.getPseudo());
        // Loads with memory and file cache, no target width, and the default drawable shown when
        // loading fails.
        new AQuery((ImageView) findViewById(R.id.gallery_photo)).policy(0).image(photo.getImage(), true, true, 0, R.drawable.photo_defaut);
        ((TextView) findViewById(R.id.gallery_titre)).setText(photo.getTitre());
        vignettes.setSelection(position);
        // Cleared so the previous photo's comments vanish until the new answer arrives.
        commentaires.clear();
    }

    /**
     * Télécharge l'image dans le dossier Pictures de l'app, puis le dit
     */
    private void enregistrer(final Photo photo) {
        // Network and file work run off the main thread, where Android forbids network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is the last path segment of the image URL, so ".../photos/123.jpg"
                // becomes "123.jpg"; saving the same image twice reuses that file.
                File fichier = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Uri.parse(photo.getImage()).getLastPathSegment());
                boolean ok;
                // try-with-resources closes both the response and the file stream, on success and
                // on failure.
                try (Response reponse = new OkHttpClient().newCall(new Request.Builder().url(photo.getImage()).build()).execute();
                     OutputStream sortie = new FileOutputStream(fichier)) {
                    ok = reponse.isSuccessful();
                    sortie.write(reponse.body().bytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // A failed download leaves no file behind.
                if (!ok)
                    fichier.delete();
                final int message = ok ? R.string.galeriePhotoEnregistree : R.string.galerieErreur;
                // Toasts must be shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityGalleryPhotos.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery_photos);
        album = (AlbumPhoto) getIntent().getSerializableExtra("album");

        // The thumbnail adapter is built on the album's photo list, so thumbnail positions are the
        // list positions afficher expects.
        vignettes = new PhotoThumbAdapter(this, album.getListePhotos());
        HorizontalListView liste = (HorizontalListView) findViewById(R.id.gallery_thumbs);
        liste.setAdapter(vignettes);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                afficher(position);
            }
        });
        commentaires = new CommentaireAdapter(this);
        ((ListView) findViewById(R.id.gallery_comments)).setAdapter(commentaires);
        findViewById(R.id.gallery_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirmDownloadFragment.newInstance().show(getSupportFragmentManager(), "DialogConfirmDownloadFragment");
            }
        });

        IntentFilter filtre = new IntentFilter(DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START);
        filtre.addAction(UserManager.NOTIF_PHOTOS_COMMENT_OK);
        // Registered before afficher launches the first comment request below.
        registerReceiver(broadcastReceiver, filtre);
        // Opens at the tapped thumbnail, or at the first photo when no position was passed.
        afficher(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chapter comes from the "tag_user" extra, giving for example "LoggedUser::Galerie"
        // under the "Photos" section.
        TagHelper.getInstance(this).pushATPage("", "Photos", getIntent().getStringExtra("tag_user"), "", "", "Galerie", "", "", "");
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
