/*
 * Builds the results screen shown after an auction activity ends. The activity id is read from the
 * intent, and loadDataFromNet uses it to request the results. onDataLoadOKFromNet then fills three
 * header sections: up to seven featured users with the prize text, the top three areas, and
 * keyword lists grouped by date. bindPart3Data fills dateList and keysList in the same order, so
 * list row i shows keysList entry i, and tapping that row opens the community screen for dateList
 * entry i. When the prize info reports a wait, nothing is bound and the empty view, with its
 * "still counting" text, is made visible.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionCommunityActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionInfo;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.GameResultInfo;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.SortArea;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuctionGameResultPage extends AsyncLoadListViewPage {

	private static final String TAG = "AuctionGameResultPage";
	
	private View headerView;
	public static final String EXTRA_ACTIVITY_ID = "activity_id";
	
	/**
	 * Holds the seven header slots in order. initAvatarAndNickname writes user i into slot i and
	 * stores that user as the slot's tag, which the click handler reads back.
	 */
	private List<LinearLayout> mHomeList;
	private TextView tvPrize;
	private ImageView ivNo2;
	private ImageView ivNo1;
	private ImageView ivNo3;
	private TextView tvNo2Count;
	private TextView tvNo1Count;
	private TextView tvNo3Count;
	private TextView tvNo2Name;
	private TextView tvNo1Name;
	private TextView tvNo3Name;
	/**
	 * Holds one keyword list per date, in step with dateList. It starts empty and is never null,
	 * and the adapter's row count comes from its size.
	 */
	private List<List<String>> keysList = new ArrayList<List<String>>();


    /**
     * Stays null until the first successful bind, which is why the item click checks for null
     * before indexing.
     */
    private List<String> dateList;

	private int activityId;
	
	private OnMyClickListener mListener = new OnMyClickListener();

	public AuctionGameResultPage(Context context, boolean ishead) {
		super(context, ishead);
	}


    /**
     * 启动用户主页
     */
    private void startUserHPActivity(View v) {
        // The tag is only set for slots that received a user, so tapping an empty slot returns
        // here without doing anything.
        ZZUser user = (ZZUser) v.getTag();
        if (user == null) {
            return;
        }
        // Tapping the current user's own slot does nothing; any other user's profile opens with
        // that user serialized through toString.
        if (user.getId() != ZZUser.getMe().getId()) {

            Intent intent = new Intent(mContext, UserHPActivity.class);
            intent.putExtra("extra_user_string",
                    user.toString());
            mContext.startActivity(intent);

        }
    }

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Defaults to -1 when the extra is absent, and that value is passed unchanged to the
		// request and to the community intent.
		activityId  = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
	}
	
	@Override
    public void addListViewHeader() {
        super.addListViewHeader();
        headerView = inflateView(R.layout.auction_after_header_layout, null);
        getListView().addHeaderView(headerView);
        addFooterView();
	}


    private void addFooterView() {
        View footerView = new View(getContext());
        footerView.setBackgroundColor(Color.WHITE);
        // 31 * 2 + 1 gives 63 dp, converted to pixels, so a white blank strip of that height
        // follows the last keyword row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(31 * 2 + 1));
        footerView.setLayoutParams(params);
        getListView().addFooterView(footerView);
    }

	@Override
	public BaseAdapter createListAdapter() {
		return new GameResultAdapter();
	}
	
	@Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "活动回顾");
    }

	@Override
	protected void initView() {
		super.initView();
        getListView().setDivider(null);



        LinearLayout goodUserHome1 = (LinearLayout) findViewById(R.id.good_user_home_1);
        LinearLayout goodUserHome2 = (LinearLayout) findViewById(R.id.good_user_home_2);
        LinearLayout goodUserHome3 = (LinearLayout) findViewById(R.id.good_user_home_3);
        LinearLayout goodUserHome4 = (LinearLayout) findViewById(R.id.good_user_home_4);
        LinearLayout goodUserHome5 = (LinearLayout) findViewById(R.id.good_user_home_5);
        LinearLayout goodUserHome6 = (LinearLayout) findViewById(R.id.good_user_home_6);
        LinearLayout goodUserHome7 = (LinearLayout) findViewById(R.id.good_user_home_7);
        mHomeList = new ArrayList<LinearLayout>();
        mHomeList.add(goodUserHome1);
        mHomeList.add(goodUserHome2);
        mHomeList.add(goodUserHome3);
        mHomeList.add(goodUserHome4);
        mHomeList.add(goodUserHome5);
        mHomeList.add(goodUserHome6);
        mHomeList.add(goodUserHome7);
        
        tvPrize = (TextView) findViewById(R.id.tv_after_prize);
        ivNo2 = (ImageView) findViewById(R.id.iv_no2);
        ivNo1 = (ImageView) findViewById(R.id.iv_no1);
        ivNo3 = (ImageView) findViewById(R.id.iv_no3);
        tvNo2Count = (TextView) findViewById(R.id.tv_no2_count);
        tvNo1Count = (TextView) findViewById(R.id.tv_no1_count);
        tvNo3Count = (TextView) findViewById(R.id.tv_no3_count);
        tvNo2Name = (TextView) findViewById(R.id.tv_no2_name);
        tvNo1Name = (TextView) findViewById(R.id.tv_no1_name);
        tvNo3Name = (TextView) findViewById(R.id.tv_no3_name);

        // All seven slots share one listener, which routes clicks by view id.
        goodUserHome1.setOnClickListener(mListener);
        goodUserHome2.setOnClickListener(mListener);
        goodUserHome3.setOnClickListener(mListener);
        goodUserHome4.setOnClickListener(mListener);
        goodUserHome5.setOnClickListener(mListener);
        goodUserHome6.setOnClickListener(mListener);
        goodUserHome7.setOnClickListener(mListener);

		
		 setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                    int position, long id) {
	            	// The list header sits at adapter position 0, so 1 is subtracted. Tapping the
	            	// first keyword row gives position 1, so pos is 0 and dateList entry 0 is
	            	// opened. The footer's position equals dateList.size() + 1, which fails the
	            	// bounds check and is ignored.
	            	int pos = position - 1;

                    if (pos >= 0 && dateList != null && pos < dateList.size()){
                        AuctionInfo auctionInfo = new AuctionInfo();
                        // The community screen receives status 2 and this page's activity id
                        // together with the date string of the tapped row.
                        auctionInfo.setActivityStatus(2);
                        auctionInfo.setActivityId(activityId);
                        Intent intent = new Intent(getContext(),AuctionCommunityActivity.class);
                        intent.putExtra("auction_info", auctionInfo);
                        intent.putExtra("date_of_the_best_each_day", dateList.get(pos));
                        getContext().startActivity(intent);
                    }
                    
	            }

	        });
		
	}
	
	
	@Override
    public DataBean parseData(String json) {
        return AuctionAPI.parseGameResult(json);
    }

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		AuctionAPI.getInfoAfterActivity(activityId, mLoadResultListener, TAG);
	}	
	
	
	
	@Override
    public String getEmptyText() {
        return "结果正在统计中";
    } 



    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        // A failed load skips all binding, but refreshListView below still runs.
        if (bean.mFlag) {
            GameResultInfo gameResultInfo = (GameResultInfo) bean.mData;
            // This early return also skips refreshListView, so the list keeps its previous rows.
            if(gameResultInfo.getPrizeInfo().getIsWait() == 1){
                getEmptyView().setVisibility(View.VISIBLE);
                return;
            }
            bindPart1Data(gameResultInfo);
            bindPart2Data(gameResultInfo);
            bindPart3Data(gameResultInfo);

			
		}
		refreshListView();
	}
	
	
	private void bindPart1Data(GameResultInfo gameResultInfo) {
		List<ZZUser> userList = gameResultInfo.getZzUser();

        initAvatarAndNickname(userList);

        tvPrize.setText(gameResultInfo.getPrizeInfo().getPrizeDesc());
	}

    private void initAvatarAndNickname(List<ZZUser> datas){
        // Each user fills the slot with the same index. Child 0 of the slot is the avatar, loaded
        // clipped to 54 × 54 dp, and child 1 is the nickname. Slots past the user count keep
        // whatever they showed before.
        for (int i = 0; i < datas.size(); i++) {
            // 设置头像
            ImageLoader.loadImage(datas.get(i).getAvatarSmall(),
                    ((ImageView) mHomeList.get(i).getChildAt(0)),
                    new ImageUtil.ClipRect(Tool.dip2px(54), Tool.dip2px(54)), true);
            // 设置昵称
            ((TextView) mHomeList.get(i).getChildAt(1)).setText(datas.get(i)
                    .getNickName());
            // Stores the user on the slot so that startUserHPActivity can recover it from the
            // clicked view.
            mHomeList.get(i).setTag(datas.get(i));
        }
    }

	private void bindPart2Data(GameResultInfo gameResultInfo) {
		List<SortArea> areaList = gameResultInfo.getAreaList();
        // Area 0 goes into the No2 views, area 1 into No1 and area 2 into No3. With only one or
        // two areas, the remaining views are left untouched.
        if(areaList != null && areaList.size() >0){
            ImageLoader.loadImage(areaList.get(0).getSortImage(),ivNo2,true);
            tvNo2Count.setText(""+areaList.get(0).getNum());
            tvNo2Name.setText(areaList.get(0).getProvinceName());

            if (areaList.size() > 1) {
            ImageLoader.loadImage(areaList.get(1).getSortImage(),ivNo1,true);
            tvNo1Count.setText(""+areaList.get(1).getNum());
            tvNo1Name.setText(areaList.get(1).getProvinceName());
            }

            if (areaList.size() > 2) {
            ImageLoader.loadImage(areaList.get(2).getSortImage(),ivNo3,true);
            tvNo3Count.setText(""+areaList.get(2).getNum());
            tvNo3Name.setText(areaList.get(2).getProvinceName());
            }
        }

	}

	private void bindPart3Data(GameResultInfo gameResultInfo) {
		
		
		 // dateList gets a fresh list, but keysList is cleared in place because the adapter reads
		 // that field directly. Both grow in the order the returned map iterates its entries.
		 dateList = new ArrayList<String>();
		 keysList.clear();
				
		 Map<String, List<String>> listMap = gameResultInfo.getAuctionKey().getListMap();
         Iterator<Map.Entry<String, List<String>>> iter = listMap.entrySet()
                 .iterator();
         
         while (iter.hasNext()) {

             Map.Entry<String, List<String>> entry = iter.next();
             String date = entry.getKey();
             List<String> keyList = entry.getValue();

             dateList.add(date);
             keysList.add(keyList);
         }
		
		
		
	}


	private class OnMyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.good_user_home_1:
                case R.id.good_user_home_2:
                case R.id.good_user_home_3:
                case R.id.good_user_home_4:
                case R.id.good_user_home_5:
                case R.id.good_user_home_6:
                case R.id.good_user_home_7:
                    startUserHPActivity(v);
                    break;
                default:
                    break;
            }

        }
    }
	
	private class GameResultAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Always returns the number of date groups; the null check never triggers because the
			// field is initialized at declaration.
			return keysList == null ? 0 : keysList.size();
		}

		@Override
		public Object getItem(int position) {
			return keysList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
            // A recycled view with no holder in its tag is not trusted and is replaced by a fresh
            // inflation.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflateView(R.layout.item_auction_after_game, null);
                holder.tvKeyTitle = (TextView) convertView.findViewById(R.id.tv_key_title);
                holder.tvKeyContent = (TextView) convertView.findViewById(R.id.tv_key_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<String> keys = (List<String>) getItem(position);

            // The title depends only on the row position, not on the date key of the row.
            setKeyContent(position, holder);
            
            StringBuilder key = new StringBuilder();
            // Joins the keywords with "、" and puts no separator after the last one, so
            // ["a","b","c"] becomes "a、b、c" and an empty list gives empty text.
            for(int i=0; i<keys.size(); i++){
            	key = key.append(keys.get(i));
            	if (i != keys.size() -1) {
            		
            		key.append("、");
				}
            }
            
            holder.tvKeyContent.setText(key);
            
            
			return convertView;
		}
		
	}
	
	/**
	 * Positions 0 to 5 become 一 to 六, and every other position becomes 日. For example, position 2
	 * gives "周三关键词" and both position 6 and position 9 give "周日关键词".
	 */
	private void setKeyContent(int position, ViewHolder holder) {

        if (position == 0) {
            setKeyTitle(holder, "一");
        } else if (position == 1) {
            setKeyTitle(holder, "二");
        } else if (position == 2) {
            setKeyTitle(holder, "三");
        } else if (position == 3) {
            setKeyTitle(holder, "四");
        } else if (position == 4) {
            setKeyTitle(holder, "五");
        } else if (position == 5) {
            setKeyTitle(holder, "六");
        } else {
            setKeyTitle(holder, "日");
        }
    }

    private void setKeyTitle(ViewHolder holder, String number) {
        holder.tvKeyTitle.setText(("周" + number + "关键词"));
    }
    
        

    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tvKeyTitle;
        TextView tvKeyContent;
    }
    
}
