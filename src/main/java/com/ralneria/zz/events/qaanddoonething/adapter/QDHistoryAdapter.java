/*
 * Feeds a ListView with a history list of QDArticle rows, each showing title, dot-formatted
 * publish time and a count. setData stores the caller's list by reference and addData appends to
 * that same list. getCount and getItem guard against a null list. Rows are reused through a
 * ViewHolder kept in the view tag, and the article type given to the constructor picks the count
 * label.
 */
package com.ralneria.zz.events.qaanddoonething.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.util.ZZTool;

import java.util.List;

public class QDHistoryAdapter extends BaseAdapter {

    /**
     * Null until setData runs; getCount then reports zero rows.
     */
    private List<QDArticle> mDataList;
    private Context mContext;

    private int mArticleType;

    public QDHistoryAdapter(Context mContext, int mArticleType) {
        this.mContext = mContext;
        this.mArticleType = mArticleType;
    }

    public void setData(List<QDArticle> datas) {
        this.mDataList = datas;
    }

    /**
     * Ignored unless setData has already supplied a non-null list; otherwise it grows the caller's
     * own list.
     */
    public void addData(List<QDArticle> datas) {
        if (mDataList != null && datas != null)
            mDataList.addAll(datas);
    }

    public List<QDArticle> getData() {
        return mDataList;
    }



    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end yields null instead of throwing.
        return mDataList == null || i >= mDataList.size() ? null : mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A reused view without a tag has no holder, so it is inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.qd_history_adapter_layout, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_qd_history_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_qd_history_time);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_qd_history_count);
            holder.ivThisPeriod = (ImageView) convertView.findViewById(R.id.iv_qd_this_period);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        QDArticle article = (QDArticle)getItem(position);
        holder.tvTitle.setText(article.getmArticleTitle());
        holder.tvTime.setText(ZZTool.timeFmtFromSecByDot(article.getmPubDate()));
        // For any type other than TYPE_TWO or TYPE_THREE, tvCount keeps whatever text a recycled
        // row last showed.
        if (mArticleType == QDArticle.TYPE_TWO){
            holder.tvCount.setText(String.valueOf(article.getNum() + "个尝试"));
        } else if (mArticleType == QDArticle.TYPE_THREE){
            holder.tvCount.setText(String.valueOf(article.getNum() + "个答案"));
        }

        // The else branch is needed because a recycled row may still have the image visible from
        // position 0.
        if (position == 0){
            holder.ivThisPeriod.setVisibility(View.VISIBLE);
        } else {
            holder.ivThisPeriod.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvCount;

        private ImageView ivThisPeriod;
    }
}
