/*
 * Shows one blog article as a list: the HTML body and a comment button as fixed headers, the
 * loaded comments as rows, and a "more" footer. Each page of comments is requested through
 * UserManager.launchArticleGetting, and the answer comes back as a broadcast named after the
 * article's special id; the receiver then refills the adapter from the article's comment list. A
 * new comment goes through ConnexionManager.sendComment, and its success triggers another fetch.
 * The receiver is registered in onCreate before the first request and unregistered in onDestroy.
 */
package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubandroid.wrapper.ArticleWrapper;
import com.ldf.clubandroid.wrapper.BoutonWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

/**
 * Article d'un blog (extras "article", "pseudo" : son auteur) : le texte, ses commentaires page par
 * page, et l'ajout d'un commentaire
 */
public class ActivityArticleDetail extends MasterApplication {

    /**
     * Replaced in onCreate by the object launchArticleGetting returns; the receiver reads its
     * comment list, so later fetches keep using this reference.
     */
    private BlogItem article;
    private String pseudo;
    private CommentaireAdapter commentaires;
    private BoutonWrapper bouton;
    private FooterWrapper footer;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every answer, success or failure, ends a footer-triggered load, so the spinner is
            // hidden and the "more" label shown before anything else.
            footer.getLoadingView().setVisibility(View.GONE);
            footer.getPlusView().setVisibility(View.VISIBLE);
            // The article id is part of the action name, so answers for another article are not
            // caught here.
            if (("clubdocti-blog-ok-" + article.getIdSpecial()).equals(action)) {
                int total = intent.getIntExtra("count", 0);
                // Cleared and refilled from the article's comment list, so the rows always mirror
                // that list instead of piling up.
                commentaires.clear();
                commentaires.addAll(article.getListCom());
                bouton.getNbComView().setText(getString(R.string.commentaires, total));
                // The footer stays visible while fewer comments are shown than the server count:
                // 20 shown of 35 keeps it, 35 of 35 hides it.
                footer.getBaseView().setVisibility(commentaires.getCount() < total ? View.VISIBLE : View.GONE);
            } else if (ConnexionManager.NOTIF_SEND_COMMENT_OK.equals(action)) {
                Toast.makeText(context, R.string.commentaireEnvoye, Toast.LENGTH_SHORT).show();
                // Le nouveau commentaire est le dernier : la page qui suit les pages pleines
                UserManager.getInstance(context).launchArticleGetting(article, pseudo);
            } else if (ConnexionManager.NOTIF_SEND_COMMENT_ERR.equals(action)) {
                Toast.makeText(context, R.string.commentaireErreur, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.commentairesErreur, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void ecrire() {
        // Final so the Send handler can read the typed text when the button is pressed.
        final EditText texte = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.commenter).setView(texte)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome arrives later as NOTIF_SEND_COMMENT_OK or
                        // NOTIF_SEND_COMMENT_ERR through the receiver.
                        ConnexionManager.getInstance(ActivityArticleDetail.this).sendComment(texte.getText().toString(), article.getComHref());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pseudo = getIntent().getStringExtra("pseudo");
        article = (BlogItem) getIntent().getSerializableExtra("article");
        setTitle(article.getTitre());

        ListView liste = new ListView(this);
        View vueArticle = getLayoutInflater().inflate(R.layout.row_article, liste, false);
        new ArticleWrapper(vueArticle).getWebView().loadDataWithBaseURL(null, article.getContenu(), "text/html", "utf-8", null);
        // Headers are added with isSelectable false so they take no list clicks, and, like the
        // footer, before setAdapter is called.
        liste.addHeaderView(vueArticle, null, false);
        View vueBouton = getLayoutInflater().inflate(R.layout.row_bouton, liste, false);
        bouton = new BoutonWrapper(vueBouton, this);
        bouton.getSelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ecrire();
            }
        });
        liste.addHeaderView(vueBouton, null, false);
        footer = new FooterWrapper(getLayoutInflater().inflate(R.layout.row_footer, liste, false), this);
        // Hidden until the first answer tells whether more comments remain.
        footer.getBaseView().setVisibility(View.GONE);
        footer.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label for the spinner; the receiver swaps them back when the answer
                // arrives.
                footer.getPlusView().setVisibility(View.GONE);
                footer.getLoadingView().setVisibility(View.VISIBLE);
                UserManager.getInstance(ActivityArticleDetail.this).launchArticleGetting(article, pseudo);
            }
        });
        liste.addFooterView(footer.getBaseView(), null, false);
        commentaires = new CommentaireAdapter(this);
        liste.setAdapter(commentaires);
        setContentView(liste);

        // Registered before the request is launched so an early answer is not missed.
        IntentFilter filtre = new IntentFilter("clubdocti-blog-ok-" + article.getIdSpecial());
        filtre.addAction("clubdocti-blog-err-" + article.getIdSpecial());
        filtre.addAction(ConnexionManager.NOTIF_SEND_COMMENT_OK);
        filtre.addAction(ConnexionManager.NOTIF_SEND_COMMENT_ERR);
        registerReceiver(broadcastReceiver, filtre);
        article = UserManager.getInstance(this).launchArticleGetting(article, pseudo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty chapters are skipped, so the page is named "Blog::" followed by the article
        // title, under the "Compte" section.
        TagHelper.getInstance(this).pushATPage("", "Compte", "Blog", "", "", article.getTitre(), "", "", "");
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onDestroy running.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
