package com.ldf.clubandroid.utils;

import java.text.Normalizer;

public class StringOperation {

    /**
     * Retire les accents et les espaces : "Mode & Beauté" donne "Mode&Beaute"
     */
    public static String sansAccentEspace(String texte) {
        // NFD splits "é" into "e" plus a combining mark, and \p{M} then removes the mark.
        return Normalizer.normalize(texte, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replace(" ", "");
    }
}
