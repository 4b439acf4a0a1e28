/*
 * Keeps JSON objects as UTF-8 text and other objects through Java serialization, in files under
 * the external storage root. dir is appended to that root as a plain string, so "/cache" gives
 * root + "/cache". Every write goes through remplacer. Loads return null for a missing or
 * unreadable file. Every failure is logged through ApiManager.log rather than thrown.
 */
package com.ldf.forummodule.manager;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * Cache sur le stockage externe : fichiers JSON et objets sérialisés, dir relatif à sa racine
 */
public class CacheManager {

    private static File getFile(String dir, String name) {
        return new File(Environment.getExternalStorageDirectory() + dir, name);
    }

    public static JSONObject loadCache(String dir, String name) {
        File file = getFile(dir, name);
        if (!file.exists()) return null;
        try {
            // Malformed JSON throws JSONException, which the catch turns into null.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            ApiManager.log("Cache illisible " + file + " " + e.getMessage());
            return null;
        }
    }

    /**
     * A null json fails on toString and is only logged.
     */
    public static void createCache(JSONObject json, String dir, String name) {
        File file = getFile(dir, name);
        try {
            remplacer(file, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ApiManager.log("Cache non écrit " + file + " " + e.getMessage());
        }
    }

    public static Object loadCacheObject(String dir, String name) {
        File file = getFile(dir, name);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns whatever was stored, left to the caller to cast; an unknown or changed class
            // ends in the catch and gives null.
            return in.readObject();
        } catch (Exception e) {
            ApiManager.log("Cache illisible " + file + " " + e.getMessage());
            return null;
        }
    }

    // un objet null efface le fichier
    public static void createCacheObject(Object object, String dir, String name) {
        File file = getFile(dir, name);
        if (object == null) {
            file.delete();
            return;
        }
        // Serializing into memory first means a NotSerializableException happens before the file
        // is touched, so the old cache stays.
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(octets)) {
            out.writeObject(object);
            // Flushing pushes the stream's buffered data into octets before the bytes are read.
            out.flush();
            remplacer(file, octets.toByteArray());
        } catch (Exception e) {
            ApiManager.log("Cache non écrit " + file + " " + e.getMessage());
        }
    }

    // écrit à côté puis renomme : un lecteur voit l'ancien fichier ou le nouveau, jamais un fichier à moitié écrit
    private static void remplacer(File file, byte[] contenu) throws IOException {
        // Creates dir on the first write; if that fails, createTempFile throws IOException.
        file.getParentFile().mkdirs();
        // The temp file sits in the same directory, so the move stays on one file system, which
        // ATOMIC_MOVE requires.
        File aCote = File.createTempFile("." + file.getName() + "-", ".tmp", file.getParentFile());
        try {
            Files.write(aCote.toPath(), contenu);
            // If the file system cannot move atomically, Files.move throws
            // AtomicMoveNotSupportedException and the old file is kept.
            Files.move(aCote.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the temp file no longer exists and delete does nothing;
            // after a failure it removes the leftover.
            aCote.delete();
        }
    }

    /**
     * Deletes only regular files directly in dir; subfolders and their contents stay, and a
     * missing dir makes listFiles return null.
     */
    public static void deleteFolderContent(String dir) {
        File[] files = new File(Environment.getExternalStorageDirectory() + dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }
}
