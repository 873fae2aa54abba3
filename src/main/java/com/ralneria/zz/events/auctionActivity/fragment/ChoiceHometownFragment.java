/*
 * Shows a grid of provinces fetched for an auction activity and lets the user highlight one. On
 * confirm, it leaves this screen and switches from the introduction fragment to an
 * application-info fragment that carries the chosen province id. On entry, unless a stored
 * agreement flag is set, a declaration dialog is shown, and abandoning it backs out of the
 * fragment. The factory methods put the activity id and optional auction info into arguments,
 * which analyzeIntent reads back and initOthers uses to request the list. The item click listener
 * and the adapter's getView share selectedProvince and lastSelectedView so that at most one
 * visible cell carries the highlight color.
 */
package com.ralneria.zz.events.auctionActivity.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.entity.Province;
import com.ralneria.zz.events.auctionActivity.localstore.AuctionInfoStore;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.widget.PAYAllowDialog;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.List;

public class ChoiceHometownFragment extends BaseFragment {
    private static final String TAG = "ChoiceHometownFragment";

    /**
     * Argument keys written by both newInstance methods and read by analyzeIntent, so the two
     * sides must use the same constants.
     */
    private static final String EXTRA_ACTIVITY_ID = "activity_id";
    private static final String EXTRA_AUCTION_INFO = "auction_info";

    private int activityId;
    private AuctionInfo auctionInfo; //拍品信息

    private GridView gvProvince;
    /**
     * The cell currently painted in the highlight color, so the next tap can repaint it black;
     * getView reassigns or clears it as GridView recycles cells.
     */
    private View lastSelectedView;
    /**
     * Stays null until a cell is tapped, and the confirm button refuses to continue while it is
     * null.
     */
    private Province selectedProvince;

    /**
     * Declaration text passed to the agreement dialog in initView.
     */
    private static final String ALLOW_TEXT_AUCTION="1.参团成员承诺活动进行期间，发布作品均为本人原创，避免发布重复或雷同的个人作品，避免发布色情、暴力、诱骗等国家法律禁止的个人作品。\n" +
            "\n" +
            "2.参团成员承诺活动期间，避免通过非正常手段恶意刷评、刷赞等行为，避免进行中伤、诋毁他人的行为或其他不友好言论。\n" +
            "\n" +
            "3.参团成员同意本人作品用于种子习惯APP的非盈利性传播。\n" +
            "\n" +
            "4.参团成员承诺对本活动所传送信息的真实性、合法性、无害性、准确性全权负责。\n" +
            "\n" +
            "本活动最终解释权归种子习惯所有。";
    @Override
    protected int getLayoutId() {
        return R.layout.auction_choice_hometown_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gvProvince= (GridView) view.findViewById(R.id.gv_province);
        // A transparent selector hides GridView's own press and selection drawable, so the chosen
        // cell is marked only by its text color.
        gvProvince.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds each grid cell in code as a fixed 90 by 47 dp TextView; the layout params are the
     * AbsListView type that GridView expects of its children.
     */
    private TextView inflateItemView() {
        TextView textView = new TextView(getActivity());
        textView.setWidth(Tool.dip2px(90));
        textView.setHeight(Tool.dip2px(47));
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getColor(R.color.percent_87_black));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                Tool.dip2px(90),
                Tool.dip2px(47));
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * No auction info is stored here, so analyzeIntent reads null for it and confirm uses the
     * three-argument ApplyInfoFragment factory.
     */
    public static ChoiceHometownFragment newInstance(int activityId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTIVITY_ID, activityId);
        ChoiceHometownFragment fragment = new ChoiceHometownFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChoiceHometownFragment newInstance(int activityId, AuctionInfo auctionInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTIVITY_ID, activityId);
        bundle.putParcelable(EXTRA_AUCTION_INFO, auctionInfo);
        ChoiceHometownFragment fragment = new ChoiceHometownFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void analyzeIntent(Bundle bundle) {
        activityId = bundle.getInt(EXTRA_ACTIVITY_ID);
        // Bundle.getParcelable yields null when the key is absent, which is the case for the
        // single-argument newInstance.
        auctionInfo = bundle.getParcelable(EXTRA_AUCTION_INFO);
    }

    @Override
    protected void setupTemplate() {
        //返回
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFragmentBack();
            }
        });

        ((ACTTitleBannerTemplate) getTemplate()).setRightText("确定");
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, if the user taps the cell for a province with id 5 and then
                // confirms, id 5 is passed on. Without a tap, only the toast is shown.
                if (selectedProvince != null) {
                    ApplyInfoFragment applyInfoFragment;
                    if (auctionInfo != null) {
                        applyInfoFragment = ApplyInfoFragment.newInstance(true, selectedProvince.getId(), activityId, auctionInfo);
                    } else {
                        applyInfoFragment = ApplyInfoFragment.newInstance(true, selectedProvince.getId(), activityId);
                    }
                    // This fragment is popped first. Then the introduction fragment is looked up
                    // by its tag, and the screen switches from it to the new application fragment.
                    onFragmentBack();
                    AuctionIntroductionFragment auctionIntroductionFragment =
                            (AuctionIntroductionFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AuctionIntroductionFragment");
                    switchFragment(auctionIntroductionFragment, applyInfoFragment);
                } else {
                    Tool.showToast("请选择你的省份...");
                }
            }
        });
    }

    @Override
    protected void initOthers() {
        AuctionAPI.getProvinceList(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                DataBean dataBean = AuctionAPI.parseProvinceList(response);
                // An adapter is set only when parsing reports success. Otherwise the grid stays
                // empty and confirm keeps showing the toast.
                if (dataBean.mFlag) {
                    // The unchecked cast relies on parseProvinceList putting a list of Province
                    // into mData.
                    List<Province> provinceList = (List<Province>) dataBean.mData;
                    gvProvince.setAdapter(new ProvinceAdapter(provinceList));
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);

        gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous cell is repainted black before the tapped cell takes the highlight,
                // keeping a single highlighted cell.
                if (lastSelectedView != null)
                    ((TextView) lastSelectedView).setTextColor(getColor(R.color.percent_87_black));
                lastSelectedView = view;
                ((TextView) view).setTextColor(getColor(R.color.dialog_cancle_btn));

                // The adapter's own item object is stored, because getView finds the selected cell
                // by comparing references with it.
                selectedProvince = (Province) parent.getAdapter().getItem(position);
            }
        });
    }

    @Override
    protected void initView() {

        // The dialog appears only while no agreement is stored. Agreeing saves true, so later
        // visits skip it. Abandoning saves nothing and backs out, so the dialog shows again on the
        // next visit.
        if (!AuctionInfoStore.getAllow()) {
            final PAYAllowDialog dialog = new PAYAllowDialog(getActivity());
            dialog.setOnAgreeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuctionInfoStore.saveAllow(true);
                    dialog.dismiss();
                }
            });
            dialog.setOnAbandonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onFragmentBack();
                }
            });
            dialog.setAllowText(ALLOW_TEXT_AUCTION);
            dialog.setTtitle("入团声明");
            dialog.setNoBtnBackgroundAndText(R.drawable.bg_roundcorner_auction_dialog_button02, "放弃入团", getColor(R.color.dialog_cancle_btn));
            dialog.setOkBtnBackgroundAndText(R.drawable.bg_roundcorner_auction_dialog_button01, "同意并继续", getColor(R.color.white));
            dialog.show();
        }
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(mActivity,"报名参团");
    }

    /**
     * Serves Province objects to the grid and restores the highlight color on recycled cells.
     */
    private class ProvinceAdapter extends BaseAdapter {
        private List<Province> provinceList;

        public ProvinceAdapter(List<Province> provinceList) {
            this.provinceList = provinceList;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the grid shows no cells.
            return provinceList == null ? 0 : provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the shown code gives Province no other id to the
            // grid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is built only when GridView has none to reuse. Otherwise the holder
            // cached in the tag gives back the same TextView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflateItemView();
                holder.tvItem = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Province item = (Province) getItem(position);
            holder.tvItem.setText(item.getName());
            // Because cells are recycled, a cell's color must be reset on every bind. If a
            // scrolled cell that held the highlight now shows another province, lastSelectedView
            // is cleared so a later tap doesn't repaint a cell that no longer shows the selection.
            if (item == selectedProvince) {
                holder.tvItem.setTextColor(getColor(R.color.dialog_cancle_btn));
                lastSelectedView = convertView;
            } else {
                holder.tvItem.setTextColor(getColor(R.color.percent_87_black));
                if (lastSelectedView == convertView) lastSelectedView = null;
            }
            return convertView;
        }
    }

    /**
     * Caches the cell's TextView, which here is the cell view itself.
     */
    public static class ViewHolder {
        private TextView tvItem;
    }
}
