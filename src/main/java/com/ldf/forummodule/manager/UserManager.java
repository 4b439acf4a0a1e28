/*
 * Loads a forum user's profile, albums, blog feed, article comments, forum posts, album photos and
 * photo comments from the club web service, and can send a profile update. Each request runs on a
 * new background thread and reports its result through a broadcast intent, named by the NOTIF_
 * constants or by a per-article action string. One process-wide instance keeps a map from pseudo
 * to User, so every request for the same pseudo fills the same User object; the workers write into
 * User, AlbumPhoto, BlogItem and Photo objects before they broadcast. getInstance must first be
 * called with a non-null Context, because every worker broadcasts through that stored Context.
 * Paged lists either take an explicit page or work out the next page from how many items are
 * already loaded.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.dao.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    //USER MANAGEMENT
    public final static String NOTIF_USER_OK = "clubdocti-user-ok";
    public final static String NOTIF_USER_ERR = "clubdocti-user-err";
    /**
     * Each METHOD_ template has its __USER__ (and id) placeholders replaced and is then appended
     * to Config.URL_WS_CLUB; SetIsFriend also sends its PUT to this profile path.
     */
    public final static String METHOD_GET_INFOS ="users/__USER__/";
    //ALBUM MANAGEMENT
    public final static String NOTIF_ALBUM_OK = "clubdocti-album-ok";
    public final static String NOTIF_ALBUM_ERR = "clubdocti-album-err";
    public final static String METHOD_GET_ALBUMS = "users/__USER__/categories/";
    /**
     * Page size for albums, used both as results_per_page and as the divisor when GetAlbums
     * computes totalPage.
     */
    private final static int NB_ALBUM = 5;

    //BLOG MANAGEMENT
    public final static String NOTIF_FEED_BLOG_OK = "clubdocti-blog-ok";
    public final static String NOTIF_FEED_BLOG_ERR = "clubdocti-blog-err";
    /**
     * The page query in this template is never sent as written: GetFeedBlog cuts the URL at
     * "?page=" and appends its own page and a page size of 25.
     */
    public final static String METHOD_GET_LIST_BLOG = "users/__USER__/medias/articles/?page=1&results_per_page=200";
    public final static String METHOD_GET_BLOG_DETAIL = "users/__USER__/medias/articles/__ARTICLE_ID__/";


    //POST USER MANAGEMENT
    public final static String NOTIF_POSTUSER_OK = "clubdocti-postuser-ok";
    public final static String NOTIF_POSTUSER_ERR = "clubdocti-postuser-err";
    public final static String METHOD_GET_POSTUSER = "users/__USER__/forum_posts/";


    //PHOTO MANAGEMENT
    public final static String NOTIF_PHOTOS_OK = "clubdocti-photos-ok";
    public final static String NOTIF_PHOTOS_ERR = "clubdocti-photos-err";
    public final static String METHOD_GET_LIST_PHOTOS = "users/__USER__/categories/__CATEGORYID__/medias/photos/";
    public final static String METHOD_GET_PHOTO = "users/__USER__/medias/photos/__PHOTO_ID__/";
    /**
     * Page size for album photos; GetPhotosAlbum derives the next page as loaded photos / 10 + 1.
     */
    private final static int NB_PHOTOS = 10;
    
    //PHOTO COMMENT MANAGEMENT
    public final static String NOTIF_PHOTOS_COMMENT_OK = "clubdocti-photos-comment-ok";
    public final static String NOTIF_PHOTOS_COMMENT_ERR = "clubdocti-photos-comment-err";
    /**
     * Page size for photo comments; 25 loaded comments lead to page 2.
     */
    private final static int NB_COMMENT = 25;
    
    //GET PHOTO ID MANAGEMENT
    public final static String NOTIF_PHOTO_ID_OK = "clubdocti-photo-id-ok";
    public final static String NOTIF_PHOTO_ID_ERR = "clubdocti-photo-id-err";
    
    /**
     * Page size shared by the blog feed, the article comments and the forum posts.
     */
    private final static int NB_ITEM = 25;


    /**
     * Static state is shared by every caller in the process; listUser is replaced only when
     * getInstance creates a new instance.
     */
    private static UserManager instance = null;
    private static HashMap<String, User> listUser;
    /**
     * Every non-null Context given to getInstance replaces this one, and all background workers
     * broadcast through whichever Context is stored when they finish.
     */
    private static Context mContext;

    /**
     * Only the instance is cleared; the next getInstance then replaces listUser with an empty map,
     * so every cached User is dropped at that point, while mContext is kept.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * A null context keeps the previously stored Context. The method is not synchronized, so the
     * first calls should come from a single thread.
     */
    public static UserManager getInstance(Context context) {
        if(context != null) {
            mContext = context;
        }
        if (instance == null) {
            listUser = new HashMap<>();
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Creates and stores a User the first time a pseudo is seen, so the result is never null.
     * Synchronized on the instance because worker threads call it at the same time as the UI.
     */
    public synchronized User getUser(String pseudo) {
        if (listUser.get(pseudo) == null)
            listUser.put(pseudo, new User(pseudo));
        return listUser.get(pseudo);
    }

    public void getUserInfos(String pseudo) {
        User user = getUser(pseudo);
        // Returns at once; the outcome arrives later as NOTIF_USER_OK or NOTIF_USER_ERR.
        new Thread(new GetInfos(user)).start();
    }

    /**
     * Refreshes one User from the profile endpoint and broadcasts the outcome.
     */
    private class GetInfos implements Runnable {

        private User user;

        public GetInfos(User user) {
            this.user = user;
        }


        @Override
        public void run() {
            //Recuperation objet serveur a jour
            user = getUser(user.getPseudoToUse());
            // A null response, an "error" key or any exception while reading "resource" all lead
            // to the same NOTIF_USER_ERR with no detail.
            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }
            //Preparation de la requete
            String url = Config.URL_WS_CLUB + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse());
            JSONObject res = ApiManager.callAPI(url, true, false);

            if (res == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }


            if (res.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            } else {
                try {
                    JSONObject info = res.getJSONObject("resource");
                    user.updateUser(info);

                    mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                }
            }
        }
    }

    public void launchAlbumsGetting(String pseudo) {
        User user = getUser(pseudo);
        // Without a page, the first one; albums, unlike the other lists, do not derive the next
        // page from what is loaded.
        new Thread(new GetAlbums(user, 1)).start();
    }

    /**
     * Loads an explicit album page; GetAlbums stores it through setListeAlbums together with its
     * page number.
     */
    public void launchAlbumsGetting(String pseudo, int page) {
        User user = getUser(pseudo);
        new Thread(new GetAlbums(user, page)).start();
    }

    /**
     * Fetches one page of a user's albums, keeps only the accessible ones, and broadcasts the page
     * together with the total page count.
     */
    private class GetAlbums implements Runnable {
        private User user;
        private int pageForced;

        public GetAlbums(User user, int pageForced) {
            this.user = user;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            int page = pageForced;

            String url = Config.URL_WS_CLUB + METHOD_GET_ALBUMS.replace("__USER__", user.getPseudoToUse());
            // Any query that starts at "?page=" is cut off so the paging parameters appear only
            // once; for pseudo bob and page 2 the URL ends in
            // users/bob/categories/?page=2&results_per_page=5.
            if (url.contains("?page=")) {
                String[] tmp = url.split("\\?page=");
                url = tmp[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ALBUM;


            JSONObject res = ApiManager.callAPI(url, true, false);

            if (res == null) {
                // On failure the reported page steps back by one so the caller can retry the same
                // page; page 1 stays at 1.
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page != 1 ? page - 1 : page));
                return;
            }
            if (res.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page != 1 ? page - 1 : page));
            } else {
                try {
                    // Albums whose isAccessible is false are dropped, so a stored page can hold
                    // fewer than 5 albums even when the server returned a full page.
                    JSONArray jsonAlbums = res.getJSONObject("resource").getJSONArray("resources");
                    List<AlbumPhoto> listeAlbums = new ArrayList<>();
                    AlbumPhoto tmpAlbumItem;
                    for (int i = 0; i < jsonAlbums.length(); i++) {
                        tmpAlbumItem = new AlbumPhoto(jsonAlbums.getJSONObject(i), user.getPseudoToUse());
                        if (tmpAlbumItem.isAccessible()) {
                            listeAlbums.add(tmpAlbumItem);
                        }
                    }

                    user.setListeAlbums(listeAlbums, page);
                    // Page count rounds up: 12 albums give 3 pages, exactly 10 give 2.
                    int totalCount = res.optJSONObject("resource").optInt("results_count");
                    // Without results_count, optInt gives 0 and (0 - 1) / 5 truncates to 0 in
                    // Java, so totalPage still comes out as 1.
                    mContext.sendBroadcast(
                            new Intent(NOTIF_ALBUM_OK)
                                    .putExtra("page", page)
                                    .putExtra("totalPage", (totalCount - 1) / NB_ALBUM + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports the same stepped-back page as a network failure.
                    mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page != 1 ? page - 1 : page));
                }
            }
        }
    }

    /**
     * Page -1 makes the worker derive the comment page from the comments already loaded.
     */
    public BlogItem launchArticleGetting(BlogItem item, String pseudo) {
        return launchArticleGetting(item,pseudo,-1);
    }
    /**
     * Returns at once: the BlogItem from the user's feed with the same idSpecial if there is one,
     * otherwise the item that was passed. The worker's constructor runs the same lookup, so the
     * caller and the thread fill the same object.
     */
    public BlogItem launchArticleGetting(BlogItem item,String pseudo,int page){
        User user = getUser(pseudo);
        BlogItem result = item;
        for(int i=0; i< user.getFeedBlog().size();i++){
            if(item.getIdSpecial().equals(user.getFeedBlog().get(i).getIdSpecial())) {
                result = user.getFeedBlog().get(i);
                break;
            }
        }
        new Thread(new GetArticleDetail(item,user,page)).start();
        return result;
    }

    /**
     * Loads an article's detail when needed, then one page of its comments. It broadcasts
     * "clubdocti-blog-ok-" or "clubdocti-blog-err-" followed by the article's idSpecial, so
     * receivers can register for a single article.
     */
    private class GetArticleDetail implements Runnable{

        private int pageForced;
        private BlogItem item;
        private User user;

        public GetArticleDetail(BlogItem item,User user,int pageForced){
            this.pageForced = pageForced;
            this.user = user;
            this.item = item;
            for(int i = 0; i<user.getFeedBlog().size(); i++){
                if(item.getIdSpecial().equals(user.getFeedBlog().get(i).getIdSpecial())) {
                    this.item = user.getFeedBlog().get(i);
                    break;
                }
            }
        }
        @Override
        public void run() {
            if (user == null) {
                mContext.sendBroadcast(new Intent("clubdocti-blog-err-"+item.getIdSpecial()));
                return;
            }

            // A null comment link means the article detail has not been loaded yet. It is fetched
            // first and passed to construct, and the comment request below then reads getComHref.
            if (item.getComHref() == null) {
                String url = Config.URL_WS_CLUB + METHOD_GET_BLOG_DETAIL.replace("__USER__", user.getPseudoToUse())
                        .replace("__ARTICLE_ID__", item.getIdSpecial()) + "?convert_app_url=true";
                JSONObject res = ApiManager.callAPI(url, true, false);
                if (res == null || res.has("error")) {
                    mContext.sendBroadcast(new Intent("clubdocti-blog-err-"+item.getIdSpecial()));
                    return;
                } else {
                    item.construct(res.optJSONObject("resource"));
                }
            }
            int page = item.getListCom().size();
            // With 30 comments loaded and pageForced -1, 30 / 25 + 1 requests page 2; with none
            // loaded it requests page 1.
            page = pageForced==-1 ? page/NB_ITEM+1 : pageForced;

            String url_comment = item.getComHref();
            // Everything after "page=" is replaced, so any parameters after it in the link are
            // dropped and results_per_page=25 is added; a link without "page=" is requested
            // unchanged.
            if (url_comment.contains("page=")) {
                String[] tmp = url_comment.split("page=");
                url_comment = tmp[0] + "page=" + page + "&results_per_page=" + NB_ITEM;
            }

            JSONObject res = ApiManager.callAPI(url_comment, true, false);
            if (res == null || res.has("error")) {
                mContext.sendBroadcast(new Intent("clubdocti-blog-err-"+item.getIdSpecial()));
            } else {
                try {
                    JSONObject payload = res.getJSONObject("resource");
                    // updateItemBlog receives the page number; the "count" extra is results_count,
                    // or -1 when it is absent.
                    item.updateItemBlog(payload,page);
                    int totalCount = payload.optInt("results_count", -1);

                    mContext.sendBroadcast(new Intent("clubdocti-blog-ok-"+item.getIdSpecial()).putExtra("count",totalCount));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent("clubdocti-blog-err-"+item.getIdSpecial()));
                }
            }
        }
    }


    public void launchFeedBlogGetting(String pseudo) {
        User user = getUser(pseudo);
        // Page -1 lets the worker continue from the number of feed items already loaded.
        new Thread(new GetFeedBlog(-1, user)).start();
    }

    public void launchFeedBlogGetting(String pseudo, int page) {
        User user = getUser(pseudo);
        new Thread(new GetFeedBlog(page, user)).start();
    }

    /**
     * Fetches one page of a user's blog feed and stores it on the User through setListeFeedBlog.
     */
    private class GetFeedBlog implements Runnable {
        private User user;
        private int pageForced;

        public GetFeedBlog(int pageForced, User user) {
            this.pageForced = pageForced;
            this.user = user;
        }

        @Override
        public void run() {
            // The User is looked up again under its getPseudoToUse value, and the fetched page is
            // stored on the User found under that key.
            user = getUser(user.getPseudoToUse());
            int page = user.getFeedBlog().size();
            // 50 loaded items give page 50 / 25 + 1 = 3; a partial last page of 10 items gives
            // page 1 again, so that page is requested a second time.
            page = pageForced==-1 ? page/NB_ITEM+1 : pageForced;

            String url = Config.URL_WS_CLUB + METHOD_GET_LIST_BLOG.replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                String[] tmp = url.split("\\?page=");
                url = tmp[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ITEM + "&convert_app_url=true";

            JSONObject res = ApiManager.callAPI(url, true, false);
            if (res == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                return;
            }
            // This response is checked for an "errors" key; the other requests here check for
            // "error".
            if (res.has("errors")) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
            } else {
                try {
                    JSONArray resources = res.getJSONObject("resource").getJSONArray("resources");
                    List<BlogItem> listBlog = new ArrayList<>();
                    for (int i = 0; i < resources.length(); i++) {
                        // The inner try skips only the entry that fails to parse, so the rest of
                        // the page is still stored.
                        try {
                            BlogItem tmp = new BlogItem(resources.getJSONObject(i));
                            listBlog.add(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Note the argument order: page comes first here, while setListeAlbums and
                    // setListPostUser take the list first.
                    user.setListeFeedBlog(page,listBlog);

                    int totalCount = res.optJSONObject("resource").optInt("results_count",-1);

                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_OK).putExtra("count", totalCount));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                }
            }
        }
    }

    public void launchPostUserGetting(String pseudo) {
        User user = getUser(pseudo);
        new Thread(new GetPostUser(-1, user)).start();
    }

    public void launchPostUserGetting(String pseudo, int page) {
        User user = getUser(pseudo);
        new Thread(new GetPostUser(page, user)).start();
    }

    /**
     * Fetches one page of the forum posts a user has written and stores it through
     * setListPostUser.
     */
    private class GetPostUser implements Runnable {
        private int pageForced;
        private User user;


        public GetPostUser(int pageForced, User user) {
            this.user = user;
            this.pageForced = pageForced;
        }


        @Override
        public void run() {
            user = getUser(user.getPseudoToUse());
            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }

            // The next page comes from the posts already loaded, in the same way as the blog feed
            // with a page size of 25.
            int page = user.getListPostUser().size();
            page = pageForced==-1 ? page/NB_ITEM+1 : pageForced;

            String url = Config.URL_WS_CLUB + METHOD_GET_POSTUSER.replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                String[] tmp = url.split("\\?page=");
                url = tmp[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ITEM;

            JSONObject res = ApiManager.callAPI(url, true, false);
            if (res == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }
            if (res.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
            } else {
                try {
                    // Unlike the other lists, this response holds "resources" and "results_count"
                    // at the top level rather than inside "resource".
                    JSONArray resources = res.getJSONArray("resources");
                    List<PostUser> listPost = new ArrayList<>();
                    for (int i = 0; i < resources.length(); i++) {
                        try {
                            // PostUser is built with the stored Context; a post that fails to
                            // parse is skipped and the others are kept.
                            PostUser tmp = new PostUser(mContext, resources.getJSONObject(i));
                            listPost.add(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    user.setListPostUser(listPost, page);

                    int totalCount = res.optInt("results_count", -1);

                    mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_OK).putExtra("count", totalCount));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                }

            }
        }
    }

    /**
     * Always passes -1, so the next photo page is derived from the photos the album already holds.
     */
    public void launchPhotosAlbumGetting(AlbumPhoto album){
        new Thread(new GetPhotosAlbum(album, -1)).start();
    }

    private class GetPhotosAlbum implements Runnable{

        private int pageForced;
        private AlbumPhoto album;
        private User user;

        public GetPhotosAlbum(AlbumPhoto album, int pageForced){
            this.pageForced = pageForced;
            this.album = album;
        }

        @Override
        public void run() {
            // The owner comes from the album itself, and the album's own URL template gets that
            // user's pseudo in place of __USER__.
            user = getUser(album.getPseudo());
            int page = album.getListePhotos().size();
            page = pageForced==-1 ? page/NB_PHOTOS +1 : pageForced;
            String url = album.getUrl().replace("__USER__",user.getPseudoToUse());
            if (url.contains("?page=")) {
                String[] tmp = url.split("\\?page=");
                url = tmp[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_PHOTOS;
            
            JSONObject res = ApiManager.callAPI(url, true, false);
            if (res == null) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                return;
            }
            // This endpoint signals failure with "error_code". A 403 sets the album's total count
            // to 0 and broadcasts NOTIF_PHOTOS_OK with count 0; any other code broadcasts
            // NOTIF_PHOTOS_ERR.
            if(res.has("error_code")){
                // A forbidden album is reported as an empty one
                if(res.optInt("error_code", 0) == 403){
                    album.setTotalCount(0);
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_OK).putExtra("album", album).putExtra("count", 0));
                }else{
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                }
                
            }else {
                try {
                    
                    JSONArray resources = res.getJSONObject("resource").getJSONArray("resources");
                    // The new page is appended to a copy of the photos already loaded, so photos
                    // build up across calls; with pageForced 1 the list starts empty instead.
                    List<Photo> listPhoto = new ArrayList<>(album.getListePhotos());
                    if(pageForced == 1){
                        listPhoto = new ArrayList<>();
                    }
                    for (int i = 0; i < resources.length(); i++) {
                        Photo tmp = new Photo(mContext, resources.getJSONObject(i));
                        listPhoto.add(tmp);
                    }
                    album.setListePhotos(listPhoto);

                    // optInt gives 0 when results_count is missing; the count also travels in the
                    // broadcast next to the album.
                    int totalCount = res.optJSONObject("resource").optInt("results_count");

                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_OK).putExtra("album", album).putExtra("count", totalCount));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                }
            }
        }
    }
    
    public Photo launchPhotoCommentGetting(Photo item, String pseudo){
        return launchPhotoCommentGetting(item, pseudo, -1);
    }
    
     /**
      * Searches every album of the user for a photo with the same id and returns it, or the photo
      * that was passed. The break leaves only the inner loop, so when several albums hold the id,
      * the last match wins.
      */
     public Photo launchPhotoCommentGetting(Photo item,String pseudo,int page){
        User user = getUser(pseudo);
        Photo res = item;
        for(int i=0; i<user.getListeAlbums().size();i++){
            for(int j=0;j<user.getListeAlbums().get(i).getListePhotos().size();j++){
                if(item.getId().equals(user.getListeAlbums().get(i).getListePhotos().get(j).getId())) {
                    res = user.getListeAlbums().get(i).getListePhotos().get(j);
                    break;
                }
            }
        }
        new Thread(new PhotoCommentGetting(item,user, page)).start();
        return res;
    }

    /**
     * Loads one page of a photo's comments into the cached Photo object and broadcasts the photo
     * id with the total count.
     */
    private class PhotoCommentGetting implements Runnable{

        private int pageForced;
        private Photo item;

        public PhotoCommentGetting(Photo item, User user, int pageForced){
            this.pageForced = pageForced;
            this.item = item;
            for(int i=0; i<user.getListeAlbums().size();i++){
                for(int j=0;j<user.getListeAlbums().get(i).getListePhotos().size();j++){
                    if(item.getId().equals(user.getListeAlbums().get(i).getListePhotos().get(j).getId())) {
                        this.item = user.getListeAlbums().get(i).getListePhotos().get(j);
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            // Returns without any broadcast, so a listener gets no answer in this case.
            if (item == null) return;

            int page = item.getListCommentaires().size();
            // 25 loaded comments with pageForced -1 give 25 / 25 + 1 = page 2.
            page = pageForced==-1 ? page/NB_COMMENT+1 : pageForced;

            String url = item.getHrefComment();
            // The comment link gets the same "page=" rewrite as article comments, with a page size
            // of 25.
            if(url.contains("page=")){
                String[] tmp = url.split("page=");
                url = tmp[0]+"page="+page+"&results_per_page="+NB_COMMENT;
            }

            JSONObject res = ApiManager.callAPI(url, true,false);

            if(res==null || res.has("error")){
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
            }else{
                try{
                    JSONObject payload = res.getJSONObject("resource");

                    item.updateItemPhoto(payload,page);

                    int totalcount = payload.optInt("results_count",-1);

                    // Only the success broadcast carries the photo id; the error broadcasts carry
                    // no id, so a receiver cannot tell which photo failed.
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_OK)
                            .putExtra("id", item.getId())
                            .putExtra("count", totalcount));
                }catch (Exception e){
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
                }
            }
        }
    }
    
    /**
     * Fetches a single photo by id for the given pseudo and broadcasts it wrapped in an album of
     * its own.
     */
    public void launchPhotoGetting(String idSpecial, String pseudo){
        new Thread(new getPhoto(idSpecial, pseudo)).start();
    }
    
    private class getPhoto implements Runnable{

        private String idSpecial;
        private String pseudo;

        public getPhoto(String idSpecial, String pseudo){
            this.idSpecial = idSpecial;
            this.pseudo = pseudo;
        }
        @Override
        public void run() {
            // The pseudo is put into the URL as given, not through getUser or getPseudoToUse.
            String url = Config.URL_WS_CLUB+ METHOD_GET_PHOTO.replace("__USER__", pseudo)
                    .replace("__PHOTO_ID__", idSpecial);
            JSONObject res = ApiManager.callAPI(url, true, false);
            if(res==null || res.has("error")){
                mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_ERR));
                return;
            }
            // A new AlbumPhoto is built from the photo's album data and holds only this photo.
            // Nothing is stored in the user cache; the album object reaches receivers only through
            // the broadcast.
            Photo photo = new Photo(mContext, res.optJSONObject("resource"));
            AlbumPhoto album = new AlbumPhoto(photo.getAlbum(), pseudo);
            List<Photo> listPhoto = new ArrayList<>();
            listPhoto.add(photo);
            album.setListePhotos(listPhoto);
            mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_OK).putExtra("album", album));
        }
    }

    /**
     * Sends param as a PUT to the user's profile path and refreshes the User from the reply,
     * reporting through the same notifications as getUserInfos.
     */
    public void setFriend(User user, String param){
        new Thread(new SetIsFriend(user, param)).start();
    }

    private class SetIsFriend implements Runnable {

        private String param;
        private User user;

        public SetIsFriend(User user, String param) {
            this.user = user;
            this.param = param;
        }


        @Override
        public void run() {
            //Recuperation objet serveur a jour
            user = getUser(user.getPseudoToUse());

            //Preparation de la requete
            String url = Config.URL_WS_CLUB + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse());
            // The reply is handled like GetInfos: a null reply, an "error" key or a parse failure
            // sends NOTIF_USER_ERR, and otherwise updateUser runs before NOTIF_USER_OK.
            JSONObject res = ApiManager.callAPIPutWithUrl(url, param, true);

            if (res == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            if (res.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            } else {
                try {

                    JSONObject info = res.getJSONObject("resource");
                    user.updateUser(info);

                    mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                }
            }

        }
    }

}
