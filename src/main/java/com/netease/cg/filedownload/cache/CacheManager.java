/*
 * Persists the whole map of game infos as one Java-serialized blob in the app's private file
 * "game.data". Each update overwrites the full blob, and each get reads and deserializes it again.
 * Any read or deserialization failure yields null rather than an exception.
 */
package com.netease.cg.filedownload.cache;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.filedownload.utils.FileIOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 缓存管理
 */
public class CacheManager {

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static class SingletonHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    private File cachedFile;


    private CacheManager() {
        cachedFile = new File(GlobalInfo.getApp().getFilesDir(), "game.data");
    }


    public static CacheManager getInstance() {
        return CacheManager.SingletonHolder.INSTANCE;
    }

    public HashMap<String, NCGGameInfo> get() {
        byte[] serializableData = FileIOUtil.readFile2BytesByStream(cachedFile);
        return deserialize(serializableData);
    }

    /**
     * A null map is ignored, so the stored data is kept rather than cleared.
     */
    public void update(HashMap<String, NCGGameInfo> map) {
        if (map == null) {
            return;
        }
        FileIOUtil.writeFileFromBytesByStream(cachedFile, serialize(map));
    }


    /**
     * Closing the ObjectOutputStream flushes its buffered bytes into baos before toByteArray reads
     * them.
     */
    private byte[] serialize(final HashMap<String, NCGGameInfo> map) {
        ObjectOutputStream oos;
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            oos.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null for a missing file or an unreadable or incompatible blob, so callers must
     * handle null as "no cache".
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, NCGGameInfo> deserialize(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ObjectInputStream ois;
        ByteArrayInputStream bais;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            HashMap<String, NCGGameInfo> map = (HashMap<String, NCGGameInfo>) (ois.readObject());
            ois.close();
            bais.close();
            return map;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }

}
