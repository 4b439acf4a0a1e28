/*
 * Account tab listing the member's blog articles from UserManager's feed. charger builds the
 * adapter and requests page 1 of the feed; recevoir refills the list from the user's stored feed
 * and shows an empty or error message. A tapped row opens ActivityArticleDetail with the "article"
 * and "pseudo" extras it reads.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.wrapper.BlogWrapper;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.UserManager;

/**
 * Onglet des articles du blog du membre ; un article touché s'ouvre avec ses commentaires
 */
public class FragmentCompteBlog extends FragmentCompteOnglet {

    private ArrayAdapter<BlogItem> adapter;

    public FragmentCompteBlog() {
        super(R.string.compteBlog, R.string.compteMonBlog);
    }

    @Override
    protected String[] actions() {
        return new String[]{UserManager.NOTIF_FEED_BLOG_OK, UserManager.NOTIF_FEED_BLOG_ERR};
    }

    @Override
    protected void charger() {
        adapter = new ArrayAdapter<BlogItem>(getActivity(), R.layout.row_blog, R.id.blog_titre) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates row_blog and writes the item's toString into blog_titre,
                // which is then overwritten with the real title.
                View vue = super.getView(position, convertView, parent);
                BlogWrapper wrapper = new BlogWrapper(vue);
                wrapper.getTitleView().setText(getItem(position).getTitre());
                // The content is rendered as HTML; a null content becomes an empty description.
                wrapper.getDescriptionView().setText(Html.fromHtml(getItem(position).getContenu() == null ? "" : getItem(position).getContenu()));
                return vue;
            }
        };
        getListe().setAdapter(adapter);
        getListe().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", adapter.getItem(position)).putExtra("pseudo", pseudo));
            }
        });
        // Only page 1 of the feed is requested.
        UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo, 1);
    }

    @Override
    protected void recevoir(Intent intent) {
        if (UserManager.NOTIF_FEED_BLOG_OK.equals(intent.getAction())) {
            adapter.clear();
            adapter.addAll(UserManager.getInstance(getActivity()).getUser(pseudo).getFeedBlog());
            // 0 hides the message, so a filled list shows no text.
            etat(adapter.isEmpty() ? R.string.blogVide : 0);
        } else {
            etat(R.string.blogErreur);
        }
    }
}
