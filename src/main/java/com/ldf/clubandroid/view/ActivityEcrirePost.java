/*
 * A compose screen for five kinds of post, chosen by the int extra "type_post": new forum topic,
 * topic reply, new private-message thread, private-message reply, and blog note. onCreate reads
 * the kind and the matching "parent_post" object from the launching intent into fields, shows or
 * hides the title field and registers broadCastReceiver, which later reads those same fields. The
 * photo and smiley buttons start picker activities whose "data" results are appended to the body
 * in onActivityResult, and link text arrives through a broadcast. The send button validates the
 * fields and then opens a confirmation dialog, while sendConfirmation dispatches the actual post
 * to ConnexionManager by kind. The screen closes itself only when a success broadcast arrives or
 * the user leaves with both fields empty or through the close dialog.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.dialog.DialogConfirm;
import com.ldf.clubandroid.dialog.DialogConfirmPostClose;
import com.ldf.clubandroid.dialog.DialogConfirmPostSend;
import com.ldf.clubandroid.dialog.DialogLinkFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class ActivityEcrirePost.
 */
public class ActivityEcrirePost extends MasterApplication {

    /** The mp thread. */
    private MPThread mpThread;

    /** The titre view. */
    private EditText titreView;

    /** The text view. */
    private EditText textView;

    /** The type. */
    private int type;

    /** The Constant TYPE_NOUVEAU_SUJET. */
    public static final int TYPE_NOUVEAU_SUJET = 0;

    /** The Constant TYPE_REPONSE. */
    public static final int TYPE_REPONSE = 1;

    /** The Constant TYPE_NOUVEAU_MESSAGE_PRIVE. */
    public static final int TYPE_NOUVEAU_MESSAGE_PRIVE = 2;

    /** The Constant TYPE_MESSAGE_PRIVE. */
    public static final int TYPE_MESSAGE_PRIVE = 3;

    /** The Constant TYPE_BLOG. */
    public static final int TYPE_BLOG = 4;

    /** The Constant IMAGE_PICK. */
    private static final int IMAGE_PICK = 123;

    /** The Constant SMILEY_PICK. */
    private static final int SMILEY_PICK = 321;

    /** The destinataires. */
    private String destinataires;

    /** The parent sous categorie. */
    private SousCategorie parentSousCategorie;

    /** The parent sujet. */
    private Sujet parentSujet;

    /** The tag. */
    private String tag;

    /** The tag end. */
    private String tagEnd;

    /** The tag level. */
    private String tagLevel;

    /**
     * Inits the action bar.
     *
     * @param title
     *            the title
     */
    private void initActionBar(String title) {
        // Called once from onCreate with the header computed for the post kind; enabling
        // home-as-up makes the logo or arrow reach onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
    }

    /**
     * Inits the buttons.
     */
    private void initButtons() {

        // Ajout photo
        findViewById(R.id.ecrire_post_photo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // The picked image comes back to onActivityResult under IMAGE_PICK, where its
                // "data" string extra is appended to the body text.
                startActivityForResult(new Intent(ActivityEcrirePost.this, ActivitySelectPicture.class), IMAGE_PICK);
            }
        });

        // Ajout url
        findViewById(R.id.ecrire_post_link).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // The dialog result is not returned here; text is added to the body when a
                // "clubdocti-link_add" broadcast reaches broadCastReceiver, which appends its
                // "texte_link" extra.
                DialogLinkFragment dialog = DialogLinkFragment.newInstance();
                dialog.show(getSupportFragmentManager(), "DialogLink");
            }
        });

        // Ajout smiley
        findViewById(R.id.ecrire_post_smiley).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // Handled in onActivityResult under SMILEY_PICK exactly like an image: the "data"
                // string is appended to the end of the body.
                startActivityForResult(new Intent(ActivityEcrirePost.this, ActivitySelectSmiley.class), SMILEY_PICK);
            }
        });

        // Annulation saisie
        findViewById(R.id.ecrire_post_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // The activity closes silently only when both fields are exactly empty; a single
                // space in either counts as content and opens the close-confirmation dialog.
                // onBackPressed and the home item apply the same rule.
                if ("".equals(titreView.getText().toString()) && "".equals(textView.getText().toString())) {
                    finish();
                } else {
                    DialogConfirm dialog = DialogConfirmPostClose.newInstance(ActivityEcrirePost.this);
                    dialog.show(getSupportFragmentManager(), "DialogPostClose");
                }
            }
        });

        // Envoi message
        findViewById(R.id.ecrire_post_send).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View aView) {
                // Kinds that show a title need both title and body, checked untrimmed, so "  "
                // passes. Reply kinds (TYPE_REPONSE, TYPE_MESSAGE_PRIVE) hide the title and need
                // only a body, checked after trim, so a whitespace-only reply is rejected.
                if ((type == ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE) || (type == ActivityEcrirePost.TYPE_NOUVEAU_SUJET) || (type == ActivityEcrirePost.TYPE_BLOG)) {
                    if ("".equals(titreView.getText().toString()) || "".equals(textView.getText().toString())) {
                        Toast.makeText(ActivityEcrirePost.this, R.string.postWriteErrorField, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if ("".equals(textView.getText().toString().trim())) {
                        Toast.makeText(ActivityEcrirePost.this, R.string.postWriteErrorEmpty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Nothing is posted at this point; the dialog gets this activity and the kind, and
                // the post itself is made by sendConfirmation.
                DialogConfirm dialog = DialogConfirmPostSend.newInstance(ActivityEcrirePost.this, type);
                dialog.show(getSupportFragmentManager(), "DialogPostSend");
            }
        });

    }

    /**
     * Inits the view colors.
     */
    private void initViewColors() {
        // Uses colour index 0 from ColorManager; called from onResume, so the bar is recoloured
        // every time the screen returns to the foreground.
        findViewById(R.id.ecrire_post_bar).setBackgroundColor(ColorManager.getColor(0, this));
    }

    /**
     * Tag an action to Amazon.
     *
     * @param aContentAction
     *            String
     * @param aPostType
     *            int
     */
    public void amazonTag(String aContentAction, int aPostType) {
        // Si l'utilisateur est connecté et les tags Amazon sont activés
        if (ConnexionManager.isConnected() && Constant.TAG_AMAZON) {
            // Reached only for a connected user with Constant.TAG_AMAZON on. The user's post count
            // is what is passed as the visit count.
            User user = ConnexionManager.getUser();
            int visitCount = user.getNbPost();
            int userProfileId = user.getIdUser();
            String securityToken = user.getHash();
            String encryptedEmail = user.getEncryptedEmail();
            String pseudo = user.getPseudoToUse();
            String forumOrCpId = null;
            String idForumOrCp = null;

            // A new topic reads parentSousCategorie; any other kind reads parentSujet, which
            // onCreate sets only for TYPE_REPONSE. sendConfirmation calls this only with those two
            // kinds.
            if (aPostType == TYPE_NOUVEAU_SUJET) {
                forumOrCpId = parentSousCategorie.getParentCategorie().getParentForum().getIdForum();
                idForumOrCp = parentSousCategorie.getId();
            } else {
                forumOrCpId = parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getIdForum();
                // For a reply the second id is the category id, one level above the sub-category,
                // whereas a new topic sends the sub-category's own id.
                idForumOrCp = parentSujet.getParentSousCategorie().getParentCategorie().getId();

            }
            String typePage = "topics";

            AmazonManager.sendUserTracking(forumOrCpId, idForumOrCp, typePage, aContentAction, visitCount, userProfileId, pseudo, encryptedEmail, securityToken);
        }
    }

    /**
     * Manage tag.
     */
    public synchronized void manageTag() {
        // Found which type page is going to display
        boolean isAnswer = false;
        // isAnswer is true when the sub-category title differs from its category title. Then both
        // titles go out as two levels, otherwise only the sub-category title as the first level.
        // Example: category "Santé" with sub-category "Sommeil" sends "Santé","Sommeil"; with
        // sub-category "Santé" it sends "Santé","".
        switch (type) {
        case TYPE_NOUVEAU_SUJET:
            if (parentSousCategorie != null) {

                if (!parentSousCategorie.getParentCategorie().getTitre().equals(parentSousCategorie.getTitre())) {
                    isAnswer = true;
                }
                // Pass it to the TagHelper
                TagHelper.getInstance(this).pushATPage("", "Nouveau Sujet", "Forum " + parentSousCategorie.getParentCategorie().getParentForum().getTitre(), isAnswer ? parentSousCategorie.getParentCategorie().getTitre()
                        : parentSousCategorie.getTitre(), isAnswer ? parentSousCategorie.getTitre() : "", "Nouveau sujet_" + parentSousCategorie.getTitre(), "", "", "");
            }
            break;
        case TYPE_REPONSE:

            if (parentSujet != null) {
                if (!parentSujet.getParentSousCategorie().getParentCategorie().getTitre().equals(parentSujet.getParentSousCategorie().getTitre())) {
                    isAnswer = true;
                }
                // Pass it to the TagHelper
                TagHelper.getInstance(this).pushATPage("", "Réponse", "Forum " + parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getTitre(), isAnswer ? parentSujet.getParentSousCategorie().getParentCategorie().getTitre()
                        : parentSujet.getParentSousCategorie().getTitre(), isAnswer ? parentSujet.getParentSousCategorie().getTitre() : "", "Réponse_" + parentSujet.getTitre(), "", "", "");
            }
            break;
        // Falls through, so a new private thread and a private reply push the same "Messages"
        // page. TYPE_BLOG matches no case and pushes no page.
        case TYPE_NOUVEAU_MESSAGE_PRIVE:
            // Pass it to the TagHelper
        case TYPE_MESSAGE_PRIVE:
            // Pass it to the TagHelper
            TagHelper.getInstance(this).pushATPage("", "Messages", "Messages", "", "", "Nouveau Message", "", "", "");
            break;
        }
        // Runs for every kind, including TYPE_BLOG and a missing parent object.
        BatchHelper.tagScreen(BatchConstant.TAG_ECRIRE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only on RESULT_OK, so a cancelled pick leaves the body unchanged. The
        // text is appended at the end of the body, not at the cursor.
        if (requestCode == IMAGE_PICK) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("data");
                if (textView != null && message != null) {
                    textView.append(message);
                }
            }
        }
        if (requestCode == SMILEY_PICK) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("data");
                if (textView != null && message != null) {
                    textView.append(message);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Success actions show a toast and finish the screen. Error actions only show a toast and keep
     * the screen open with its text, so the user can send again. Each action string must also be
     * added to the IntentFilter in onCreate, or it is never delivered.
     */
    public BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("clubdocti-postmpthread-ok".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
                finish();
            } else if ("clubdocti-postmpthread-err".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
            } else if ("clubdocti-postnoteblog-ok".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageNoteSend, Toast.LENGTH_SHORT).show();
                finish();
            } else if ("clubdocti-postnoteblog-err".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageNoteError, Toast.LENGTH_SHORT).show();
            } else if ("clubdocti-postmessageprive-ok".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
                finish();
            } else if ("clubdocti-postmessageprive-err".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
            } else if ("clubdocti-postmessage-ok".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
                finish();
            } else if ("clubdocti-postmessage-err".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
            } else if ("clubdocti-posttopic-ok".equals(intent.getAction())) {
                // Only a new topic sets parentSousCategorie, which the event data below
                // dereferences.
                Toast.makeText(context, R.string.messageTopicSend, Toast.LENGTH_SHORT).show();

                Map<String, String> tagData = new HashMap<String, String>();
                tagData.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_CONTENU_ACTION_CREATE_POST);
                tagData.put(BatchConstant.EVENT_KEY_FORUM, parentSousCategorie.getParentCategorie().getParentForum().getTitre());
                tagData.put(BatchConstant.EVENT_KEY_CATEGORY, parentSousCategorie.getParentCategorie().getTitre());
                tagData.put(BatchConstant.EVENT_KEY_SUB_CATEGORY, parentSousCategorie.getTitre());

                BatchHelper.tagEvent(BatchConstant.EVENT_CONTENU, tagData);
                // finish only schedules teardown, so the refresh broadcast below is still sent
                // from this activity afterwards.
                finish();
                // Asks receivers of "clubdocti-need-message-sujet-refresh" to reload once the
                // topic has been created.
                sendBroadcast(new Intent("clubdocti-need-message-sujet-refresh"));
            } else if ("clubdocti-posttopic-err".equals(intent.getAction())) {
                Toast.makeText(context, R.string.messageTopicError, Toast.LENGTH_SHORT).show();
            } else if ("clubdocti-link_add".equals(intent.getAction())) {
                if (textView != null) {
                    // The link text is appended to the end of the body, the same as picker
                    // results.
                    textView.append("" + intent.getStringExtra("texte_link"));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Same empty-fields rule as the cancel button: any content in either field routes back
        // presses through DialogPostClose.
        if ("".equals(titreView.getText().toString()) && "".equals(textView.getText().toString())) {
            super.onBackPressed();
        } else {
            DialogConfirm dialog = DialogConfirmPostClose.newInstance(ActivityEcrirePost.this);
            dialog.show(getSupportFragmentManager(), "DialogPostClose");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On any recreation, such as rotation or a restore after process death, the screen closes
        // instead of being rebuilt. Typed text and the parent object are therefore not restored,
        // and the receiver is never registered.
        if (savedInstanceState != null) {
            this.finish();
            return;
        }

        setContentView(R.layout.act_ecrire_post);

        // With no "type_post" extra, the screen behaves as a new topic and expects a SousCategorie
        // in "parent_post".
        type = getIntent().getIntExtra("type_post", TYPE_NOUVEAU_SUJET);
        String text = getIntent().getStringExtra("text_post");
        tag = getIntent().getStringExtra("tag_post");
        tagEnd = getIntent().getStringExtra("tag_post_end");
        tagLevel = getIntent().getStringExtra("tag_level_post");

        titreView = (EditText) findViewById(R.id.ecrire_post_titre);
        textView = (EditText) findViewById(R.id.ecrire_post_text);

        String titreHeader = "";
        // Each case casts "parent_post" to the class its kind needs; a mismatch throws
        // ClassCastException. "text_post" prefills the title for a new topic and the body for the
        // two reply kinds, and is ignored for new private threads and blog notes.
        switch (type) {
        case TYPE_NOUVEAU_SUJET:
            parentSousCategorie = (SousCategorie) getIntent().getSerializableExtra("parent_post");
            titreView.setText(text == null ? "" : text);
            titreView.setVisibility(View.VISIBLE);
            titreHeader = getString(R.string.messageHeaderTopic);
            break;
        case TYPE_REPONSE:
            textView.setText(text == null ? "" : text);
            parentSujet = (Sujet) getIntent().getSerializableExtra("parent_post");
            titreView.setVisibility(View.GONE);
            // parentSujet must be present here, since its title is read for the header.
            titreHeader = getString(R.string.messageHeaderAnswerTo) + parentSujet.getTitre();
            break;
        case TYPE_NOUVEAU_MESSAGE_PRIVE:
            destinataires = (String) getIntent().getSerializableExtra("parent_post");
            titreView.setVisibility(View.VISIBLE);
            titreHeader = getString(R.string.messageHeaderPublic);
            break;
        case TYPE_MESSAGE_PRIVE:
            textView.setText(text == null ? "" : text);
            mpThread = (MPThread) getIntent().getSerializableExtra("parent_post");
            titreView.setVisibility(View.GONE);
            titreHeader = getString(R.string.messageHeaderPrivate);
            break;
        case TYPE_BLOG:
            titreView.setVisibility(View.VISIBLE);
            titreHeader = getString(R.string.messageHeaderNote);
            break;
        }
        // Puts the cursor after any prefilled body so typing continues after it rather than before
        // it.
        textView.setSelection(textView.getText().length());

        IntentFilter intentFilter = new IntentFilter("clubdocti-postmessage-ok");
        intentFilter.addAction("clubdocti-postmessage-err");
        intentFilter.addAction("clubdocti-posttopic-ok");
        intentFilter.addAction("clubdocti-posttopic-err");
        intentFilter.addAction("clubdocti-postmessageprive-ok");
        intentFilter.addAction("clubdocti-postmessageprive-err");
        intentFilter.addAction("clubdocti-postmpthread-ok");
        intentFilter.addAction("clubdocti-postmpthread-err");
        intentFilter.addAction("clubdocti-postnoteblog-ok");
        intentFilter.addAction("clubdocti-postnoteblog-err");
        intentFilter.addAction("clubdocti-link_add");
        intentFilter.addAction("post_sent");
        // The receiver gets only broadcasts from this app, which is how the send and link results
        // reach the screen. It stays registered until onDestroy.
        ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        initActionBar(titreHeader);
        initButtons();
    }

    @Override
    protected void onDestroy() {
        // Unregistering throws if the receiver was never registered, as when onCreate returned
        // early at the saved-state check; the catch keeps onDestroy going.
        try {
            unregisterReceiver(broadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ones other than home.
        switch (item.getItemId()) {
        case android.R.id.home:
            if ("".equals(titreView.getText().toString()) && "".equals(textView.getText().toString())) {
                finish();
            } else {
                DialogConfirm dialog = DialogConfirmPostClose.newInstance(this);
                dialog.show(getSupportFragmentManager(), "DialogPostClose");
            }
            // The home item follows the same close rule as back and the cancel button.
            return true;
        default:
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the image or smiley picker pushes the page tag
        // again.
        manageTag();
        getSupportActionBar().setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
        }
        initViewColors();
    }

    /**
     * Send confirmation.
     */
    public void sendConfirmation() {

        // The post call is made first, then the analytics calls. The screen stays open here and
        // closes only when broadCastReceiver gets a success action.
        Bundle params = null;

        switch (this.type) {
        case ActivityEcrirePost.TYPE_NOUVEAU_SUJET:
            // Title and body are sent as typed, without trimming.
            ConnexionManager.getInstance(ActivityEcrirePost.this).postNewTopic(parentSousCategorie, titreView.getText().toString(), textView.getText().toString());
            params = new Bundle();
            params.putString("idCat", parentSousCategorie.getId());
            params.putString("idForum", parentSousCategorie.getParentCategorie().getParentForum().getId());
            // The kind passed must be TYPE_NOUVEAU_SUJET or TYPE_REPONSE, the only ones amazonTag
            // can resolve a forum for.
            amazonTag("post", TYPE_NOUVEAU_SUJET);
            TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum", "Envoyer_Nouveau_Sujet");
            break;
        case ActivityEcrirePost.TYPE_REPONSE:
            ConnexionManager.getInstance(ActivityEcrirePost.this).postMessageSujet(parentSujet, textView.getText().toString());
            params = new Bundle();
            params.putString("idCat", parentSujet.getParentSousCategorie().getParentCategorie().getId());
            params.putString("idForum", parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getId());
            amazonTag("post", TYPE_REPONSE);
            TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum", "Envoyer_Message");
            break;
        case ActivityEcrirePost.TYPE_MESSAGE_PRIVE:
            // mpThread was set in onCreate only for TYPE_MESSAGE_PRIVE, the only kind that reaches
            // this branch.
            ConnexionManager.getInstance(ActivityEcrirePost.this).postMessagePrive(mpThread, textView.getText().toString());
            TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP", "Envoyer_Message");
            break;
        case ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE:
            // destinataires is the String passed as "parent_post" when the screen was opened for a
            // new private thread.
            ConnexionManager.getInstance(ActivityEcrirePost.this).postNewMessagePriveThread(destinataires, titreView.getText().toString(), textView.getText().toString());
            TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP", "Envoyer_Nouveau_Message");
            break;
        case ActivityEcrirePost.TYPE_BLOG:
            // A blog note has no parent object; only title and body are passed.
            ConnexionManager.getInstance(ActivityEcrirePost.this).postNewNoteBlog(titreView.getText().toString(), textView.getText().toString());
            TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Compte", "Envoyer_Nouveau_Article");
            break;
        }
    }
}
