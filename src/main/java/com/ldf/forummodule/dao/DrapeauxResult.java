package com.ldf.forummodule.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sujets d'un drapeau, tous forums confondus : les pages suivantes s'ajoutent à la liste
 */
public class DrapeauxResult {
    private List<Sujet> sujets = new ArrayList<>();
    private String nextPageHref;

    public DrapeauxResult(JSONObject result) throws JSONException {
        add(result);
    }

    public void add(JSONObject result) throws JSONException {
        // A missing resource object throws JSONException before anything is added.
        JSONObject resource = result.getJSONObject("resource");
        // Topics from every page accumulate, so a page read twice adds its topics twice. These
        // topics have no parent subcategory.
        sujets.addAll(Sujet.parseList(resource, null));
        // vide à la dernière page
        nextPageHref = resource.optString("next_page_href");
    }

    public List<Sujet> getSujets() {
        return sujets;
    }

    public String getNextPageHref() {
        return nextPageHref;
    }
}
