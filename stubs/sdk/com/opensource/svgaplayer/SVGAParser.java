// Stand-in for SVGAPlayer's parser: reads the asset and hands back an entity without frames.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SVGAParser {
    public static final Companion Companion = new Companion();

    private static final SVGAParser sShareParser = new SVGAParser();

    private Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static class Companion {
        public SVGAParser shareParser() {
            return sShareParser;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Reads the whole asset on the calling thread and keeps only the raw bytes, where SVGAPlayer
     * parses on a worker thread. Without init, every call ends in onError, and an empty asset
     * still completes.
     */
    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        SVGAVideoEntity entity = null;
        if (mContext != null) {
            try (InputStream in = mContext.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                entity = new SVGAVideoEntity(out.toByteArray());
            } catch (Exception ignored) {
            }
        }
        final SVGAVideoEntity result = entity;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError();
                }
            }
        });
    }
}
