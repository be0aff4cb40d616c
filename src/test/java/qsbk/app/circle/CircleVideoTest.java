package qsbk.app.circle;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleVideoTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void tappedCircleVideoOpensTheImmersivePage() throws Exception {
        MainActivity main = driver.launchToMain();
        // The post as a feed's video cell holds it when its player is tapped.
        CircleArticle video = (CircleArticle) CircleArticle.parseJson(new JSONObject(
                driver.get("/circle/article/video").getAsJsonArray("data").get(0).toString()));
        VideoImmersionCircleActivity.launch(main, video, 0, true);
        final Activity page = Screens.next(main, VideoImmersionCircleActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(page.getWindow().getDecorView(), "新学的舞"));
    }
}
