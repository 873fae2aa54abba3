/*
 * Shows one keyword auction. The auction, activity and status ids come from the launching intent,
 * and the page loads the auction through AuctionAPI, drawing the end result when auctionStatus is
 * 2 and the live bidding view otherwise. While the page lives, a single-thread scheduler polls the
 * auction every lopperTime seconds, refreshing the bid count, the bid list and the suggested next
 * bid, and reloads the page once the server reports status 2. The plus and minus buttons step the
 * amount in moneyTV by addMonty, and the offer button opens payment confirmation for an ended
 * auction, opens the deposit page when the user has not joined, or posts a bid after a confirm
 * dialog. userList is shared by the adapter, the poll, the load callback and postMoney; each of
 * them replaces it and calls notifyDataSetChanged. When the countdown ends, the page relaunches
 * its activity with status 2 and finishes.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.act.AuctionBean;
import com.ralneria.zz.entity.act.OfferUser;
import com.ralneria.zz.events.auctionActivity.activity.OfferActivity;
import com.ralneria.zz.events.auctionActivity.activity.PayAcitity;
import com.ralneria.zz.events.auctionActivity.activity.PaymentConfirmActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.localstore.AuctionInfoStore;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferPage extends AsyncLoadPage implements View.OnClickListener, CountdownView.OnCountdownEndListener {

    /**
     * Intent extra keys read in analyzeIntent and written again by onEnd when it relaunches with
     * the end state; a missing extra reads as 0.
     */
    public static final String EXTRA_AUCTION_ID = "auction_id";
    public static final String EXTRA_AUCTION_STATUS = "auction_status";
    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    /**
     * Request tag passed to every AuctionAPI call, taken from the hosting activity's simple class
     * name, so getActivity() must already return the activity when the page is constructed.
     */
    private String TAG = getActivity().getClass().getSimpleName();

    // Adapter
    private CustomAdapter adapter;
    // Bean
    private AuctionBean auctionBean;
    // view
    private LinearLayout listLLY;
    private LinearLayout auctionLLY;
    private TextView endTV;
    /**
     * Started from remain_time when the live view loads; when it finishes it calls onEnd.
     */
    private CountdownView timesTV;
    private TextView descTV;
    private LinearLayout winnerLLY;
    private TextView winnerTV;
    private ImageView auctionIV;
    private ListView listView;
    /**
     * Shows the banner quotation while the auction is live and the ended label once it is over.
     */
    private TextView poinTV;
    private ImageView addIV;
    private ImageView reduceIV;
    /**
     * Holds the bid amount being composed; onClick parses this text as a float and truncates it to
     * int, so the text must stay numeric.
     */
    private TextView moneyTV;
    private TextView describeTV;
    private TextView gjcTV;
    private TextView offerTV;
    // CODE VALUE
    private int auctionId;
    private int activityId;
    /**
     * Read from the intent and overwritten by each poll; 2 selects the result layout, direct
     * payment on click and stopping the poll, while only 1 requests the live list.
     */
    private int auctionStatus;
    // Bean
    private List<OfferUser> userList;
    /**
     * Last amount string read from moneyTV in onClick or written to it by the poll.
     */
    private String money;
    /**
     * The data.auction object of the last loaded response; a status-2 offer click forwards it as
     * the data extra to PaymentConfirmActivity, and it keeps its earlier value if parsing throws.
     */
    private JSONObject auctionInfo;
    /**
     * Auction object of the latest poll response.
     */
    private JSONObject auction;
    // Thread
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Step used by plus, minus and postMoney; it is 10 until a live load replaces it with the
     * auction increment.
     */
    private int addMonty = 10;
    /**
     * Poll period in seconds; initOthers replaces the default with the stored value before polling
     * starts.
     */
    private long lopperTime = 10;
    /**
     * Layout params of the list, kept so the list height can be capped at 180 dp once it holds
     * more than four bids.
     */
    private LinearLayout.LayoutParams layoutParams;

    public OfferPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        Intent intent = getIntent();
        // Absent extras default to 0; the ids are also written to PayStatusStore so the payment
        // screens opened from here can read them.
        auctionId = intent.getIntExtra(EXTRA_AUCTION_ID, 0);
        auctionStatus = intent.getIntExtra(EXTRA_AUCTION_STATUS, 0);
        activityId = intent.getIntExtra(EXTRA_ACTIVITY_ID, 0);
        // 存入缓存
        PayStatusStore.getPay().setActivityId(activityId);
        // Auction Id
        PayStatusStore.getPay().setAuctionId(auctionId);
        // 返回成功
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.offer_page, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext());
    }

    @Override
    protected void initView() {
        super.initView();
        auctionIV = (ImageView) findViewById(R.id.auction_iv);
        gjcTV = (TextView) findViewById(R.id.gjc_tv);
        auctionLLY = (LinearLayout) findViewById(R.id.auction_lly);
        winnerLLY = (LinearLayout) findViewById(R.id.winner_lly);
        winnerTV = (TextView) findViewById(R.id.winner_tv);
        timesTV = (CountdownView) findViewById(R.id.times_tv);
        descTV = (TextView) findViewById(R.id.desc_tv);
        endTV = (TextView) findViewById(R.id.end_tv);
        listLLY = (LinearLayout) findViewById(R.id.list_lly);
        poinTV = (TextView) findViewById(R.id.top_tv);
        addIV = (ImageView) findViewById(R.id.add_iv);
        reduceIV = (ImageView) findViewById(R.id.reduce_iv);
        moneyTV = (TextView) findViewById(R.id.money_tv);
        describeTV = (TextView) findViewById(R.id.describe_tv);
        offerTV = (TextView) findViewById(R.id.offer_tv);
        listView = (ListView) findViewById(R.id.listview);
        // 不可用
        reduceIV.setEnabled(false);
        // 点击事件
        addIV.setOnClickListener(this);
        reduceIV.setOnClickListener(this);
        offerTV.setOnClickListener(this);
        // Adapter
        userList = new ArrayList<>();
        // userList is created before the adapter is attached, so getCount has a list to read
        // before the first load arrives.
        adapter = new CustomAdapter();
        // View
        listView.setAdapter(adapter);
        // LayoutPrams
        layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // 时间回调
        timesTV.setOnCountdownEndListener(this);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.VISIBLE);
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("明日关键词竞拍");

        // 钱字体

        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        moneyTV.setTypeface(mTypeface);


        // scheduleAtFixedRate uses this value for both the first delay and the period, so it is
        // read before lopper(); lopper also creates scheduledExecutorService, which the
        // end-of-auction load, onEnd and onDestroy expect to be set.
        lopperTime = AuctionInfoStore.getLoop();
        // 开始轮询
        lopper();
    }

    @Override
    public void onClick(View view) {
        int mMoney;
        // Every click first derives the amount: on a live auction moneyTV text is truncated, so
        // "120.5" gives 120; once ended, the winning bidding price is used instead.
        if (auctionStatus != 2) {
            money = moneyTV.getText().toString().trim();
            mMoney = (int) Float.parseFloat(money);
        } else {
            mMoney = (int) auctionBean.getBidding_price();
        }
        switch (view.getId()) {
            case R.id.offer_tv:
                // Checked in this order: an ended auction goes to payment confirmation, a user
                // without a deposit goes to the deposit page, and only a joined live auction
                // reaches the bid dialog.
                if (auctionStatus == 2) {
                    // 直接支付
                    Intent intent = new Intent(getActivity(), PaymentConfirmActivity.class);
                    intent.putExtra("data", auctionInfo.toString());
                    intent.putExtra("from", "offer");
                    getActivity().startActivity(intent);
                    break;
                }
                if (auctionBean.getJoin_auction() == 0) {
                    // 调支付
                    Intent intent = new Intent(getActivity(), PayAcitity.class);
                    // auction_id is placed last in the query because PayPage reads the id back as
                    // the text after the last '=', e.g. "...&auction_id=7" gives 7.
                    String url = auctionBean.getAuction_url() + "?user_id=" + ZZUser.getMe().getId() + "&activity_id=" + activityId + "&auction_id=" + auctionBean.getId();
                    intent.putExtra("url", url);
                    getActivity().startActivity(intent);
                    break;
                }
                // Copied into a final local because the anonymous listener below cannot read the
                // reassignable mMoney.
                final int confirmedMoney = mMoney;
                new TextViewDialog(getContext())
                        .setContentText("您的出价￥" + mMoney)
                        .setTitleText("是否确认出价？")
                        .setLeftTextColor(getColor(R.color.m1))
                        .setRightTextColor(getColor(R.color.percent_48_black))
                        .setLeftBtnText(getString(R.string.ok))
                        .setRightBtnText(getString(R.string.cancel))
                        .setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                // The amount shown in the dialog is the one posted when the user
                                // confirms.
                                postMoney(ZZUser.getMe().getId(), confirmedMoney, auctionId);
                            }
                        })
                        .show();
                break;
            case R.id.reduce_iv:
                // Both sides are always evaluated; the top-bid side applies only when userList holds a bid. The
                // result is true when the amount is within two steps of the deposit or the top
                // bid. For example, with a top bid of 100 and a step of 10, 120 drops to 110 and
                // disables minus, so the bid never falls below top plus one step.
                boolean isPass = ((mMoney <= auctionBean.getDeposit() + addMonty * 2)) | (!userList.isEmpty() && mMoney <= userList.get(0).getMoney() + addMonty * 2);

                // Even when the limit is reached, one step is still taken before minus is
                // disabled; only the plus button enables it again.
                if (isPass) {
                    Toast.makeText(getActivity(), "出价不得低于竞标价哦~！", Toast.LENGTH_SHORT).show();
                    mMoney = mMoney - addMonty;
                    moneyTV.setText(mMoney + "");
                    // 说明语
                    describeTV.setText("您将出价" + mMoney + "元");
                    reduceIV.setEnabled(false);
                    break;
                }
                // Otherwise minus stays enabled; with a top bid of 100, a deposit under 130 and a
                // step of 10, an amount of 150 becomes 140.
                mMoney = mMoney - addMonty;
                moneyTV.setText(mMoney + "");
                // 说明语
                describeTV.setText("您将出价" + mMoney + "元");
                break;

            case R.id.add_iv:
                mMoney = mMoney + addMonty;
                moneyTV.setText(mMoney + "");
                // 说明语
                describeTV.setText("您将出价" + mMoney + "元");
                // Every raise enables minus again, so the user can step back down after any
                // increase.
                reduceIV.setEnabled(true);
                break;
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Status 1 fetches the live bid list and any other status fetches the end data; both
        // requests report to the same inherited result listener.
        if (auctionStatus == 1) {
            AuctionAPI.getAuctionList(ZZUser.getMe().getId(), auctionId, activityId, mLoadResultListener, TAG);
        } else {
            AuctionAPI.getAuctionEnd(ZZUser.getMe().getId(), auctionId, activityId, mLoadResultListener, TAG);
        }

    }

    @Override
    public DataBean parseData(String json) {
        // Live and end responses use the same parser; onDataLoadOKFromNet casts its mData to
        // AuctionBean.
        return AuctionAPI.parseAuctionList(json);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        auctionBean = (AuctionBean) dataBean.mData;

        try {
            // The raw auction object is kept alongside the parsed bean because the status-2
            // payment click forwards it as JSON.
            auctionInfo = new JSONObject(dataBean.json).optJSONObject("data").optJSONObject("auction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (auctionStatus == 2) {
            // 竞拍结束
            listLLY.setVisibility(View.GONE);
            winnerLLY.setVisibility(View.VISIBLE);
            winnerLLY.setBackgroundResource(R.drawable.after_auction_winner);
            // Only the winner sees the price with a pay prompt; an unpaid winner keeps the offer
            // button enabled and has the order number stored for payment.
            if (auctionBean.getWinner_id() == ZZUser.getMe().getId()) {
                if (auctionBean.getIs_payed() == 1) {
                    winnerTV.setText("恭喜您夺得标王\n中标价格  ￥" + auctionBean.getBidding_price());
                    gjcTV.setText("支付成功后\n一个小时内将有工作人员联系您确认关键词");
                    offerTV.setText("竞拍结束");
                    offerTV.setBackgroundColor(getColor(R.color.act_record_complete));
                    offerTV.setEnabled(false);
                } else {
                    winnerTV.setText("恭喜您夺得标王\n中标价格  ￥" + auctionBean.getBidding_price());
                    gjcTV.setText("请于一小时内完成支付");
                    offerTV.setText("立即支付");
                    PayStatusStore.getPay().setAuctionOrderNo(auctionBean.getOut_trade_no());
                }
            } else {
                SpannableString spannableString = new SpannableString("标王" + "\n" + auctionBean.getNickname());
                // Spans split at index 2: the first two characters take the auctionking style, and
                // the newline and nickname take the nikename style.
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.auctionking), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.nikename), 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                winnerTV.setText(spannableString, TextView.BufferType.SPANNABLE);
                offerTV.setText("竞拍结束");
                offerTV.setEnabled(false);
                offerTV.setBackgroundColor(getColor(R.color.act_record_complete));
                gjcTV.setText("中标价格  ￥" + auctionBean.getBidding_price());
            }
            poinTV.setText("竞拍结束");
            auctionLLY.setVisibility(View.GONE);
            auctionIV.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(auctionBean.getAuction_between(), auctionIV);
            // 结束轮询
            scheduledExecutorService.shutdownNow();
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setLeftText(auctionBean.getAuction_title());
            // 设置增值
            addMonty = auctionBean.getAuction_increment();
            // 没有缴费
            if (auctionBean.getJoin_auction() == 0) {
                // Without a paid deposit the bid controls are hidden and the large image is shown
                // instead; the offer button then leads to the deposit page through onClick.
                auctionLLY.setVisibility(View.GONE);
                auctionIV.setVisibility(View.VISIBLE);
                String url = auctionBean.getAuction_between();
                // 加载大图
                ImageLoader.loadImage(url, auctionIV, true);
                offerTV.setText("报名交保证金");
            } else {
                offerTV.setText("我要竞拍");
            }
            // 大于零
            if (auctionBean.getRemain_time() > 0) {
                // The remaining time is multiplied by 1000 before it goes to the view, so 90
                // becomes 90000.
                timesTV.start(auctionBean.getRemain_time() * 1000);
                timesTV.setVisibility(View.VISIBLE);
            } else {
                timesTV.setVisibility(View.GONE);
            }

            poinTV.setText(auctionBean.getBanner_quotation());
            // AuctionBean keeps no list when there is no bid yet; the adapter reads this field.
            userList = auctionBean.getOfferUserList() != null ? auctionBean.getOfferUserList() : new ArrayList<OfferUser>();
            // auctionId is refreshed from the response, so later polls, bids and onEnd use the
            // server's id.
            auctionId = auctionBean.getId();

            // Suggested next bid: the top bid plus the increment, or the opening price plus the
            // increment when nobody has bid; a top bid of 300 with an increment of 50 gives 350.
            int price;
            // 出价
            if (userList != null && userList.size() > 0) {
                SpannableString spannableString = new SpannableString(String.format(getString(R.string.desc_str), auctionBean.getBidding_num()));
                // Span bounds assume the formatted desc_str has a five-character prefix and ends
                // with one character that the second span leaves out.
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.desc_str), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.bidding_num), 5, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                price = userList.get(0).getMoney() + auctionBean.getAuction_increment();
                descTV.setText(spannableString, TextView.BufferType.SPANNABLE);

                // With more than four bids the list height is capped at 180 dp; no path in this
                // page sets the height back.
                if (userList.size() > 4) {
                    layoutParams.height = Tool.dip2px(180);
                    listView.setLayoutParams(layoutParams);
                }
                adapter.notifyDataSetChanged();
            } else {
                // No bids yet: the list is hidden and the empty message shown, until a poll or a
                // bid brings a list.
                endTV.setVisibility(View.VISIBLE);
                endTV.setText(getString(R.string.auction_empty));
                // 加上竞标加
                price = auctionBean.getOpening_price() + auctionBean.getAuction_increment();
                listLLY.setVisibility(View.GONE);
            }
            moneyTV.setText(price + "");
            // 说明语
            describeTV.setText("您将出价" + price + "元");
        }
    }

    /**
     * Creates a new single-thread scheduler and polls after an initial delay equal to the period,
     * so a period of 10 sends requests at 10, 20 and 30 seconds.
     */
    private void lopper() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                AuctionAPI.auctionPoll(auctionId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null && !data.equals("")) {
                                auction = data.optJSONObject("auction");
                                if (auction != null) {
                                    // Status
                                    auctionStatus = auction.optInt("auction_status");
                                    // On status 2 the count and bid list are left as they are. The
                                    // end result is then loaded into this page.
                                    if (auctionStatus == 2) {
                                        scheduledExecutorService.shutdownNow();
                                        loadDataFromNet();
                                        return;
                                    }
                                    // 设置竞拍人数
                                    int count = auction.optInt("bidding_num");
                                    SpannableString spannableString = new SpannableString(String.format(getString(R.string.desc_str), count));
                                    spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.desc_str), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.bidding_num), 5, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // 设置人数
                                    descTV.setText(spannableString, TextView.BufferType.SPANNABLE);
                                }

                                // The bid list is read separately from the auction object, so a
                                // response without "auction" can still refresh the bids.
                                JSONArray array = data.optJSONArray("bidding");
                                if (array != null && array.length() > 0) {
                                    userList = AuctionAPI.getOfferList(array);
                                    // 转换Money
                                    if (auctionBean != null) {
                                        // 计算加价
                                        money = String.valueOf(userList.get(0).getMoney() + auctionBean.getAuction_increment());
                                        moneyTV.setText(money);
                                        // 说明语
                                        describeTV.setText("您将出价" + money + "元");
                                        reduceIV.setEnabled(false);

                                        if (userList.size() > 4) {
                                            layoutParams.height = Tool.dip2px(180);
                                            listView.setLayoutParams(layoutParams);
                                        }
                                        // Shown again because the load hides the list when it
                                        // found no bids.
                                        listLLY.setVisibility(View.VISIBLE);
                                        endTV.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Poll errors are ignored; the scheduler keeps running, so the next tick sends
                    // a new request.
                    @Override
                    public void requestError(VolleyError e) {

                    }
                }, TAG);
            }
        }, lopperTime, lopperTime, TimeUnit.SECONDS);
    }

    /**
     * Reads the userList field on every call, so replacing the field and then calling
     * notifyDataSetChanged is enough to show a new list.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int i) {
            return userList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag and skips the view lookups.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.offer_item_view, null);

                viewHolder = new ViewHolder();
                viewHolder.nameTV = (TextView) view.findViewById(R.id.text_name);
                viewHolder.typeTV = (TextView) view.findViewById(R.id.type_tv);
                viewHolder.moneyTV = (TextView) view.findViewById(R.id.money_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            OfferUser user = userList.get(i);
            viewHolder.moneyTV.setText(user.getMoney() + "");
            viewHolder.typeTV.setText(user.getType());
            viewHolder.nameTV.setText(user.getNikename());
            // Row 0, whose amount is used elsewhere as the top bid, gets the highlight colour and
            // 24 sp text; other rows are set back to 16 sp and the dim colour, because a recycled
            // view keeps its earlier styling.
            if (i == 0) {
                viewHolder.nameTV.setTextColor(getColor(R.color.offer_color));
                viewHolder.typeTV.setTextColor(getColor(R.color.offer_color));
                viewHolder.moneyTV.setTextColor(getColor(R.color.offer_color));

                viewHolder.moneyTV.setTextSize(24);
                viewHolder.typeTV.setTextSize(24);
                viewHolder.nameTV.setTextSize(24);
            } else {
                viewHolder.nameTV.setTextColor(getColor(R.color.percent_60_white));
                viewHolder.typeTV.setTextColor(getColor(R.color.percent_60_white));
                viewHolder.moneyTV.setTextColor(getColor(R.color.percent_60_white));

                viewHolder.moneyTV.setTextSize(16);
                viewHolder.typeTV.setTextSize(16);
                viewHolder.nameTV.setTextSize(16);
            }
            return view;
        }
    }

    /**
     * Caches the three text views of one list row.
     */
    private static class ViewHolder {
        private TextView nameTV;
        private TextView typeTV;
        private TextView moneyTV;
    }

    /**
     * Sends a bid; on status 0 it replaces userList with the returned bids and resets the amount
     * to the new top bid plus addMonty, while any other status only shows a toast.
     */
    public void postMoney(long id, float price, int auctionId) {
        AuctionAPI.sendAuctionPrice(id, price, auctionId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The status comes from the top level and the bids from data; a non-zero
                    // status leaves the list and the amount untouched.
                    int status = jsonObject.optInt("status");
                    if (status != 0) {
                        Toast.makeText(getActivity(), "出手太慢", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray array = data.optJSONArray("bidding");
                        userList = AuctionAPI.getOfferList(array);
                        // 转换Money
                        if (userList != null && userList.size() > 0) {
                            // The next suggested bid uses addMonty; a top bid of 300 with a step
                            // of 50 gives "350".
                            String money = "" + (userList.get(0).getMoney() + addMonty);
                            listLLY.setVisibility(View.VISIBLE);
                            moneyTV.setText(money);
                            // 说明语
                            describeTV.setText("您将出价" + money + "元");
                            reduceIV.setEnabled(false);

                            if (userList.size() > 4) {
                                layoutParams.height = Tool.dip2px(180);
                                listView.setLayoutParams(layoutParams);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // The success toast is shown even when the returned list is empty.
                        Toast.makeText(getActivity(), "出价成功~！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A network failure only shows a retry toast; the list and the amount stay as they
                // were.
                Toast.makeText(getActivity(), "出价失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }, TAG);
    }

    @Override
    public void onEnd(CountdownView cv) {
        // Stops polling, then restarts this page's activity with status 2 and the same ids so the
        // end result is loaded there, and finishes the current one.
        scheduledExecutorService.shutdownNow();
        Intent intent = new Intent(getActivity(), OfferActivity.class);
        intent.putExtra(OfferPage.EXTRA_AUCTION_STATUS, 2);
        intent.putExtra(OfferPage.EXTRA_AUCTION_ID, auctionId);
        intent.putExtra(OfferPage.EXTRA_ACTIVITY_ID, activityId);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll so no further requests run after the page is gone.
        scheduledExecutorService.shutdownNow();
    }
}
