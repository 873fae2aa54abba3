/*
 * Shows a list of JoinHabit rows, each with a name, a member count and a logo, and reuses row
 * views through a ViewHolder kept in the view tag. The list comes from setData, and the count,
 * item and id accessors treat a missing list as empty.
 */
package com.ralneria.zz.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public class HabitToJoinAdapter extends BaseAdapter {
    private List<JoinHabit> mData;
    /**
     * Set only by the second constructor; when true, the member-count line is hidden on every row.
     */
    private boolean onlyShowHabitName;

    public HabitToJoinAdapter(){

    }

    public HabitToJoinAdapter(boolean onlyShowHabitName){
        this.onlyShowHabitName = onlyShowHabitName;
    }

    /**
     * Only stores the reference; the new rows show after notifyDataSetChanged.
     */
    public void setData(List<JoinHabit> target) {
        mData = target;
    }

    public List<JoinHabit> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public JoinHabit getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, not from its position.
        return mData == null ? 0 : mData.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null){
            convertView = LayoutInflater.from(ZZApplication.getContext()).inflate(R.layout.lvi_habit_to_join, null);
            vh = new ViewHolder();
            vh.mHabitName = (TextView)convertView.findViewById(R.id.habit_name);
            vh.mDescription = (TextView)convertView.findViewById(R.id.description);
            vh.mLogo = (ImageView)convertView.findViewById(R.id.habit_logo);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        // The flag is fixed for the adapter's whole life, so recycled rows never need the
        // description turned back on.
        if(onlyShowHabitName){
            vh.mDescription.setVisibility(View.GONE);
        }
        JoinHabit habit = getItem(position);
        vh.mHabitName.setText(habit.getName());
        // The count text is still filled in when the description is hidden.
        vh.mDescription.setText(String.format(ZZApplication.getContext().getString(R.string.total_members_fmt), habit.getMembers()));
        ImageLoader.loadImage(habit.getLogoUrl(), vh.mLogo, false);
        return convertView;
    }

    private class ViewHolder{
        public TextView mHabitName;
        public TextView mDescription;
        public ImageView mLogo;
    }
}
