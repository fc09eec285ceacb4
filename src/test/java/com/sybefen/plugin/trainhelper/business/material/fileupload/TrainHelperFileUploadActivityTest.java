/*
 * Drives the file-upload screen with the host's file service bound in-process. A video picked
 * through the real media picker goes up in chunks, and a document picked through the host's attach
 * page goes up through the file server. Each reaches the server's store with its type, name, size
 * and a path whose bytes download back unchanged. Two more tests cover 提交 with no finished upload,
 * including after a delete. The screen is opened with an `upload_file_type` extra: 0 for video, 3
 * for a document. Picker request codes are 0 for video and 111 for the native document picker.
 */
package com.sybefen.plugin.trainhelper.business.material.fileupload;

import static com.sybefen.plugin.trainhelper.TestServer.await;
import static com.sybefen.plugin.trainhelper.TestServer.awaitDialog;
import static com.sybefen.plugin.trainhelper.TestServer.clickText;
import static com.sybefen.plugin.trainhelper.TestServer.pickAdministrator;
import static com.sybefen.plugin.trainhelper.TestServer.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mibetra.fs.pluginapi.file.beans.FileInfo;
import com.mibetra.fs.pluginapi.fileserver.FileService;
import com.mibetra.fs.pluginapi.fileserver.IFileServer;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.TestServer;
import com.sybefen.plugin.trainhelper.business.material.mediaselector.TrainHelperMediaSelectActivity;
import com.sybefen.plugin.trainhelper.utils.AttachLoad;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * A picked video goes up in chunks and its token reaches createOrUpdate; a local document goes through the
 * host's file server and its temp path reaches createOrUpdate. The server's store is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainHelperFileUploadActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private TrainHelperFileUploadActivity activity;

    /**
     * Must run before `open`, since the screen binds the file service while it starts.
     */
    @Before
    public void bindFileService() {
        // the host's file service, bound in-process
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                IFileServer.g_FileServiceComponentName, Robolectric.setupService(FileService.class).onBind(null));
    }

    /** The video goes through the real media picker: it lists the user's download folder's videos only and refuses an empty choice. */
    @Test
    public void pickedVideoIsUploadedInChunksAndSubmittedWithToken() throws Exception {
        // 2 * 1024 * 1024 + 300000 = 2397152 bytes, so the upload is one full 2 MiB chunk and a
        // final chunk of 300000 bytes.
        byte[] data = fileBytes(2 * 1024 * 1024 + 300000); // two chunks of at most 2 MiB
        File downloads = new File(AttachLoad.getUserDownloadPath());
        Files.write(new File(downloads, "intro clip.mp4").toPath(), data);
        // An audio file beside the video proves the picker lists videos only.
        Files.write(new File(downloads, "talk.mp3").toPath(), fileBytes(1000));
        open(0);
        activity.findViewById(R.id.file_operate_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        // The picker is built from the very intent the screen started, so it sees the same extras.
        TrainHelperMediaSelectActivity picker = Robolectric.buildActivity(TrainHelperMediaSelectActivity.class, request.intent).setup().get();
        List<String> shown = texts(picker.findViewById(R.id.ListView_file_browser));
        assertTrue(shown.toString(), shown.contains("intro clip.mp4") && !shown.contains("talk.mp3"));
        // Tapping 上传 with nothing selected must toast and leave the picker open.
        clickText(picker, "上传");
        assertEquals("请先选择文件", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        shadowOf((ListView) picker.findViewById(R.id.ListView_file_browser)).performItemClick(0);
        clickText(picker, "上传");
        assertTrue(picker.isFinishing());
        // The picker's result is fed back by hand, as the system would do on return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitUploaded();
        submit();

        JSONObject res = awaitResource();
        assertEquals(1, res.getIntValue("type"));
        assertEquals("intro clip.mp4", res.getString("name"));
        // The stored size is the full 2397152 bytes, not one chunk.
        assertEquals(data.length, res.getLongValue("size"));
        // A chunked video's path starts with `V_VT` and ends with `_` plus the original name,
        // space included.
        assertTrue(res.getString("path"), res.getString("path").matches("V_VT.+_intro clip\\.mp4"));
        // The downloaded bytes equal the local ones, so the chunks were joined in order.
        assertArrayEquals(data, download(res.getString("path")));
    }

    @Test
    public void localDocumentGoesThroughFileServerWithTempPath() throws Exception {
        byte[] data = fileBytes(150000);
        File doc = write("guide.pdf", data);
        // Type 3 opens the document form, whose native-upload button starts the host picker with
        // request code 111.
        open(3);
        activity.findViewById(R.id.file_upload_native).performClick();
        pick(111, doc);
        awaitUploaded();
        submit();

        JSONObject res = awaitResource();
        assertEquals(2, res.getIntValue("type"));
        assertEquals("guide.pdf", res.getString("name"));
        // The document type is the extension of the picked name.
        assertEquals("pdf", res.getString("docType"));
        assertEquals(data.length, res.getLongValue("size"));
        // A file-server upload is stored under `T_`, digits and the original name, unlike the
        // video's `V_VT` token.
        assertTrue(res.getString("path"), res.getString("path").matches("T_\\d+_guide\\.pdf"));
        assertArrayEquals(data, download(res.getString("path")));
    }

    /** 提交 before any file is picked: the screen asks for the material, sends nothing, and the file button still opens the picker. */
    @Test
    public void submitBeforePickAsksForMaterial() throws Exception {
        // A name alone is not enough; 提交 needs a finished upload.
        open(0);
        ((EditText) activity.findViewById(R.id.course_ware_name_value)).setText("intro");
        submit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请上传素材或者等待素材上传完成", ShadowToast.getTextOfLatestToast());
        assertTrue(server.resources().isEmpty());
        activity.findViewById(R.id.file_operate_btn).performClick();
        // The button still has its pick role (request code 0), so the failed 提交 did not change it.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** A deleted video is gone: a name typed again and 提交 ask for material, and nothing is stored. */
    @Test
    public void deletedVideoIsNotSubmitted() throws Exception {
        open(0);
        activity.findViewById(R.id.file_operate_btn).performClick();
        pick(0, write("clip.mp4", fileBytes(1000)));
        awaitUploaded();
        // After an upload the same button deletes, and it asks for confirmation first.
        activity.findViewById(R.id.file_operate_btn).performClick();
        awaitDialog("确定删除已上传的素材吗？").findViewById(R.id.button_mydialog_enter).performClick();
        await("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) activity.findViewById(R.id.course_ware_name_value)).setText("clip");
        submit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请上传素材或者等待素材上传完成", ShadowToast.getTextOfLatestToast());
        assertTrue(server.resources().isEmpty());
    }

    /**
     * `upload_file_type` chooses the form: 0 video, 3 document.
     */
    private void open(int type) {
        activity = Robolectric.buildActivity(TrainHelperFileUploadActivity.class,
                new Intent().putExtra("upload_file_type", type)).setup().get();
        // The file-service connection is delivered on the main looper, so it is drained before the
        // test acts.
        shadowOf(Looper.getMainLooper()).idle(); // the file service connects
    }

    /** The picker started for requestCode answers with the file, as the host's attach page does. */
    private void pick(int requestCode, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        FileInfo info = new FileInfo();
        info.Path = file.getAbsolutePath();
        info.localName = file.getName();
        info.Size = file.length();
        info.lastModified = file.lastModified();
        // `fileinfo_type` 1 and a one-element `fileinfo_key` list are the host picker's answer.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("fileinfo_type", 1).putExtra("fileinfo_key", new ArrayList<>(Arrays.asList(info))));
    }

    /** Waits for the file button to turn into "delete" (tag 2): the upload has succeeded. */
    private void awaitUploaded() throws Exception {
        await("uploaded", new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(2).equals(activity.findViewById(R.id.file_operate_btn).getTag());
            }
        });
    }

    /** Picks one administrator through the host's picker and taps "提交". */
    private void submit() {
        pickAdministrator(activity);
        clickText(activity, "提交");
    }

    /**
     * Exactly one resource must be stored, and it must carry the administrator 1002 picked in
     * `submit`.
     */
    private JSONObject awaitResource() throws Exception {
        await("resource stored", new Callable<Boolean>() {
            public Boolean call() {
                return !server.resources().isEmpty();
            }
        });
        assertEquals(1, server.resources().size());
        JSONObject res = server.resources().get(0);
        assertEquals(Arrays.asList(1002), res.getJSONArray("managerIds").toJavaList(Integer.class));
        return res;
    }

    private static byte[] fileBytes(int size) {
        byte[] data = new byte[size];
        // A fixed seed makes the bytes repeatable; files of different sizes share a prefix but
        // never a length.
        new Random(7).nextBytes(data);
        return data;
    }

    private static File write(String name, byte[] data) throws Exception {
        // A new temporary directory per file keeps equal names from colliding.
        File dir = Files.createTempDirectory("material").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** The stored file as the server hands it out. */
    private static byte[] download(String path) throws Exception {
        // The path is URL-encoded, because stored names can hold spaces, as in `intro clip.mp4`.
        URL url = new URL(WebApiUtils.requestUrl + "doc/download?path=" + URLEncoder.encode(path, "UTF-8"));
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // `read` returns -1 at end of stream; with a non-empty buffer it never returns 0, so
            // the loop ends only there.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
