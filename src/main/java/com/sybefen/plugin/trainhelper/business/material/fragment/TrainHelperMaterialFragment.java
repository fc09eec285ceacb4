package com.sybefen.plugin.trainhelper.business.material.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetra.fs.common_utils.FSScreen;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.GetSlogenImageUrlResult;
import com.sybefen.plugin.trainhelper.interfaces.BackPressedListener;
import com.sybefen.plugin.trainhelper.utils.ActivityJumpUtil;
import com.sybefen.plugin.trainhelper.utils.AttachLoad;
import com.sybefen.plugin.trainhelper.utils.CookieUtils;
import com.sybefen.plugin.trainhelper.utils.NetUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperWebApiUtil;
import com.sybefen.plugin.trainhelper.utils.TrainhelperHttpCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements BackPressedListener so the host can offer the back key to this panel first;
 * onBackPressed returns true only when it closed the panel.
 */
public class TrainHelperMaterialFragment extends Fragment implements BackPressedListener {
    private ImageView topTextView;
    private ImageView closeView;

    private RelativeLayout rootLayout;
    private RelativeLayout fileLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout exLinkLayout;
    private RelativeLayout audioLayout;

    /**
     * Screen coordinates captured in prepareAnimators; only the x values of the file and
     * external-link entries feed the animations.
     */
    private Point filePosition;
    private Point videoPosition;
    private Point exLinkPosition;

    private View contentView;

    /**
     * Created on the thread that constructs the fragment; every staggered visibility change, the
     * delayed show and the close sequence are posted through it.
     */
    private Handler handler = new Handler();
    /**
     * True from onStart or show() until hide() or onStop; onBackPressed uses it to decide whether
     * back closes the panel.
     */
    private boolean visible = false;
    /**
     * Guards prepareAnimators so the animators are built only once, on the first show(); later
     * shows reuse the same sets.
     */
    private boolean setupDone = false;
    private boolean firstResume = true;

    private DisplayImageOptions displayOptions;

    /**
     * These sets start empty and are filled only in prepareAnimators, so starting them before the
     * first show() plays nothing.
     */
    private AnimatorSet fadeOutSet = new AnimatorSet();
    private AnimatorSet fileSlideInSet = new AnimatorSet();
    private AnimatorSet fileSlideOutSet = new AnimatorSet();

    private AnimatorSet videoSlideInSet = new AnimatorSet();
    private AnimatorSet videoSlideOutSet = new AnimatorSet();

    private AnimatorSet exLinkSlideInSet = new AnimatorSet();
    private AnimatorSet exLinkSlideOutSet = new AnimatorSet();

    private ObjectAnimator fileSlideInX;
    private ObjectAnimator fileSlideOutX;
    private ObjectAnimator fileSlideInY;
    private ObjectAnimator fileSlideOutY;

    private ObjectAnimator videoSlideInX;
    private ObjectAnimator videoSlideOutX;
    private ObjectAnimator videoSlideInY;
    private ObjectAnimator videoSlideOutY;

    private ObjectAnimator exLinkSlideInX;
    private ObjectAnimator exLinkSlideOutX;
    private ObjectAnimator exLinkSlideOutY;
    private ObjectAnimator exLinkSlideInY;

    private ObjectAnimator fadeOutAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.trainhelper_fragment_material, container, false);
        initViews();
        bindClickListeners();
        initData();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Once cleared, findView falls back to getView(), and the alpha updates in initViews and
        // playShowAnimations are skipped.
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume opens the panel automatically; the 100 ms delay lets layout run
        // before prepareAnimators reads on-screen positions and widths.
        if (firstResume) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the activity is gone, so it stops rather than
                    // touch views of a finishing activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    show();
                }
            }, 100);
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        visible = false;
        super.onStop();
    }

    public void show() {
        visible = true;
        if (!setupDone) {
            prepareAnimators();
            setupDone = true;
        }
        playShowAnimations();
    }

    public void hide() {
        visible = false;
        playHideAnimations();
    }

    private void initViews() {
        if (contentView != null) {
            // The whole panel starts transparent; playShowAnimations sets alpha back to 1, so
            // nothing flashes before the entries are in their start positions.
            contentView.setAlpha(0);
        }
        rootLayout = findView(R.id.root_layout);
        topTextView = findView(R.id.iv_top_text);
        closeView = findView(R.id.iv_close_upload_page);
        fileLayout = findView(R.id.rl_upload_file);
        videoLayout = findView(R.id.rl_upload_video);
        exLinkLayout = findView(R.id.rl_upload_ex_link);
        audioLayout = findView(R.id.rl_upload_audio);
        // The audio entry is hidden here, and nothing in this class makes it visible again.
        audioLayout.setVisibility(View.GONE);
        // The entries stay invisible until show(), which switches them to visible in step with
        // their slide-in animations.
        setLinkVisibility(View.INVISIBLE);
    }

    /**
     * 依次设置三个上传入口的可见性，显示时错开延时
     *
     * @param visibility 不同的显示模式
     */
    private void setLinkVisibility(final int visibility) {
        if (fileLayout != null) {
            fileLayout.setVisibility(visibility);
        }
        // When showing, the 50 ms and 100 ms delays match the start delays of the video and
        // external-link slide-in sets, so each entry appears just as its animation begins. For any
        // other visibility the delay is 0, but the change is still posted and so lands after the
        // current message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoLayout != null) {
                    videoLayout.setVisibility(visibility);
                }
            }
        }, visibility == View.VISIBLE ? 50 : 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exLinkLayout != null) {
                    exLinkLayout.setVisibility(visibility);
                }
            }
        }, visibility == View.VISIBLE ? 100 : 0);
    }

    private void bindClickListeners() {
        // An empty listener makes the root consume taps, so touches on the panel background do not
        // reach views underneath.
        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                }
        );
        closeView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                }
        );
        fileLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpUtil.startFileUpload(getActivity());
                    }
                }
        );
        videoLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpUtil.startDocFileUpload(getActivity());
                    }
                }
        );
        exLinkLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpUtil.startExternalLink(getActivity());
                    }
                }
        );
        audioLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpUtil.startAudioUpload(getActivity());
                    }
                }
        );
    }

    private void prepareAnimators() {
        if (fileLayout == null) {
            return;
        }
        // Screen size in pixels, used to start and end the entries around the horizontal centre
        // and below the bottom edge.
        int screenWidth = FSScreen.getScreenWidth();

        int screenHeight = FSScreen.getScreenHeight();

        // X at which an entry of the file entry's width sits centred on screen; for example, a
        // 1080 px screen and a 300 px entry give 540 - 150 = 390.
        int funcStartX = screenWidth / 2 - fileLayout.getWidth() / 2;

        filePosition = new Point();
        videoPosition = new Point();
        exLinkPosition = new Point();

        int[] location = new int[2];

        fileLayout.getLocationOnScreen(location);
        filePosition.set(location[0], location[1]);

        videoLayout.getLocationOnScreen(location);
        videoPosition.set(location[0], location[1]);

        exLinkLayout.getLocationOnScreen(location);
        exLinkPosition.set(location[0], location[1]);


        // The vertical offset is measured from the file entry's top to the screen bottom and is
        // applied to all three entries; for example, a 1920 px screen with the file entry at y =
        // 1500 gives 420 px.
        int distance = screenHeight - filePosition.y;

        // The slide-in starts shifted by funcStartX minus the entry's own x and ends at its
        // laid-out x; with funcStartX 390 and x 90 it starts 300 px to the right. The
        // OvershootInterpolator makes it pass the target slightly and settle back.
        fileSlideInX = ObjectAnimator.ofFloat(fileLayout, "translationX", funcStartX - filePosition.x, 0).setDuration(500);
        fileSlideInX.setInterpolator(new OvershootInterpolator());
        fileSlideInY = ObjectAnimator.ofFloat(fileLayout, "translationY", distance, 0).setDuration(500);
        fileSlideInY.setInterpolator(new OvershootInterpolator());
        // The slide-out animators run the slide-in ranges in reverse, returning each entry to the
        // centred point below the screen.
        fileSlideOutX = ObjectAnimator.ofFloat(fileLayout, "translationX", 0, funcStartX - filePosition.x).setDuration(500);
        fileSlideOutX.setInterpolator(new OvershootInterpolator());
        fileSlideOutY = ObjectAnimator.ofFloat(fileLayout, "translationY", 0, distance).setDuration(500);
        fileSlideOutY.setInterpolator(new OvershootInterpolator());


        // The video entry's horizontal animators go from 0 to 0, so it moves only vertically.
        videoSlideInX = ObjectAnimator.ofFloat(videoLayout, "translationX", 0, 0).setDuration(500);
        videoSlideInX.setInterpolator(new OvershootInterpolator());
        videoSlideInY = ObjectAnimator.ofFloat(videoLayout, "translationY", distance, 0).setDuration(500);
        videoSlideInY.setInterpolator(new OvershootInterpolator());
        videoSlideOutX = ObjectAnimator.ofFloat(videoLayout, "translationX", 0, 0).setDuration(500);
        videoSlideOutX.setInterpolator(new OvershootInterpolator());
        videoSlideOutY = ObjectAnimator.ofFloat(videoLayout, "translationY", 0, distance).setDuration(500);
        videoSlideOutY.setInterpolator(new OvershootInterpolator());

        exLinkSlideInX = ObjectAnimator.ofFloat(exLinkLayout, "translationX", funcStartX - exLinkPosition.x, 0).setDuration(500);
        exLinkSlideInX.setInterpolator(new OvershootInterpolator());
        exLinkSlideInY = ObjectAnimator.ofFloat(exLinkLayout, "translationY", distance, 0).setDuration(500);
        exLinkSlideInY.setInterpolator(new OvershootInterpolator());
        exLinkSlideOutX = ObjectAnimator.ofFloat(exLinkLayout, "translationX", 0, funcStartX - exLinkPosition.x).setDuration(500);
        exLinkSlideOutX.setInterpolator(new OvershootInterpolator());
        exLinkSlideOutY = ObjectAnimator.ofFloat(exLinkLayout, "translationY", 0, distance).setDuration(500);
        exLinkSlideOutY.setInterpolator(new OvershootInterpolator());

        // The fade targets getView(), the fragment's root, over 100 ms; it is played only while
        // closing, in hideFragment.
        fadeOutAnimator = ObjectAnimator.ofFloat(getView(), "alpha", 1, 0).setDuration(100);
        fadeOutSet.playTogether(fadeOutAnimator);

        fileSlideInSet.playTogether(fileSlideInX, fileSlideInY);
        fileSlideOutSet.playTogether(fileSlideOutX, fileSlideOutY);

        videoSlideInSet.playTogether(videoSlideInX, videoSlideInY);
        // The 50 ms and 100 ms start delays stagger the three entries in both directions and
        // mirror the delays in setLinkVisibility.
        videoSlideInSet.setStartDelay(50);
        videoSlideOutSet.playTogether(videoSlideOutX, videoSlideOutY);
        videoSlideOutSet.setStartDelay(50);

        exLinkSlideInSet.playTogether(exLinkSlideInX, exLinkSlideInY);
        exLinkSlideInSet.setStartDelay(100);
        exLinkSlideOutSet.playTogether(exLinkSlideOutX, exLinkSlideOutY);
        exLinkSlideOutSet.setStartDelay(100);
    }

    private void initData() {
        fetchSloganImage();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int resId) {
        // Looks up within the inflated view while it exists and otherwise within getView(); it
        // returns null if neither is available, and the cast is unchecked.
        return contentView != null ? (T) contentView.findViewById(resId) : (getView() != null ? (T) getView().findViewById(resId) : null);
    }

    private void playShowAnimations() {
        if (contentView != null) {
            // Restores full opacity, which undoes both the alpha 0 from initViews and a fade from
            // an earlier close.
            contentView.setAlpha(1);
        }
        setLinkVisibility(View.VISIBLE);
        fileSlideInSet.start();
        videoSlideInSet.start();
        exLinkSlideInSet.start();
    }

    /**
     * The slide-outs take 500 ms plus up to 100 ms of delay, but the fade starts after 200 ms and
     * the hide transaction about 100 ms after that. The panel therefore vanishes while the entries
     * are still moving down.
     */
    private void playHideAnimations() {
        fileSlideOutSet.start();
        videoSlideOutSet.start();
        exLinkSlideOutSet.start();

        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        hideFragment();
                    }
                },
                200
        );
    }

    private void hideFragment() {
        fadeOutSet.start();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        // The fragment is hidden, not removed, so it keeps its state. Because
                        // firstResume is already false, a later onResume does not reopen it, and
                        // show() has to be called directly.
                        fragmentTransaction.hide(TrainHelperMaterialFragment.this);
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity has already saved its state, at the cost of the hide not being
                        // restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },
                100
        );
    }

    /**
     * 保存标语的URL
     */
    private void saveSloganUrl(String url) {
        if (getActivity() != null) {
            // The same preference file name and key are used by getSavedSloganUrl; changing one
            // without the other loses the saved slogan.
            SharedPreferences preferences = getActivity().getSharedPreferences("Trainhelper_fileupload", Context.MODE_PRIVATE);
            // commit() writes synchronously on the calling thread and returns once the value is
            // stored.
            preferences.edit().putString("sloganUrl", url).commit();
        }

    }

    /**
     * 获得之前本地保存的url
     */
    private String getSavedSloganUrl() {
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("Trainhelper_fileupload", Context.MODE_PRIVATE);
            return preferences.getString("sloganUrl", "");
        }
       // Returns an empty string when detached, which showSavedSlogan treats as having no saved
       // URL and answers with the default picture.
       return "";
    }

    /**
     * 显示之前保存在本地的slogan
     */
    private void showSavedSlogan() {
        // Posted rather than run inline, so the image is set on the handler's thread after the
        // current message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (topTextView != null) {
                    String url = getSavedSloganUrl();
                    if (TextUtils.isEmpty(url)) {
                        topTextView.setImageResource(R.drawable.train_helper_upload_default_pic);
                    } else {
                        ImageLoader.getInstance().displayImage(url, topTextView, displayOptions);
                    }
                }
            }
        });

    }

    /**
     * 从网络获取标语的链接
     */
    private void fetchSloganImage() {
        // Loading, empty-URL and failed loads all show the default picture. RGB_565 stores two
        // bytes per pixel instead of four, and EXACTLY scales the bitmap to the target view's
        // size.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.train_helper_upload_default_pic)
                .showImageForEmptyUri(R.drawable.train_helper_upload_default_pic)
                .showImageOnFail(R.drawable.train_helper_upload_default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The saved slogan is shown before any network check, so the top image appears even when
        // offline or when the request fails.
        showSavedSlogan();
        //判断网络情况，如果网络错误则使用本地已经保存的图片
        int networkType = NetUtils.getApnType();
        // A network type of 0 is treated as no connection; returning here keeps the saved or
        // default image.
        if (networkType == 0) {
            return;
        }
        TrainHelperWebApiUtil.getSlogenImage(new TrainhelperHttpCallback<GetSlogenImageUrlResult>() {
            @Override
            public void onSuccess(GetSlogenImageUrlResult result) {
                handleSloganResult(result);
            }

            @Override
            public void onError(CommonResult result) {
                FCLog.v(TrainHelperMaterialFragment.class.getSimpleName(), "getSloganImageUrl fail：" + result.getErrorMessage());
            }

            public void handleSloganResult(GetSlogenImageUrlResult result) {
                String url = result.url;
                // Turns the returned url into a download address with the file name passed in.
                url = AttachLoad.buildDownloadUrl(url, "slogan.png");
                //1.使用okgo下载器下载
                if (getContext() == null) {
                    return;
                }
                // getExternalFilesDir returns null when external storage is unavailable, and the
                // download is skipped in that case.
                File dir = getContext().getExternalFilesDir("train");
                if (dir == null) {
                    return;
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The request is tagged with this callback object and sends the cookies from
                // CookieUtils.
                OkGo.get(url)//
                        .tag(this)//
                        .addCookies(CookieUtils.getOkHttpCookies())
                        .execute(new FileCallback(dir.getAbsolutePath(), "slogan.png") {//文件下载时，可以指定下载的文件目录和文件名
                            @Override
                            public void onSuccess(File o, Call call, Response response) {
                                onFileDownloaded(o, call, response);
                            }

                            @Override
                            public void onBefore(BaseRequest request) {
                                FCLog.d(TrainHelperMaterialFragment.class.getSimpleName(), "开始下载: ");
                            }

                            public void onFileDownloaded(File file, Call call, Response response) {
                                FCLog.e(TrainHelperMaterialFragment.class.getSimpleName(), "trainhelper slogan download successful");
                                //下载成功后保存url，下次可以使用
                                String url = "file://" + file.getAbsolutePath();
                                saveSloganUrl(url);
                                ImageLoader.getInstance().displayImage(url, topTextView, displayOptions);
                            }

                            @Override
                            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                                // Errors only reach the FileCallback default, so a failed download
                                // leaves the image already on screen unchanged.
                                super.onError(call, response, e);
                            }
                        });
            }
        });
    }
    @Override
    public boolean onBackPressed() {
        // While the panel is visible, back runs the same close sequence as the close button and is
        // consumed; otherwise the host handles it.
        if (visible) {
            hide();
            return true;
        }
        return false;
    }
}
