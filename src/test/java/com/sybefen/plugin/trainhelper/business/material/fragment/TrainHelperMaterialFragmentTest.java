package com.sybefen.plugin.trainhelper.business.material.fragment;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.business.homepage.TrainHelperHomeActivity;
import com.sybefen.plugin.trainhelper.business.material.externallink.TrainHelperExternalLinkActivity;
import com.sybefen.plugin.trainhelper.business.material.fileupload.TrainHelperFileUploadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** "+" on the home screen opens the material panel: the server's slogan picture is downloaded and shown; the entries open the upload screens. */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperMaterialFragmentTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void panelShowsServerSloganAndEntriesOpenUploadScreens() throws Exception {
        TrainHelperHomeActivity activity = Robolectric.buildActivity(TrainHelperHomeActivity.class).setup().get();
        // The panel is built on this click, so the slogan view may not exist until the looper
        // runs.
        activity.findViewById(R.id.btn_add).performClick();
        // The wait is on the width, not just any bitmap, because another picture can be shown
        // first.
        await("slogan shown", () -> slogan(activity) instanceof BitmapDrawable
                && ((BitmapDrawable) slogan(activity)).getBitmap().getWidth() == 120);
        assertEquals(40, ((BitmapDrawable) slogan(activity)).getBitmap().getHeight()); // the seed's 120x40, not the 300x80 default

        // The saved copy lives in the app's external files under `train`, named `slogan.png`
        // whatever the seed's file name.
        File saved = new File(activity.getExternalFilesDir("train"), "slogan.png");
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/sybefen/fshttp/server/files/"
                + server.seed().getString("sloganImage")).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("file://" + saved.getAbsolutePath(), activity.getSharedPreferences("Trainhelper_fileupload",
                Context.MODE_PRIVATE).getString("sloganUrl", null));

        // The audio entry exists in the layout but is not shown.
        assertFalse(activity.findViewById(R.id.rl_upload_audio).isShown());
        activity.findViewById(R.id.rl_upload_file).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainHelperFileUploadActivity.class.getName(), started.getComponent().getClassName());
        // 3 and 0 are the `upload_file_type` values the upload screen reads for document and
        // video.
        assertEquals(3, started.getIntExtra("upload_file_type", -1));
        activity.findViewById(R.id.rl_upload_video).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainHelperFileUploadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("upload_file_type", -1));
        activity.findViewById(R.id.rl_upload_ex_link).performClick();
        assertEquals(TrainHelperExternalLinkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null until the panel's view exists, so the await can poll before the panel is built.
     */
    private static Drawable slogan(TrainHelperHomeActivity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.iv_top_text);
        return view == null ? null : view.getDrawable();
    }
}
