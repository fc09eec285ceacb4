/*
 * Grid adapter for tag editing. Each cell shows a FeedFilterTag's name and a delete mark, which
 * appears only for selected tags outside four fixed catalogs. TagComparator orders tags by
 * sortWeight, lowest first.
 */
package com.sybefen.plugin.trainhelper.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fs.commonviews.dynamicgridview.BaseDynamicGridAdapter;
import com.sybefen.plugin.trainhelper.R;
import com.sybefen.plugin.trainhelper.beans.Catalog;

import java.util.Comparator;

public class SelectedTagsDynamicAdapter extends BaseDynamicGridAdapter {

    public interface ITagOp {

    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled cell keeps its ViewHolder in the view tag, so findViewById runs only when the
        // cell is first inflated.
        if (cachedView == null) {
            cachedView = LayoutInflater.from(getContext()).inflate(
                    R.layout.feed_edittag_tagitem, null);
            holder = new ViewHolder(cachedView);
            cachedView.setTag(holder);
        } else {
            holder = (ViewHolder) cachedView.getTag();
        }
        FeedFilterTag tag = (FeedFilterTag) getItem(position);
        holder.setName(tag.name);

        if (tag.isSelected){
            // Selected tags of the all, uncategorized, learnUse and publicCourse catalogs cannot
            // be removed, so they get no delete mark; tag.catalog must be non-null on this path.
            if (Catalog.all.labelName.equals(tag.catalog.labelName)
                    || Catalog.uncategorized.labelName.equals(tag.catalog.labelName)
                    || Catalog.learnUse.labelName.equals(tag.catalog.labelName)
                    || Catalog.publicCourse.labelName.equals(tag.catalog.labelName)){
                holder.deleteView.setVisibility(View.GONE);
            }else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }

        }else {
            holder.deleteView.setVisibility(View.GONE);
        }

        return cachedView;
    }

    public static class TagComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWeight((FeedFilterTag) lhs, (FeedFilterTag) rhs);
        }

        /**
         * Compares rather than subtracts, so extreme weights cannot overflow: weights 1 and 5 give
         * -1, so the lower weight sorts first, and equal weights give 0.
         */
        public int compareWeight(FeedFilterTag lhs, FeedFilterTag rhs) {
            int w1 = lhs.sortWeight;
            int w2 = rhs.sortWeight;
            if (w1 == w2) {
                return 0;
            }
            return w1 > w2 ? 1 : -1;
        }
    }

    private class ViewHolder {
        private TextView nameView;
        private View deleteView;

        private ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tagname);
            deleteView = v.findViewById(R.id.tag_delete_op);
        }

        void setName(String name) {
            // Names longer than three characters, for example four, use the smaller text size so
            // they fit the cell.
            if (name.length() > 3) {
                nameView.setTextSize(13);
            } else {
                nameView.setTextSize(15);
            }
            nameView.setText(name);
        }
    }

}
