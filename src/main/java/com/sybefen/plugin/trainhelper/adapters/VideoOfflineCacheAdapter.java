/*
 * Shows cached courseware grouped by an integer key, one row per group. A group holding a single
 * courseware with a buddyCount of 1 is drawn like a plain file row, with its duration, size and
 * own name. Any other group is drawn as a folder, with the courseware count, summed size and
 * course name. The first courseware of a group supplies the cover, the check box state and the
 * item passed to the presenter on selection. Data comes in through setData, and release clears the
 * context, presenter, groups and options so that getView falls back to unbound rows.
 */
package com.sybefen.plugin.trainhelper.adapters;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetra.fs.common_utils.FSScreen;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CoursewareVo;
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecache.OfflineCacheContract;
import com.sybefen.plugin.trainhelper.utils.ImageLoaderUtil;
import com.sybefen.plugin.trainhelper.utils.ImageUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.util.DeviceInfoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class VideoOfflineCacheAdapter extends OfflineBaseAdapter {

    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Each value list must hold at least one courseware, since getView reads its first entry
     * unconditionally.
     */
    private ArrayMap<Integer, ArrayList<CoursewareVo>> groups;
    private OfflineCacheContract.IOfflineCachePresenter presenter;

    public VideoOfflineCacheAdapter(Context context, OfflineCacheContract.IOfflineCachePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(this.context);
        imageOptions = ImageLoaderUtil.createEmptyPicOptions(context);
    }

    @Override
    public int getCount() {
        // Gives one row per group key, so 3 keys holding 10 courseware in total give 3 rows.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole list for the group at that index, not a single courseware.
        return (groups != null) ? groups.valueAt(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void release() {
        context = null;
        presenter = null;
        groups = null;
        imageOptions = null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // An empty map or a stale position also takes the fallback, which inflates a row with no
        // holder tag and no bound data.
        if (context == null || inflater == null || groups == null || groups.size() == 0 || i >= groups.size()) {
            if (inflater != null) {
                view = inflater.inflate(R.layout.trainhelper_video_cache_complete_list_item, null);
            }
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.trainhelper_video_cache_complete_list_item, null);
            holder = new ViewHolder();
            holder.editCheckBox = (CheckBox) view.findViewById(R.id.cb_cache_edit);
            holder.folderIcon = (ImageView) view.findViewById(R.id.iv_trainhelper_download_folder);
            holder.coverImage = (ImageView) view.findViewById(R.id.iv_cache_cover);
            holder.durationText = (TextView) view.findViewById(R.id.tv_course_time);
            holder.nameText = (TextView) view.findViewById(R.id.tv_cache_coursename);
            holder.countText = (TextView) view.findViewById(R.id.tv_download_num);
            holder.sizeText = (TextView) view.findViewById(R.id.tv_total_course_size);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            holder.divider = view.findViewById(R.id.view_divider);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Walks the key set i+1 times to reach the i-th key: for i = 2 the loop runs for j = 0, 1
        // and 2 and keeps the third key. The -1 start value is always overwritten, because the
        // guard above ensures i is below the group count.
        int key = -1;
        Set<Integer> keySet = groups.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        for (int j = 0; j <= i; j++) {
            key = iterator.next();
        }
        final ArrayList<CoursewareVo> courses = groups.get(key);
        // 单个课件只有一个人，则跟文件夹显示一样
        if (courses.size() == 1 && courses.get(0).buddyCount == 1) {
            holder.folderIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);
            CoursewareVo coursewareVo = courses.get(0);
            holder.durationText.setText(TrainHelperUtil.formatDuration(coursewareVo.length));
            holder.sizeText.setText(DeviceInfoUtils.formatFileSize(coursewareVo.size, false));
        } else {
            // In the folder layout the duration is hidden, and a count label built from the group
            // size is shown in its place.
            holder.folderIcon.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("已缓存" + courses.size() + "课时 | ");
            // The total is a long sum over every courseware in the group: sizes of 300 and 200
            // give 500 before formatting.
            long courseSize = 0;
            for (CoursewareVo courseware : courses) {
                courseSize += courseware.size;
            }
            holder.sizeText.setText(DeviceInfoUtils.formatFileSize(courseSize, false));
        }
        // Left padding is reapplied on every bind as 15 dp converted to pixels, and the other
        // three paddings stay as they are.
        holder.rootLayout.setPadding(FSScreen.dp2px(context, 15.0F), holder.rootLayout.getPaddingTop(), holder.rootLayout.getPaddingRight(), holder.rootLayout.getPaddingBottom());

        // The default image is set first and then the first courseware's cover is requested, for
        // both single and folder rows.
        holder.coverImage.setImageResource(R.drawable.trainhelper_doc_default);
        final CoursewareVo coursewareVo = courses.get(0);
        ImageUtils.displayCover(coursewareVo.cover, holder.coverImage, imageOptions);
        // Repeats the earlier single-entry test: a lone courseware shows its own name, and a
        // folder shows the course name carried by its first entry.
        if (courses.size() == 1 && courses.get(0).buddyCount == 1) {
            holder.nameText.setText(coursewareVo.name);
        } else {
            holder.nameText.setText(coursewareVo.courseName);
        }

        // Editing mode only toggles visibility; the checked state and the listener below are bound
        // in every mode.
        if (null != presenter && presenter.isEditing()) {
            holder.editCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.editCheckBox.setVisibility(View.GONE);
        }

        holder.editCheckBox.setChecked(coursewareVo.isCheck);
        // Selection is reported through the group's first courseware, so the presenter receives
        // that one entry whether the row is a single file or a folder.
        holder.editCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time because release may clear the presenter after binding.
                if (presenter != null) {
                    presenter.onCoursewareSelected(coursewareVo);
                }
            }
        });

        return view;
    }

    @Override
    public void setData(Object data) {
        if (data != null) {
            // Null is ignored and the previous groups are kept. A value that is not an ArrayMap
            // fails here with a ClassCastException.
            groups = (ArrayMap<Integer, ArrayList<CoursewareVo>>) data;
        }
    }

    private static class ViewHolder {
        ImageView folderIcon;//课程文件夹封面
        ImageView coverImage;//课件封面
        TextView durationText;//课程时长或课件数量
        CheckBox editCheckBox;//编辑状态选择框
        TextView nameText;//课程名称
        TextView sizeText;//课程占用空间大小
        TextView countText;//课件数量或者课程类型
        RelativeLayout rootLayout;//容器
        View divider;//分割线
    }
}
