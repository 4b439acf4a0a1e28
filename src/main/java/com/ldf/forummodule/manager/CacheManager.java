package com.ldf.forummodule.manager;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            ApiManager.log("Cache illisible " + file + " " + e.getMessage());
            return null;
        }
    }

    public static void createCache(JSONObject json, String dir, String name) {
        File file = getFile(dir, name);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ApiManager.log("Cache non écrit " + file + " " + e.getMessage());
        }
    }

    public static Object loadCacheObject(String dir, String name) {
        File file = getFile(dir, name);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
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
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            ApiManager.log("Cache non écrit " + file + " " + e.getMessage());
        }
    }

    public static void deleteFolderContent(String dir) {
        File[] files = new File(Environment.getExternalStorageDirectory() + dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }
}
