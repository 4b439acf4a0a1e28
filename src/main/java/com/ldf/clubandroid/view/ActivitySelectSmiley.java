/*
 * Lists smiley codes in a plain text list and returns the tapped one as the "data" extra. The
 * codes come from ForumManager.launchSmiliesRequest; each NOTIF_SMILIES_OK refills the adapter
 * from ForumManager's smiley list, and an error toast appears only when nothing is listed yet.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.manager.ForumManager;

/**
 * Activity qui liste les smileys ; le code choisi revient sous "data"
 */
public class ActivitySelectSmiley extends MasterApplication {

    /** Les codes affichés */
    private ArrayAdapter<String> adapter;

    /**
     * BroadcastReceiver écoutant le chargement des smileys
     */
    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ForumManager.NOTIF_SMILIES_OK.equals(intent.getAction())) {
                // Clearing first means a repeated success replaces the rows rather than doubling
                // them.
                adapter.clear();
                for (Smiley smiley : ForumManager.getInstance(ActivitySelectSmiley.this).getListSmilies()) {
                    adapter.add(smiley.getCode());
                }
            } else if (adapter.isEmpty()) {
                // une erreur après le cache garde la liste déjà affichée
                Toast.makeText(context, R.string.smileyError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each code is shown through its toString in the platform's one-line row layout.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is the code string itself, not the Smiley object.
                setResult(RESULT_OK, new Intent().putExtra("data", adapter.getItem(position)));
                finish();
            }
        });
        setContentView(listView);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ForumManager.NOTIF_SMILIES_OK);
        intentFilter.addAction(ForumManager.NOTIF_SMILIES_ERR);
        // Registered before the request is launched below, so its answer is not missed.
        registerReceiver(broadCastReceiver, intentFilter);

        ForumManager.getInstance(this).launchSmiliesRequest();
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
