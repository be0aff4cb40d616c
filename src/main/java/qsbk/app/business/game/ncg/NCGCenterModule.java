/*
 * Configures the game-center SDK when NCG.init registers this module: images are shown through the
 * app's Fresco loader, downloads use GameDownloadConfig, and login goes through NCGAuthImpl.
 */
package qsbk.app.business.game.ncg;

import android.content.Context;
import android.widget.ImageView;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.api.NCGModule;
import com.netease.cg.center.sdk.imageloader.NCGImageLoader;

import qsbk.app.image.FrescoImageloader;

public class NCGCenterModule implements NCGModule {
    @Override
    public void apply(Context context, NCGCenter.NCGCenterBuilder builder) {
        // 使用应用自己的 Fresco 图片加载替代 SDK 的 ImageLoader
        builder.setImageLoader(new NCGImageLoader() {
            @Override
            public void showImage(Context context, ImageView imageView, String url) {
                // Passes the URL straight to Fresco; the context argument is not used.
                FrescoImageloader.loadBitmapToImage(imageView, url);

            }
        });



        // Each apply call creates new config and auth instances.
        builder.setConfig(new GameDownloadConfig());
        builder.setAuth(new NCGAuthImpl());
    }
}
