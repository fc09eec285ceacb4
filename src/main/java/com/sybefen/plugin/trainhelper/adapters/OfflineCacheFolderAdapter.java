/*
 * Binds a flat list of cached courseware items to list rows, one item per row. It uses the same
 * row layout as the grouped cache list, but with the folder icon and count hidden. Data arrives
 * through setData. The presenter decides whether rows show an edit check box, and it receives the
 * item a user selects. release drops the context, presenter, list and options, after which getView
 * only returns unbound fallback rows.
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
import com.sybefen.plugin.trainhelper.business.offlinecache.offlinecachefolder.OfflineCacheFolderContract;
import com.sybefen.plugin.trainhelper.utils.ImageLoaderUtil;
import com.sybefen.plugin.trainhelper.utils.ImageUtils;
import com.sybefen.plugin.trainhelper.utils.TrainHelperUtil;
import com.lidroid.xutils.util.DeviceInfoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class OfflineCacheFolderAdapter extends OfflineBaseAdapter {

    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private Context context;
    private OfflineCacheFolderContract.IOfflineCacheFolderPresenter presenter;

    public OfflineCacheFolderAdapter(Context context, OfflineCacheFolderContract.IOfflineCacheFolderPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        inflater = LayoutInflater.from(this.context);
        imageOptions = ImageLoaderUtil.createEmptyPicOptions(context);
    }

    /**
     * Set only through setData; it stays null until then, so getCount reports 0.
     */
    private ArrayList<CoursewareVo> courseware;

    @Override
    public int getCount() {
        return courseware != null ? courseware.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position is not range-checked here, so callers must pass an index below getCount.
        return (courseware != null) ? courseware.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void release() {
        // Clearing context makes the guard in getView fail for every position, so no further
        // binding happens after release.
        context = null;
        presenter = null;
        courseware = null;
        imageOptions = null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Missing state or a stale position takes this path: the row is inflated without a holder
        // tag and without data.
        if (inflater == null || context == null || courseware == null || i >= courseware.size()) {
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
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // These three visibilities are reset on every bind, because the same layout is used for
        // folder rows that show the icon and count instead of the duration.
        holder.folderIcon.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.VISIBLE);
        holder.countText.setVisibility(View.GONE);
        final CoursewareVo item = courseware.get(i);
        holder.durationText.setText(TrainHelperUtil.formatDuration(item.length));
        holder.sizeText.setText(DeviceInfoUtils.formatFileSize(item.size, false));
        // Editing state is read from the presenter at bind time, so the list has to be redrawn
        // after it changes for the check boxes to appear or disappear.
        if (presenter != null && presenter.isEditing()) {
            holder.editCheckBox.setVisibility(View.VISIBLE);
            // The listener captures this row's item as a final local and is rebound on every
            // editing bind, so a recycled row reports the item it now shows.
            holder.editCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rechecked at click time because release may have cleared the presenter after
                    // the row was bound.
                    if (presenter != null) {
                        presenter.onCoursewareSelected(item);
                    }
                }
            });
        } else {
            holder.editCheckBox.setVisibility(View.GONE);
        }
        // Applied in both modes, so a recycled check box never keeps another item's checked state.
        holder.editCheckBox.setChecked(item.isCheck);
        // Reset to the default document image before this item's cover is requested, so a recycled
        // row's old cover is replaced first.
        holder.coverImage.setImageResource(R.drawable.trainhelper_doc_default);
        final String cover = item.cover;
        ImageUtils.displayCover(cover, holder.coverImage, imageOptions);
        holder.nameText.setText(item.name);
        return view;
    }

    @Override
    public void setData(Object data) {
        if (data != null) {
            // A null argument is ignored and the previous list is kept. A value that is not an
            // ArrayList fails here with a ClassCastException, while element types are not checked.
            courseware = (ArrayList<CoursewareVo>) data;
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
    }
}
