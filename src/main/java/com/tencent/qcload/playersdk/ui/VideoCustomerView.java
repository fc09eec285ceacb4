/*
 * Holds the loading indicators, play/pause button and background image found inside a
 * VideoRootFrame and shows or hides them for a numeric player state. init looks the views up by
 * resource name through BuildUtil, so the frame's layout must contain those ids before the
 * constructor runs. A click on the button goes first to an optional IBtnPauseClickListener, and
 * the default handling runs unless that listener reports it handled the click.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qcload.playersdk.util.BuildUtil;

public class VideoCustomerView {

    private Context mContext;

    private View loadProgress;  //左侧的进度条菊花图
    private View loadingImageView;  //播放过程中的菊花图
    private View btnPause;
    private VideoRootFrame mFrame;
    private ImageView vedioBg;

    private IBtnPauseClickListener mBtnPauseClickListener;

    public void setBtnPauseClickListener(IBtnPauseClickListener listener) {
        this.mBtnPauseClickListener = listener;
    }

    public VideoCustomerView(Context context, VideoRootFrame frame) {
        mContext = context;
        mFrame = frame;
        init();
    }

    public void init() {
        loadProgress = mFrame.findViewById(BuildUtil.getResourceIdByName(mContext, "id", "loadProgress"));
        loadingImageView = mFrame.findViewById(BuildUtil.getResourceIdByName(mContext, "id", "loadingImageView"));
        btnPause = mFrame.findViewById(BuildUtil.getResourceIdByName(mContext, "id", "btnPause"));
        // A missing id here leaves a field null, and the click listener set below would then fail.
        vedioBg = (ImageView) mFrame.findViewById(BuildUtil.getResourceIdByName(mContext, "id", "vedio_img_bg"));

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealBtnPauseClick();
            }
        });
    }

    /**
     * 处理播放/暂停按钮的点击事件
     */
    public void dealBtnPauseClick() {
        // The default runs when no listener is set or when the listener returns false; returning
        // true suppresses it.
        if (mBtnPauseClickListener == null || !mBtnPauseClickListener.OnBtnPauseClick()) {
            defaultDealBtnPauseClick();
        }
    }

    /**
     * 默认处理播放/暂停按钮的点击
     */
    public void defaultDealBtnPauseClick() {
        // Starts playback, shows the controller for 3000 ms, hides all three overlay views through
        // state 5, then refreshes the controller's play/pause icon.
        mFrame.play();
        mFrame.getMediaController().show(3000);
        onChangeState(5);
        mFrame.getMediaController().updatePausePlay();
    }

    /**
     * States 1 to 3 show both spinners and hide the button; 4 and 6 show loadProgress and the
     * button and hide loadingImageView; 5 hides all three. Any other value leaves visibility
     * unchanged.
     */
    public void onChangeState(int state) {
        switch (state) {
            case 1:
            case 2:
            case 3: {
                loadProgress.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
                break;
            case 4: {
                loadProgress.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }
                break;
            case 5: {
                loadProgress.setVisibility(View.GONE);
                loadingImageView.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
            }
                break;
            case 6: {
                loadProgress.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }
        }
    }

    public ImageView getVedioView() {
        return vedioBg;
    }

    public interface IBtnPauseClickListener {
        boolean OnBtnPauseClick();
    }
}
