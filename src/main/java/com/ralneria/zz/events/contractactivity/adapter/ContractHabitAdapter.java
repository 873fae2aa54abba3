/*
 * Shows one row per ContractClassify with its habit name and member count, and sends a tap on the
 * row's join area through a server check. The click shows a LoadingDialog, asks ContractAPI.isJoin
 * about the pact, then opens either the playing pager or the introduction screen with the same
 * pactId, name and habitId extras; the dialog is dismissed on both success and error. The list
 * comes only from setData, and the ViewHolder fields are filled by ButterKnife from the row layout
 * inflated in onCreateViewHolder.
 */
package com.ralneria.zz.events.contractactivity.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.contractactivity.activity.ContractIntroduceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractClassify;
import com.ralneria.zz.events.contractactivity.entity.ContractIsJoin;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ContractHabitAdapter extends RecyclerView.Adapter {

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.habit_name)
        TextView habitName;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.join_layout)
        LinearLayout joinLayout;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    private List<ContractClassify> mData;
    private FragmentActivity mActivity;

    public ContractHabitAdapter(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Only swaps the reference; the owner has to call a notify method for the RecyclerView to
     * redraw.
     */
    public void setData(List<ContractClassify> data) {
        this.mData = data;
    }

    public List<ContractClassify> getData() {
        return this.mData;
    }

    /**
     * Returns null when no list is set; an index outside the list throws from List.get.
     */
    public ContractClassify getItem(int p) {
        return mData == null ? null : mData.get(p);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.contract_adapter_habit_join, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ViewHolder vh = (ViewHolder) holder;
        // c is non-null here as long as the list holds no null entries, since getItemCount reports
        // 0 when no list is set and nothing gets bound.
        final ContractClassify c = getItem(pos);
        vh.habitName.setText(c.getHabitName());
        vh.description.setText(String.format(ZZApplication.getContext().getString
                (R.string.join_members_fmt), c.getUserNum()));

        // Returning false leaves the touch unconsumed, so the click listener below still receives
        // the tap.
        vh.joinLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        vh.joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
                loadingDialog.show();
                ContractAPI.isJoin(c.getPactId(), new RequestResultListener() {
                    @Override
                    public void requestSuccess(String data) {
                        DataBean dataBean = ContractAPI.parseIsJoin(data);
                        // When the response flag is false no screen opens; the dialog is still
                        // dismissed below.
                        if (dataBean.mFlag) {
                            // Non-null data with a status other than 1 opens the playing pager;
                            // status 1 or missing data opens the introduction page instead. Both
                            // intents carry the same three extras.
                            if (dataBean.mData != null && dataBean.mStatus != 1) {
                                ContractIsJoin isJoin = (ContractIsJoin) dataBean.mData;
                                Intent it = new Intent(mActivity, ContractPlayingActivity.class);
                                it.putExtra("pactId", c.getPactId());
                                it.putExtra("name", c.getHabitName());
                                it.putExtra("habitId", Long.valueOf(c.getHabitId()));
                                mActivity.startActivity(it);
                            } else {
                                Intent it = new Intent(mActivity, ContractIntroduceActivity.class);
                                it.putExtra("pactId", c.getPactId());
                                it.putExtra("name", c.getHabitName());
                                it.putExtra("habitId", Long.valueOf(c.getHabitId()));
                                mActivity.startActivity(it);
                            }
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // On a network error the dialog closes and no screen opens.
                        loadingDialog.dismiss();
                    }
                }, "ContractHabitAdapter");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
