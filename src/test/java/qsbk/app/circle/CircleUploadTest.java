/*
 * Shares a freshly written picture to the circle and follows it to the end. The cloud storage
 * client uploads to the stub server, the publish page posts the text and picture, and the server
 * lists the new post with a picture key under the user's 1001/ prefix. The follow feed then shows
 * the post at its top, and the picture fetched back through Fresco must have the written file's
 * byte length. The steps run in that order because each one waits for the previous one's effect.
 */
package qsbk.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import com.google.gson.JsonObject;
import com.qiniu.io.IO;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.host.AppDriver;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.publish.CirclePublishActivity;

@RunWith(RobolectricTestRunner.class)
public class CircleUploadTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void sharedPictureIsUploadedToCloudStorageAndPosted() throws Exception {
        // Set before anything uploads, so the cloud storage client sends files to the stub server.
        IO.setUploadUrl(driver.server.url() + "/upload");
        driver.login("小明", "pass1001");
        MainActivity main = driver.launchToMain();
        // The circle tab's follow feed, where the user's own new posts come in at the top.
        main.goTab(MainActivity.TAB_QIUYOUCIRCLE);
        View tab = main.getCurrentFragment().getView();
        // Waiting for a seeded post makes sure the feed has loaded before the list is taken.
        AppDriver.waitFor(() -> AppDriver.showsText(tab, "失眠的第三天"));
        ListView feed = (ListView) AppDriver.find(tab, v -> v instanceof ListView);
        // A 640 by 480 RGB image, all black since a new BufferedImage is zero-filled, is written
        // as PNG into the app's cache dir; its file length is the reference for the last check.
        File picture = new File(driver.app.getCacheDir(), "saved.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Enters through the helper that starts the circle publish page with the file's path.
        QiuyouCircleHelper.shareImageToCircle(main, ShareMsgItem.create(picture.getAbsolutePath(), false));
        final Activity publish = AppDriver.next(main, CirclePublishActivity.class);
        ((EditText) publish.findViewById(R.id.publish_content)).setText("存一张图");
        publish.findViewById(R.id.publish_submit).performClick();
        // The publish page finishing is taken as the end of the upload and the post.
        AppDriver.waitFor(publish::isFinishing);
        // The first of the user's articles on the server is expected to be the new post.
        JsonObject post = driver.get("/circle/user/1001/articles").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("存一张图", post.get("content").getAsString());
        assertTrue(post.getAsJsonArray("pic_urls").get(0).getAsJsonObject().get("url").getAsString().startsWith("1001/"));
        AppDriver.waitFor(() -> {
            // Scrolls to the top on every poll, where new posts come in.
            feed.setSelection(0);
            return AppDriver.showsText(feed, "存一张图");
        });
        // The feed's picture of the post, fetched through the app's image pipeline, is the picture posted.
        String url = ((CircleArticle) feed.getAdapter().getItem(0)).picUrls.get(0).getImageUrl();
        DataSource<CloseableReference<PooledByteBuffer>> image = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null);
        AppDriver.waitFor(image::isFinished);
        assertTrue(image.hasResult());
        // The encoded bytes the pipeline returns must be exactly as many as the file that was
        // shared.
        assertEquals(picture.length(), image.getResult().get().size());
    }
}
