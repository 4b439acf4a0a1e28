/*
 * Account tab showing the member's photo albums, one row per album with a strip of thumbnails.
 * Albums arrive page by page through launchAlbumsGetting, and the next page is requested when the
 * list is scrolled to its end; each album not yet seen then gets a photo request whose answer is
 * copied into the matching album. The demandes and charges sets, keyed by cle, remember which
 * albums were asked for and which have answered. Deletion goes through a confirmation dialog and
 * removePhoto, after which the removed URL is stripped from every album.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.adapter.PhotoThumbAdapter;
import com.ldf.clubandroid.dialog.DialogConfirmDelete;
import com.ldf.clubandroid.wrapper.ListAlbumWrapper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Onglet des albums du membre (page suivante en fin de liste), chacun avec ses vignettes ; une
 * vignette touchée ouvre la galerie, un appui long du membre connecté supprime la photo
 */
public class FragmentComptePhotos extends FragmentCompteOnglet {

    /**
     * Replaced on each album page answer by the user's album list from UserManager; the adapter
     * and the receiver both read it.
     */
    private List<AlbumPhoto> albums = new ArrayList<>();
    // albums (pseudo + adresse) dont les photos sont demandées, et ceux dont la réponse est arrivée
    private Set<String> demandes = new HashSet<>();
    private Set<String> charges = new HashSet<>();
    private AlbumAdapter adapter;
    /**
     * page and totalPage come from the last album answer; chargement blocks another page request
     * while one is in flight.
     */
    private int page;
    private int totalPage;
    private boolean chargement;
    /**
     * URL of the last photo sent for removal, matched when the success broadcast arrives.
     */
    private String hrefSupprime;

    public FragmentComptePhotos() {
        super(R.string.comptePhotos, R.string.compteMesPhotos);
    }

    /**
     * Concatenates pseudo and album URL, so pseudo "membre" and URL "/album/12" give
     * "membre/album/12".
     */
    private static String cle(AlbumPhoto album) {
        return album.getPseudo() + album.getUrl();
    }

    public void removePhoto(String href) {
        // Kept so the success branch, which reads no extras, knows which photo to drop.
        hrefSupprime = href;
        ConnexionManager.getInstance(getActivity()).removePhoto(href);
    }

    @Override
    protected String[] actions() {
        return new String[]{UserManager.NOTIF_ALBUM_OK, UserManager.NOTIF_ALBUM_ERR, UserManager.NOTIF_PHOTOS_OK, UserManager.NOTIF_PHOTOS_ERR,
                ConnexionManager.NOTIF_REMOVE_PHOTO_OK, ConnexionManager.NOTIF_REMOVE_PHOTO_ERR};
    }

    @Override
    protected void charger() {
        adapter = new AlbumAdapter();
        getListe().setAdapter(adapter);
        getListe().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with 10 rows, first visible 6 and 4 visible,
                // 6+4 ≥ 10 requests page+1 unless a load is running or this is the last page.
                // totalItemCount > 0 skips the empty list before the first answer.
                if (!chargement && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && page < totalPage) {
                    chargement = true;
                    UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, page + 1);
                }
            }
        });
        // Set before the first request so the scroll listener cannot ask for a page meanwhile.
        chargement = true;
        UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, 1);
    }

    @Override
    protected void recevoir(Intent intent) {
        String action = intent.getAction();
        if (UserManager.NOTIF_ALBUM_OK.equals(action)) {
            chargement = false;
            // Missing extras default to 1, which stops further paging.
            page = intent.getIntExtra("page", 1);
            totalPage = intent.getIntExtra("totalPage", 1);
            albums = UserManager.getInstance(getActivity()).getUser(pseudo).getListeAlbums();
            for (AlbumPhoto album : albums) {
                // Set.add returns false for a key already present, so each album's photos are
                // requested once even though every page answer walks the whole list again.
                if (demandes.add(cle(album)))
                    UserManager.getInstance(getActivity()).launchPhotosAlbumGetting(album);
            }
            // 0 hides the message once at least one album is listed.
            etat(albums.isEmpty() ? R.string.photosVide : 0);
        } else if (UserManager.NOTIF_ALBUM_ERR.equals(action)) {
            chargement = false;
            etat(R.string.photosErreur);
        } else if (UserManager.NOTIF_PHOTOS_OK.equals(action) || UserManager.NOTIF_PHOTOS_ERR.equals(action)) {
            AlbumPhoto recu = (AlbumPhoto) intent.getSerializableExtra("album");
            // Marked even on error, so the row can show its "no photo" message instead of waiting
            // forever.
            charges.add(cle(recu));
            for (AlbumPhoto album : albums) {
                // Matched by key rather than by object, and copied into every listed album with
                // that key.
                if (cle(album).equals(cle(recu)))
                    album.setListePhotos(recu.getListePhotos());
            }
        } else if (ConnexionManager.NOTIF_REMOVE_PHOTO_OK.equals(action)) {
            // Removes each photo whose URL equals hrefSupprime, in all albums.
            for (AlbumPhoto album : albums) {
                Iterator<Photo> photos = album.getListePhotos().iterator();
                while (photos.hasNext()) {
                    if (photos.next().getUrl().equals(hrefSupprime))
                        photos.remove();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.photoSupprimeeErreur, Toast.LENGTH_SHORT).show();
        }
        // Runs after every action so rows reflect new albums, photos or removals.
        adapter.notifyDataSetChanged();
    }

    /**
     * Une ligne par album : titre, vignettes, ou "aucune photo" une fois l'album chargé vide
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public AlbumPhoto getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_album, parent, false);
                convertView.setTag(new ListAlbumWrapper(convertView));
            }
            ListAlbumWrapper wrapper = (ListAlbumWrapper) convertView.getTag();
            final AlbumPhoto album = getItem(position);
            final List<Photo> photos = album.getListePhotos();
            wrapper.getTitleView().setText(album.getTitre());
            // Before its answer an empty album shows neither the message nor the strip; after it,
            // the message appears only if the album is still empty.
            wrapper.getNadaView().setVisibility(photos.isEmpty() && charges.contains(cle(album)) ? View.VISIBLE : View.GONE);
            wrapper.getListView().setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
            // A new thumbnail adapter on each bind, because a recycled row may have shown another
            // album.
            wrapper.getListView().setAdapter(new PhotoThumbAdapter(getActivity(), photos));
            wrapper.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position here is the photo's index in this album, which the gallery uses as
                    // its starting photo.
                    startActivity(new Intent(getActivity(), ActivityGalleryPhotos.class).putExtra("album", album)
                            .putExtra("tag_user", isMasterUser ? "LoggedUser" : "OtherUser").putExtra("position", position));
                }
            });
            // Only the connected user's own albums get long-press deletion; null clears a listener
            // left on a recycled row.
            wrapper.getListView().setOnItemLongClickListener(!isMasterUser ? null : new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is given the photo URL that removePhoto later sends.
                    DialogConfirmDelete.newInstance(photos.get(position).getUrl()).show(getChildFragmentManager(), "DialogConfirmDelete");
                    return true;
                }
            });
            return convertView;
        }
    }
}
