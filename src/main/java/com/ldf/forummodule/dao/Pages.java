package com.ldf.forummodule.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Liste chargée page par page : une page forcée remplace cette page, la liste entière est
 * la suite des pages dans l'ordre
 */
class Pages<T> extends TreeMap<Integer, List<T>> {

    /**
     * Pages are joined in ascending page number, and an empty map gives an empty list.
     */
    List<T> toutes() {
        List<T> liste = new ArrayList<>();
        for (List<T> page : values()) liste.addAll(page);
        return liste;
    }
}
