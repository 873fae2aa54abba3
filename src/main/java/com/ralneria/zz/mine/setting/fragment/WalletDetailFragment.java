/*
 * Shows a list of wallet transactions under a banner titled "明细", with no pull-to-refresh and no
 * load-more. The base list fragment calls loadData, which asks AccountAPI for the transactions by
 * time, and parseData turns the response into a DataBean. onDataLoadOk then stores the list in
 * mData and refreshes the list view. IAdapter reads that same mData field, so each refresh sees
 * the latest list, and each row is bound through a ViewHolder that ButterKnife fills. The banner's
 * back button returns to the fragment tagged with MyWalletFragment's simple name.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.base.fragment.AppBaseListFragment;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.entity.WalletTrans;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Timestamp;

import java.util.List;

public class WalletDetailFragment extends AppBaseListFragment {
    private static final String TAG = WalletDetailFragment.class.getSimpleName();
    /**
     * Shared with IAdapter, which reads it on every call. It stays null until a successful load,
     * and the adapter counts null as zero rows.
     */
    private List<WalletTrans> mData;
    public static WalletDetailFragment newInstance() {

        Bundle args = new Bundle();

        WalletDetailFragment fragment = new WalletDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseAdapter createListAdapter() {
        return new IAdapter(mData);
    }

    @Override
    protected void initView(View view) {

        // With refresh and load-more both off, the list is filled only by the loadData call that
        // the base class makes.
        setRefreshable(false);
        setLoadMoreEnable(false);
        setTitleBar();
        setEmptyText("暂无记录");
    }

    private void setTitleBar(){
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous fragment is looked up by tag, so MyWalletFragment must have been
                // added under its simple class name for this lookup to find it.
                AppBaseFragment preFragment = (AppBaseFragment) getManager().findFragmentByTag(MyWalletFragment.class.getSimpleName());
                backSwitchFragment(WalletDetailFragment.this,preFragment);
            }
        });
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "明细");
    }

    @Override
    protected DataBean parseData(String jsonString) {
        return AccountAPI.parseTransList(jsonString);
    }

    @Override
    protected void loadData() {
        AccountAPI.listTransByTime(mLoadResultListener, TAG);
    }

    @Override
    protected void onDataLoadOk(DataBean dataBean) {
        // When the flag is false, the previous data and the list are left as they were.
        if (dataBean.mFlag) {
            mData = (List<WalletTrans>) dataBean.mData;
            refreshListView();
        }
    }

    class IAdapter extends BaseAdapter {

        public IAdapter(List<WalletTrans> data) {
            // The adapter has no field of its own: this assigns the enclosing fragment's mData,
            // and every method below reads that same field.
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, which lets the empty text "暂无记录" show before any data
            // arrives.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder as its tag, so the views are looked up
            // only when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getActivity(), R.layout.fragment_wallet_detail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            WalletTrans walletTrans = (WalletTrans) getItem(position);
            holder.mTvUseTo.setText(walletTrans.getTranDesc());
            // The stored time is multiplied by 1000 as a long before it is formatted, so an int
            // value cannot overflow; for example, 1500000000 becomes 1500000000000.
            holder.mTvDate.setText(Timestamp.trans2StandardTime(walletTrans.getTranTime() * 1000L));
            String price=walletTrans.getTranPrice();
            // The sign in the price text picks the colour: "+12.00" gets z1 and "-3.00" gets D4. A
            // price with neither sign leaves the colour unchanged.
            if (price.contains("+")){
                holder.mTvCost.setTextColor(getResources().getColor(R.color.z1));
            }else if (price.contains("-")){
                holder.mTvCost.setTextColor(getResources().getColor(R.color.D4));
            }
            Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
            holder.mTvCost.setTypeface(myTypeface);
            holder.mTvCost.setText(walletTrans.getTranPrice());



            return convertView;
        }

        /**
         * Holds the three text views of a row; the constructor has ButterKnife fill them from the
         * inflated row view.
         */
        class ViewHolder {

            @BindView(R.id.tv_use_to)
            TextView mTvUseTo;
            @BindView(R.id.tv_date)
            TextView mTvDate;
            @BindView(R.id.tv_cost)
            TextView mTvCost;

            ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
