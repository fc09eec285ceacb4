/*
 * List adapter for courseware that is being cached. Each row shows the cover, the name, downloaded
 * and total size, speed or status text and a progress button, all read from the download task
 * keyed by TrainHelperUtil.buildCacheKey. Each row has a checkbox that is visible only while the
 * presenter reports edit mode, and tapping it passes the item to the presenter for selection.
 * setData swaps the list. clear releases the context, presenter, list and image options, after
 * which getView returns unbound rows.
 */
package com.sybefen.plugin.trainhelper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.caching.CourseCachingContract;
import com.sybefen.plugin.trainhelper.components.ProgressButton;
import com.sybefen.plugin.trainhelper.utils.ImageLoaderUtil;
import com.sybefen.plugin.trainhelper.utils.ImageUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.util.DeviceInfoUtils;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CourseCachingAdapter extends OfflineBaseAdapter {
    private ArrayList<CoursewareVo> courseware;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    private Context context;
    private CourseCachingContract.ICourseCachingPresenter presenter;


    public CourseCachingAdapter(Context context, CourseCachingContract.ICourseCachingPresenter presenter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
        // Display options for the cover image loader, built once per adapter.
        imageOptions = ImageLoaderUtil.getDisplayOptions(context);
    }

    @Override
    public void setData(Object data) {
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
        imageOptions = null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding also requires the position to be inside the list; if any check fails, a blank
        // row is inflated instead.
        if (context != null && inflater != null && courseware != null && position < courseware.size()) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trainhelper_video_caching_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_cache_edit);
                viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cache_cover);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_cache_size);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_cache_courseware_name);
                viewHolder.speedView = (TextView) convertView.findViewById(R.id.tv_cache_speed);
                viewHolder.progressButton = (ProgressButton) convertView.findViewById(R.id.pb_caching);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The default cover is set first, so a recycled row starts from it before displayCover
            // runs for the new item.
            viewHolder.coverView.setImageResource(R.drawable.trainhelper_doc_default);
            final CoursewareVo vo = courseware.get(position);
            // For a null entry, only the speed view is set, to the finished text.
            if (vo == null) {
                viewHolder.speedView.setText("下载完成");
            } else {
                ImageUtils.displayCover(vo.cover, viewHolder.coverView, imageOptions);
                viewHolder.nameView.setText(vo.name);

                DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(TrainHelperUtil.buildCacheKey(vo));
                // With no download task, the size, speed and progress are cleared so that a
                // recycled view does not show another item's values.
                if (downloadInfo != null) {
                    viewHolder.sizeView.setText(DeviceInfoUtils.formatFileSize(downloadInfo.getDownloadLength(),true) + "/" + DeviceInfoUtils.formatFileSize(downloadInfo.getTotalLength(),true));

                    String speedText;
                    // PAUSE, NONE and ERROR all show the paused label, and WAITING shows the
                    // waiting label. Any other state shows the network speed with a per-second
                    // suffix.
                    if (downloadInfo.getState() == DownloadManager.PAUSE || downloadInfo.getState() == DownloadManager.NONE || downloadInfo.getState() == DownloadManager.ERROR) {
                        speedText = "已暂停";
                    } else if (downloadInfo.getState() == DownloadManager.WAITING) {
                        speedText = "等待开始";
                    } else {
                        speedText = DeviceInfoUtils.formatFileSize(downloadInfo.getNetworkSpeed(),false) + "/s";
                    }

                    viewHolder.speedView.setText(speedText);
                    // setIsProgressEnable gets false only for the paused label. Max and progress
                    // take the total and downloaded lengths, so 5 of 20 fills a quarter of the
                    // button.
                    viewHolder.progressButton.setIsProgressEnable(!speedText.equals("已暂停"));
                    viewHolder.progressButton.setMax(downloadInfo.getTotalLength());
                    viewHolder.progressButton.setProgress(downloadInfo.getDownloadLength());
                } else {
                    viewHolder.sizeView.setText("");
                    viewHolder.speedView.setText("");
                    viewHolder.progressButton.setProgress(0);
                }

                // Checkbox visibility follows the presenter's edit mode on every bind, and the box
                // stays hidden when there is no presenter.
                if (presenter != null && presenter.isEditing()) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }

                // A rebind resets the box to vo.isCheck, while the click only reports the item, so
                // a tap stays visible after a refresh only if the presenter updates that flag.
                viewHolder.checkBox.setChecked(vo.isCheck);
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.onCoursewareSelected(vo);
                        }
                    }
                });

            }
        } else if (inflater != null) {
            convertView = inflater.inflate(R.layout.trainhelper_video_caching_list_item, null);
        }


        return convertView;
    }

    /**
     * Views of one row, stored as its tag when the row is created and reused when the row is
     * recycled.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView coverView;
        TextView nameView;
        TextView sizeView;
        TextView speedView;
        ProgressButton progressButton;
    }


}
