/*
 * Lays out a course collection as a two-column grid built from list rows, each row showing up to
 * two courses side by side. getCount turns the course count into a row count, and getView maps row
 * i to the courses at positions 2i and 2i+1 of the sparse array. When the last row has only one
 * course, its right cell is hidden. Tapping a cell opens that course's detail screen through
 * ActivityJumpUtil, using the course stored on the cell as its tag.
 */
package com.sybefen.plugin.trainhelper.adapters;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybefen.plugin.trainhelper.BaseActivity;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.CourserVO;
import com.sybefen.plugin.trainhelper.utils.ActivityJumpUtil;
import com.sybefen.plugin.trainhelper.utils.ImageLoaderUtil;
import com.sybefen.plugin.trainhelper.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CourseGridAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Read by position through keyAt, so rows follow the array's ascending key order and gaps
     * between key values leave no empty cells.
     */
    private SparseArray<CourserVO> courses;
    private DisplayImageOptions imageOptions;

    public CourseGridAdapter(BaseActivity activity, SparseArray<CourserVO> courses) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
        imageOptions = ImageLoaderUtil.createDocOptions(this.activity);
    }

    @Override
    public int getCount() {
        // Rounds up so an odd count gets a final half-filled row: 5 courses give ceil(2.5) = 3
        // rows, 4 give 2, and a null array gives 0.
        return courses != null ? (int) Math.ceil(1.0f * courses.size() / 2f) : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the row index itself rather than a course, since each row holds up to two.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Missing state or an out-of-range row gets a freshly inflated row with no holder and no
        // bound data, or the passed view unchanged when there is no inflater.
        if (inflater == null || activity == null || courses == null || i >= getCount()) {
            if (inflater != null) {
                view = inflater.inflate(R.layout.train_helper_course_hall_gridlayout, null);
            }
            return view;
        }

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.train_helper_course_hall_gridlayout, null);
            holder = new ViewHolder();
            holder.leftContainer = (LinearLayout) view.findViewById(R.id.ll_left_side_course);
            holder.leftImage = (ImageView) view.findViewById(R.id.iv_left_side);
            holder.leftName = (TextView) view.findViewById(R.id.tv_left_side);
            holder.leftVideoIcon = (ImageView) view.findViewById(R.id.iv_left_video);
            holder.rightContainer = (LinearLayout) view.findViewById(R.id.ll_right_side_course);
            holder.rightImage = (ImageView) view.findViewById(R.id.iv_right_side);
            holder.rightName = (TextView) view.findViewById(R.id.tv_right_side);
            holder.rightVideoIcon = (ImageView) view.findViewById(R.id.iv_right_video);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row i starts at position i*2, so row 1 shows positions 2 and 3. The left cell always
        // exists because getCount never yields a row past the last course.
        CourserVO left = courses.get(courses.keyAt(i * 2));
        // The course travels on the container's tag and the listener reads it back at click time,
        // so a recycled row opens the course it currently shows.
        holder.leftContainer.setTag(left);
        holder.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CourserVO courser = (CourserVO) view.getTag();
                jumpToCourse(courser);
            }
        });
        holder.leftImage.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Set on every bind, because a recycled view may still carry the icon state of a different
        // course.
        holder.leftVideoIcon.setVisibility(left.showVideo ? View.VISIBLE : View.GONE);
        ImageUtils.displayCover(left.cover, holder.leftImage, imageOptions);
        holder.leftName.setText(left.name);

        // Checks that a second course exists for this row: with 5 courses, row 2 has a left course
        // at position 4 and nothing at position 5.
        if (courses.size() > i * 2 + 1) {
            CourserVO right = courses.get(courses.keyAt(i * 2 + 1));
            holder.rightContainer.setTag(right);
            // Made visible again because this view may have been recycled from a row whose right
            // cell was hidden.
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.rightContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourserVO courser = (CourserVO) view.getTag();
                    jumpToCourse(courser);
                }
            });
            holder.rightImage.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.rightVideoIcon.setVisibility(right.showVideo ? View.VISIBLE : View.GONE);
            ImageUtils.displayCover(right.cover, holder.rightImage, imageOptions);
            holder.rightName.setText(right.name);
        } else {
            // INVISIBLE rather than GONE keeps the hidden cell's space in the row layout.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void jumpToCourse(CourserVO courser) {
        ActivityJumpUtil.openCourseDetail(activity, courser);
    }

    /**
     * Caches the eight child views of one row, so rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        private LinearLayout leftContainer;
        private ImageView leftImage;
        private TextView leftName;
        private ImageView leftVideoIcon;
        private LinearLayout rightContainer;
        private ImageView rightImage;
        private TextView rightName;
        private ImageView rightVideoIcon;
    }
}
