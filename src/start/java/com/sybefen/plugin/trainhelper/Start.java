/*
 * Drives one screen of the plug-in off-device and reports what it shows, as a single JUnit test
 * run under Robolectric with native graphics. The order of set-up matters: the server replacement
 * and the file-service binding are in place before the activity is built, so its first requests
 * and binds find them. After the activity resumes, the main looper is drained in rounds with real
 * sleeps in between. The requested taps follow, then the decor view is laid out at a fixed
 * 480x800, and only after that are the texts read and the picture drawn.
 */
package com.sybefen.plugin.trainhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetra.fs.pluginapi.fileserver.FileService;
import com.mibetra.fs.pluginapi.fileserver.IFileServer;
import com.sybefen.fshttp.server.TrainServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start, run by Robolectric: the server replacement starts, the plug-in's Application
 * comes from the manifest, the host's file service is bound in, then the screen named by -Dscreen (a class name, short or full; the home screen by default) opens with the extras of -Dextras
 * ("key=text,key=int:5"), the views named by -Dclick are tapped; its visible texts are printed and a PNG of it is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        new TrainServer().start();
        // Prints whatever trainhelper.server holds once the server has been started.
        System.out.println("server: " + System.getProperty("trainhelper.server"));
        // Any bindService to the host's file-service component gets the binder of a
        // Robolectric-built FileService, so calls to the host file server work without a host.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                IFileServer.g_FileServiceComponentName, Robolectric.setupService(FileService.class).onBind(null));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("App context kept: " + (App.getTHApplication() != null)
                + ", screen " + App.intScreenWidth + "x" + App.intScreenHeight);
        String screen = System.getProperty("screen", "TrainHelperHomeActivity");
        // A name without a dot is looked up among the manifest's activities, so
        // "TrainHelperHomeActivity" becomes the full name ending in ".TrainHelperHomeActivity"; a
        // name with a dot is loaded as it stands.
        Class<?> cls = Class.forName(screen.contains(".") ? screen : findActivity(screen));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Pairs are split on the first "=" only, so values may hold "=":
        // -Dextras=courseId=int:101,title=a gives the int 101 and the string "a". A pair without
        // "=", including the empty string when -Dextras is unset, is skipped, and a bad number
        // after int: throws NumberFormatException.
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].startsWith("int:")) intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
            else intent.putExtra(kv[0], kv[1]);
        }
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        // idle() runs only tasks already due and leaves the looper clock alone; the 20 real 100 ms
        // sleeps, about 2 s in all, give background threads time to post results, which the next
        // idle runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // -Dclick=id1,id2: the user taps these views (by id name) in turn, e.g. the home screen's btn_add.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            // getIdentifier gives 0 for an unknown id name and findViewById(0) then returns null,
            // so a misspelt name ends the run with a NullPointerException.
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delays and animations run
                Thread.sleep(100);
            }
        }
        View root = activity.getWindow().getDecorView();
        // Laid out twice: pictures that a new size makes load again (lists bind anew) land before the second.
        for (int pass = 0; pass < 2; pass++) {
            // EXACTLY specs fix the size at 480x800 whatever the configured display, matching the
            // bitmap drawn below.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            if (pass == 0) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println("screen: " + cls.getSimpleName());
        printTexts(root);
        // dialogs over the screen (the operation page, a waiting dialog), with the address their web views show
        for (android.app.Dialog dialog : new java.util.LinkedHashSet<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (!dialog.isShowing()) continue;
            System.out.println("dialog over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Only the activity's window is drawn; dialogs have their own windows, so they appear in
        // the printout but not in the PNG.
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        File png = new File("target/" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * The dot before the name makes the match whole: "HomeActivity" does not match
     * ".TrainHelperHomeActivity". The first manifest entry that ends with it wins.
     */
    private static String findActivity(String simpleName) throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo a : info.activities) {
            if (a.name.endsWith("." + simpleName)) return a.name;
        }
        throw new IllegalArgumentException("no activity " + simpleName);
    }

    private static void printTexts(View view) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            System.out.println("  web page: " + ((android.webkit.WebView) view).getUrl());
        }
        // A hidden or zero-height view is skipped with all its children. The WebView check comes
        // first, so a shown WebView's address is printed even at height 0.
        if (!view.isShown() || view.getHeight() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
