/*
 * List adapter for a course's courseware entries. Each row shows the sequence and name, the
 * duration and a download control, whose look comes from the live download task state or, failing
 * that, the item's stored cacheState. Taps on the name and the icon are forwarded to the
 * presenter, and the progress area pauses or resumes the download through it. setData replaces the
 * list. clear drops the context, presenter and list, so later getView calls only inflate a blank
 * row and existing click listeners do nothing.
 */
package com.sybefen.plugin.trainhelper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.OfflineCacheDownloadManager;
import com.sybefen.plugin.trainhelper.business.offlinecache.cachecourse.CacheCourseContract;
import com.sybefen.plugin.trainhelper.components.TrainhelperDownloadProgressBar;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;

import java.util.ArrayList;

public class CacheCourseAdapter extends OfflineBaseAdapter {
    private ArrayList<CoursewareVo> courseware;
    private LayoutInflater inflater;
    Context context;
    CacheCourseContract.ICacheCoursePresenter presenter;

    public CacheCourseAdapter(Context context, CacheCourseContract.ICacheCoursePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void setData(Object data) {
        // A null argument keeps the current list; otherwise the adapter holds the list object it
        // was given.
        if (data != null) {
            this.courseware = (ArrayList<CoursewareVo>) data;
        }
    }

    @Override
    public int getCount() {
        return courseware != null ? courseware.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return courseware != null ? courseware.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clear() {
        context = null;
        presenter = null;
        courseware = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is bound only while the adapter has a context and a non-empty list; otherwise an
        // unbound row is inflated.
        if (context != null && courseware != null && courseware.size() > 0) {
            final CoursewareVo item = courseware.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trainhelper_download_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_course_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_video_time);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_download_icon);
                holder.progressBar = (TrainhelperDownloadProgressBar) convertView.findViewById(R.id.pb_progress);
                holder.progressBg = (ImageView) convertView.findViewById(R.id.progress_bg);
                holder.progressLayout = (FrameLayout) convertView.findViewById(R.id.progress_layout);
                convertView.setTag(holder);

                // The progress layout and the icon carry the same holder as the row, so a click
                // handler can reach the row's current position from the clicked view.
                holder.progressLayout.setTag(holder);
                holder.iconView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The listeners are replaced on every bind, so they capture the position shown now
            // rather than the one from when the row was created.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onItemClick(position, 0);
                    }
                }
            });
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.playAnimation(position, v);
                    }
                }
            });

            // Stored on the holder so the progress click reads the item at the row's latest
            // position.
            holder.position = position;

            holder.nameView.setText(String.format(context.getString(R.string.trainhelper_download_name), item.sequence, item.name));
            holder.timeView.setText("  " + TrainHelperUtil.formatDuration(item.length));

            final int state;
            int cacheState = item.cacheState;
            // A live download task overrides the stored state. A task state that toCacheState does
            // not map gives -1, which falls back to item.cacheState.
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(item));
            if (downloadInfo != null) {
                cacheState = toCacheState(item, downloadInfo.getState());
            }

            if (cacheState == -1) {
                cacheState = item.cacheState;
            }


            state = cacheState;
            // State 1 means downloading or waiting and 4 means paused, not started or failed; both
            // show the progress ring, and the background image tells them apart. State 2 means
            // finished and shows the complete icon, and any other value shows the plain download
            // icon.
            if (cacheState == 1 || cacheState == 4) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setClickable(true);
                holder.iconView.setVisibility(View.INVISIBLE);

                float progress = OfflineCacheDownloadManager.getProgress(item);
                holder.progressBar.setProgress(progress);

                holder.progressBg.setImageResource(cacheState == 1 ? R.drawable.download_ing : R.drawable.download_pause);

                holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseware != null && presenter != null) {

                            ViewHolder holder = (ViewHolder) v.getTag();
                            CoursewareVo item = courseware.get(holder.position);
                            // state is fixed when the row is bound. A paused row (4) calls
                            // startDownload and switches its background to the downloading image
                            // at once, without waiting for a rebind.
                            if (state == 1) {
                                presenter.pauseDownload(item);
                            } else if (state == 4) {
                                presenter.startDownload(item);
                            }

                            holder.progressBg.setImageResource(state == 1 ? R.drawable.download_pause : R.drawable.download_ing);
                        }
                    }
                });

            } else if (cacheState == 2) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressLayout.setClickable(false);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.trainhelper_download_complete));
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressLayout.setClickable(false);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.trainhelper_download_icon));
            }

        } else if (inflater != null) {
            convertView = inflater.inflate(R.layout.trainhelper_download_list_item, null);
        }


        return convertView;
    }

    // 下载任务状态转换为缓存状态, 无法识别时返回 -1
    private int toCacheState(CoursewareVo item, int state) {
        // For example, FINISH gives 2, WAITING and DOWNLOADING give 1, and PAUSE, NONE and ERROR
        // give 4. The item argument is not read.
        int result = -1;

        if (state == DownloadManager.PAUSE || state == DownloadManager.NONE || state == DownloadManager.ERROR) {
            result = 4;
        } else {
            switch (state) {
                case DownloadManager.WAITING:
                    result = 1;
                    break;
                case DownloadManager.DOWNLOADING:
                    result = 1;
                    break;
                case DownloadManager.FINISH:
                    result = 2;
                    break;
            }
        }

        return result;
    }


    /**
     * Views of one row plus the position it was last bound to, stored as the row's tag.
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView iconView;
        public TrainhelperDownloadProgressBar progressBar;
        public ImageView progressBg;
        public FrameLayout progressLayout;
        public int position;
    }
}
