package qsbk.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.qiniu.io.IO;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.host.AppDriver;
import qsbk.app.model.common.ShareMsgItem;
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
        IO.setUploadUrl(driver.server.url() + "/upload");
        driver.login("小明", "pass1001");
        MainActivity main = driver.launchToMain();
        File picture = new File(driver.app.getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4});
        }
        QiuyouCircleHelper.shareImageToCircle(main, ShareMsgItem.create(picture.getAbsolutePath(), false));
        final Activity publish = AppDriver.next(main, CirclePublishActivity.class);
        ((EditText) publish.findViewById(R.id.publish_content)).setText("存一张图");
        publish.findViewById(R.id.publish_submit).performClick();
        AppDriver.waitFor(publish::isFinishing);
        JsonObject post = driver.get("/circle/user/1001/articles").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("存一张图", post.get("content").getAsString());
        assertTrue(post.getAsJsonArray("pic_urls").get(0).getAsJsonObject().get("url").getAsString().startsWith("1001/"));
    }
}
