/*
 * Shows a document as a swipeable series of page images in a ViewPager, with a title bar, a seek
 * bar and a page counter kept in step with each other through listeners. openDocument or
 * reloadPages stores the last-read page, then setData hands the page path list to setupPager,
 * which builds a fresh adapter and jumps to that page. The adapter shows each page from its local
 * file when present and otherwise downloads it over HTTP with cookies copied from the web API
 * cookie store, then loads the saved file. The fields currentPage, seekProgress and returnPage are
 * shared by the listeners to drive the "return to page" button.
 */
package com.sybefen.plugin.trainhelper.docpreview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibetra.fs.common_utils.FSScreen;
import com.mibetra.fs.common_utils.ToastUtils;
import com.sybefen.fscommon_res.common_view.CommonTitleView;
import com.sybefen.fshttp.web.http.WebApiUtils;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.App;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.components.LoadingProDialog;
import com.sybefen.plugin.trainhelper.components.ZoomImageView;
import com.sybefen.plugin.trainhelper.utils.DialogUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Response;

/**
 * The constructing context must be a TrainHelperDocViewActivity, because init casts it and the
 * listeners call back into it.
 */
public class DocPreviewViewOld extends LinearLayout implements DocPreviewInterface {

    private static final String TAG = DocPreviewViewOld.class.getSimpleName();
    /**
     * Shared by every slide animation of the title and seek bars.
     */
    protected Interpolator interpolator = new DecelerateInterpolator();
    private TrainHelperDocViewActivity activity;
    private ViewPager viewPager;
    private RelativeLayout titleLayout;
    private LinearLayout seekLayout;
    private TextView titleText;
    /**
     * Parsed as an integer in setLastPage; a value that does not parse means the reading position
     * is not persisted.
     */
    private String docKey;
    private TextView rightText, leftText, pageNumText;
    private SeekBar seekBar;
    private CommonTitleView titleView;
    private ArrayList<String> pagePaths = new ArrayList<>();
    /**
     * 1-based; setupPager treats values below 1 as the first page.
     */
    private int lastPage;//目前阅读到的页数
    /**
     * Zero-based page recorded at the start of a seek-bar drag or by the return button, compared
     * against the newly selected page to decide whether to offer a return and whether to hide the
     * bars.
     */
    private int seekProgress;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so pages selected while
     * dragging do not hide the bars.
     */
    private boolean seekTracking;
    /**
     * -2 means no page has been made primary yet; otherwise it holds the last position handled by
     * setPrimaryItem.
     */
    private int primaryPosition = -2;
    /**
     * 1-based page the left "return" text jumps back to.
     */
    private int returnPage;
    /**
     * Zero-based index of the shown page, written only by updatePageIndicator.
     */
    public int currentPage;

    /**
     * Image view of the primary page whose download was started from setPrimaryItem.
     */
    private ZoomImageView primaryImage;

    /**
     * Sent to the server as the path query and used to build both the local page file path and the
     * download file name.
     */
    private String docPath;

    public DocPreviewViewOld(Context context) {
        super(context);
        init(context);
    }

    public DocPreviewViewOld(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DocPreviewViewOld(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initViews must run before setupListeners, since the listeners are attached to the views it
     * looks up.
     */
    private void init(Context context) {
        this.activity = (TrainHelperDocViewActivity) context;
        initViews(context);
        setupListeners();
    }

    private void initViews(Context c) {
        // attachToRoot is true, so the layout is added under this view and the later findViewById
        // calls on this find the same children.
        View rootView = LayoutInflater.from(c).inflate(R.layout.activity_doc_preview, this, true);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_doc_imgs);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_docTitle);
        titleText = (TextView) rootView.findViewById(R.id.tv_docTitle);
        titleView = (CommonTitleView) rootView.findViewById(R.id.title);
        seekLayout = (LinearLayout) findViewById(R.id.seek_layout);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        pageNumText = (TextView) findViewById(R.id.page_num);
    }

    @Override
    public void reloadPages() {
        // currentPage is zero-based, so adding 1 saves the 1-based page; setData then rebuilds the
        // adapter and returns to that same page.
        setLastPage(currentPage + 1);
        setData(pagePaths);
    }

    @Override
    public void openDocument(ArrayList<String> pages, int lastPage, String docPath, int pageCount, String docKey) {
        this.docPath = docPath;
        this.docKey = docKey;
        setLastPage(lastPage);
        setData(pages);
    }

    private void setupPager() {
        DocPreviewPageAdapter pagerAdapter = new DocPreviewPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        FCLog.d(TAG, "读取上一次记录第" + lastPage + "页");
        // Converts the 1-based lastPage to the pager's zero-based index, e.g. lastPage 5 selects
        // item 4, while 0 or 1 selects item 0.
        viewPager.setCurrentItem(lastPage >= 1 ? lastPage - 1 : 0);
        viewPager.setEnabled(false);
        // A maximum of size - 1 makes the progress equal the zero-based page index, e.g. 10 pages
        // give progress 0 to 9.
        seekBar.setMax(pagePaths.size() - 1);
        pageNumText.setText((lastPage > 1 ? lastPage : 1) + "/" + pagePaths.size());
        // With one page the normal maximum would be 0, so the bar is set to 1 and filled to show
        // it is the last page; the touch listener below stops it being dragged.
        if (pagePaths.size() == 1) {
            seekBar.setMax(1);
            seekBar.setProgress(1);
            rightText.setText("最后一页");
        }
    }

    private void setupListeners() {
        // Consuming the touch when there is only one page keeps the seek bar from being moved.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pagePaths.size() == 1;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                viewPager.setCurrentItem(progress);
                updatePageIndicator(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records where the drag started so onStopTrackingTouch can offer a jump back to
                // it.
                seekTracking = true;
                seekProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTracking = false;
                showReturnHint(seekBar.getProgress());
                updatePageIndicator(seekBar.getProgress());
            }
        });
        // Leaves a 20 dp gap between neighbouring pages while swiping.
        viewPager.setPageMargin(FSScreen.dip2px(20));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the seek bar in step when the page changes by swipe or by setCurrentItem.
                seekBar.setProgress(position);
                updatePageIndicator(position);
                FCLog.i(TAG, "current pos :" + currentPage); // 往右边滑动时position从0开始算
                // currentPage was just set to position by updatePageIndicator, so this saves the
                // 1-based page and reopening resumes here.
                setLastPage(currentPage + 1);
                activity.synCourseStatus(position);
                // Bars are hidden when a page is reached outside a seek-bar drag and differs from
                // the recorded seekProgress; during a drag they stay visible.
                if(seekProgress != position &&! seekTracking)
                {
                    hideBars();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state, so the toast shows once the pager has settled
                // on the final page.
                if (state == 0&& viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)
                    ToastUtils.show("已经是最后一页");
            }
        });

        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekProgress = currentPage;
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(returnPage - 1);
                        returnPage = seekProgress + 1;
                        leftText.setText("返回到第" + returnPage + "页");
                        leftText.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        });
    }

    /**
     * The local docKey shadows the field; -3 is the fallback given to parseIntOrDefault, and when
     * the result equals it the page is kept only in memory and not saved through
     * DocPreviewManager.
     */
    public void setLastPage(int page)
    {
        this.lastPage = page;
        int docKey = TrainHelperUtil.parseIntOrDefault(this.docKey, -3);

        if(docKey != -3)
        DocPreviewManager.getInstance().saveLastPage(docKey,this.lastPage);
    }

    /**
     * After 10000 ms, if the loading dialog is still showing, it is replaced by the weak-network
     * dialog, and dismissing that dialog finishes the activity; a download that ends earlier hides
     * the loading dialog through hideLoadingDialog.
     */
    private void showLoadingDialog(int pagePos) {
        FCLog.i(TAG, "show dialog");
        final LoadingProDialog dialog = DialogUtils.showLoadingDialog(activity);
        if (dialog != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        showNetworkDialog(activity, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                        dialog.dismiss();
                    }
                }
            }, 10000);
        }
    }

    /**
     * Does nothing when the activity is finishing, so no dialog is built for an activity that is
     * closing.
     */
    public static void showNetworkDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        if(!activity.isFinishing()){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.typeface(Typeface.DEFAULT, Typeface.DEFAULT);
            builder.content(" 网络信号弱，请更换网络！");
            builder.contentColorRes(R.color.content);
            builder.positiveText("我知道了");
            if(listener != null)
                builder.dismissListener(listener);
            builder.positiveColorRes(R.color.button_text);
            builder.cancelable(true);
            final MaterialDialog materialDialog = builder.build();
            Window window = materialDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Makes the dialog 60 dp narrower than the screen, centred, leaving 30 dp on each
            // side.
            params.width = FSScreen.getScreenWidth() - FSScreen.dip2px(60);
            window.setAttributes(params);
            materialDialog.show();
        }
    }

    private void hideLoadingDialog() {
        FCLog.i(TAG, "hide dialog");
        DialogUtils.dismissLoadingDialog();
    }

    /**
     * Offers a return only if the drag ended on a different page than it started, e.g. a drag from
     * index 2 to 9 shows "返回到第3页"; seekProgress then moves to the new page so the next comparison
     * starts from there.
     */
    void showReturnHint(int position) {
        if (seekProgress != position) {
            returnPage = seekProgress + 1;
            leftText.setText("返回到第" + returnPage + "页");
            leftText.setVisibility(View.VISIBLE);
            seekProgress = position;
        }
    }

    /**
     * Shows a 1-based counter and the remaining page count, e.g. 10 pages at pos 3 give "4/10" and
     * "还剩6页", and pos 9 gives "最后一页".
     */
    void updatePageIndicator(int pos) {
        this.currentPage = pos;
        if (pagePaths.size() == 1)
            pageNumText.setText("1/1");
        else
            pageNumText.setText((pos + 1) + "/" + pagePaths.size());
        if (pos == pagePaths.size() - 1)
            rightText.setText("最后一页");
        else
            rightText.setText("还剩" + (pagePaths.size() - pos - 1) + "页");
    }

    /**
     * The list is kept by reference and read by the adapter on every call, so later changes to it
     * by the caller reach the pager.
     */
    public void setData(ArrayList<String> pages) {
        this.pagePaths = pages;
        setupPager();
    }

    public void setTitle(String title) {
        titleLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    public void toggleBars() {
        toggleBarsAnimated();
    }

    /**
     * Hides all three bars at once without animation.
     */
    public void hideBars() {
        titleView.setVisibility(View.GONE);
        seekLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * The title view's visibility alone decides whether all bars are treated as shown or hidden.
     */
    private void toggleBarsAnimated() {
        if (titleView.getVisibility() == View.GONE)
            showBarsAnimated();
        else
            hideBarsAnimated();
    }

    public void hideBarsAnimated() {
        // RELATIVE_TO_SELF with -1 moves the title up by its own height; the seek layout below
        // moves down by its own height with 1.
        TranslateAnimation upHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        upHide.setDuration(200);
        upHide.setInterpolator(interpolator);
        titleView.startAnimation(upHide);
        titleView.setVisibility(View.GONE);

        TranslateAnimation downHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        downHide.setDuration(200);
        downHide.setInterpolator(interpolator);
        seekLayout.startAnimation(downHide);
        seekLayout.setVisibility(View.GONE);

        titleLayout.setVisibility(View.GONE);
        // The cast requires the ViewPager's layout params to be RelativeLayout params, so it must
        // sit inside a RelativeLayout.
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) viewPager
                .getLayoutParams()).topMargin, 0);
        animator.setDuration(200);
        animator.start();
    }

    public void showBarsAnimated() {
        // The title's measured height is the target top margin for the pager.
        int titleOrgHeight = titleView.getMeasuredHeight();

        TranslateAnimation upShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        upShow.setDuration(200);
        upShow.setInterpolator(interpolator);
        titleView.startAnimation(upShow);
        titleView.setVisibility(View.VISIBLE);

        TranslateAnimation downShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        downShow.setDuration(200);
        downShow.setInterpolator(interpolator);
        seekLayout.startAnimation(downShow);
        seekLayout.setVisibility(View.VISIBLE);

        titleLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) viewPager
                .getLayoutParams()).topMargin, titleOrgHeight);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Reads the outer pagePaths on each call, so the count always follows the list last given to
     * setData.
     */
    class DocPreviewPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ZoomImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The first page can be shown without onPageSelected being called, so its status is
            // reported here.
            if (position == 0) {
                activity.synCourseStatus(0);
            }
            final String pagePath = pagePaths.get(position);
            final ZoomImageView zoomImageView = (ZoomImageView) LayoutInflater.from(activity).inflate(R.layout.activity_zoom_image, null);
            FCLog.i(TAG, "instantiateItem ,pos:" + position);
            // Neighbour pages are built here as well, so a missing file is downloaded without the
            // loading dialog.
            if (TrainHelperFileUtil.fileExists(pagePath)) {
                ImageLoader.getInstance().displayImage("file:///" + pagePath, zoomImageView
                        , TrainHelperFileUtil.createImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A file that exists but fails to decode is deleted so downloadPage's
                        // existence check passes and a fresh copy is fetched.
                        FCLog.e(TAG, "文档：" + position + "存在，但载入失败，删除后重新下载");
                        TrainHelperFileUtil.deleteFile(pagePath);
                        downloadPage(position, zoomImageView, false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                downloadPage(position, zoomImageView, false);
            }
            container.addView(zoomImageView);
            return zoomImageView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, final int position, Object object) {
            // The pager calls this repeatedly for the same page, so work is done only when the
            // primary position changes.
            if (primaryPosition == -2 || primaryPosition != position) {
                final ZoomImageView zoomImageView = (ZoomImageView) object;
                final String pagePath = pagePaths.get(position);
                if (!TrainHelperFileUtil.fileExists(pagePath)) {
                    FCLog.d(TAG, pagePath + "开始下载 。。。");
                    // Passing true lets downloadPage show the loading dialog, which it does only
                    // if this is also currentPage.
                    downloadPage(position, zoomImageView, true);
                    primaryImage = zoomImageView;
                } else {
                    ImageLoader.getInstance().displayImage("file:///" + pagePath, zoomImageView, TrainHelperFileUtil.createImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // As in instantiateItem, an unreadable file is removed and downloaded
                            // again, here without the dialog.
                            FCLog.e(TAG, "文档：" + position + "存在，但载入失败，删除后重新下载");
                            TrainHelperFileUtil.deleteFile(pagePath);
                            downloadPage(position, zoomImageView, false);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                primaryPosition = position;
            }
        }

    }

    /**
     * Converts cookies from the Apache-style store in WebApiUtils into OkHttp cookies for page
     * downloads; returns null when the store has none. Expiry is copied only when the source
     * cookie has an expiry date.
     */
    private List<Cookie> buildCookies() {
        List<Cookie> cookies = null;
        if (WebApiUtils.getCookeiStore().getCookies() != null && WebApiUtils.getCookeiStore().getCookies().size() > 0) {
            cookies = new ArrayList<>();
            for (org.apache.http.cookie.Cookie cookie : WebApiUtils.getCookeiStore().getCookies()
                    ) {
                Cookie.Builder builer = new Cookie.Builder();
                builer.name(cookie.getName()).value(cookie.getValue()).domain(fixCookieDomain(cookie.getDomain())).path(cookie.getPath());
                if (cookie.getExpiryDate() != null)
                    builer.expiresAt(cookie.getExpiryDate().getTime());
                cookies.add(builer.build());
            }
        }
        return cookies;
    }

    private String fixCookieDomain(String serverCookie) {
        String result = serverCookie;
        if (!TextUtils.isEmpty(result)) {
            if (result.substring(0, 1).equals(".")) {
                if (result.equals(".portal.example"))
                    result = "f" + result;
                else
                    result = "www" + result;
            }
        }
        return result;
    }

    /**
     * 加载本地文档图片
     *
     * @param pagePath  文档图片本地路径
     * @param pageImage 显示控件
     */
    private void loadLocalImage(String pagePath, ZoomImageView pageImage) {
        if (TrainHelperFileUtil.fileExists(pagePath)) {
            ImageLoader.getInstance().displayImage("file:///" + pagePath, pageImage, TrainHelperFileUtil.createImageOptions());
        }
    }

    /**
     * 下载文档图片
     * @param pagePos 文档页码
     * @param pageImage 显示控件
     * @param showDialog 是否需要显示进度提示框
     */
    private void downloadPage(int pagePos, final ZoomImageView pageImage, boolean showDialog) {
        final String localFilePath = TrainHelperFileUtil.buildFilePath(pagePos, docPath);
        if (!TrainHelperFileUtil.fileExists(localFilePath)) {
            if (showDialog && pagePos == currentPage) {
                showLoadingDialog(0);
            }
            String fullUrl = WebApiUtils.HttpRequestContext.appendExtraParams(WebApiUtils.getEnhancedDocPageUrl() + "?path=" + docPath + "&pageIndex=" + pagePos, false);
            final String fileName = docPath + pagePos;
            OkGo.get(fullUrl).tag(this)
                    .params("width", String.valueOf(App.intScreenWidth))
                    .params("maxContentLength", TrainHelperFileUtil.getMaxContentLength())
                    .addCookies(buildCookies())
                    .execute(new FileCallback(TrainHelperFileUtil.getOfficeDir(), fileName) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            FCLog.d(TAG, "开始下载: " + fileName);
                        }

                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            String fileRealName = file.getName();
                            FCLog.d(TAG, "文档：" + fileRealName + ", 下载完成");
                            FCLog.d(TAG, "开始隐藏dialog");
                            hideLoadingDialog();
                            loadLocalImage(localFilePath, pageImage);
                        }

                        @Override
                        public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                            // Keeps the callback's default error handling before logging and
                            // closing the dialog.
                            super.onError(call, response, e);
                            FCLog.e(TAG, "文档：" + fileName + ", 下载错误");
                            hideLoadingDialog();
                        }
                    });
        }
    }

    /**
     * 取消文档下载请求
     */
    public void cancelRequests() {
        OkGo.getInstance().cancelTag(this);
    }
}
