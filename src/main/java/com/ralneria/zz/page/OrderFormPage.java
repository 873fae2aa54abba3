/*
 * Shows the signed-in user's orders as a paged list that loads more by time. Each request sends
 * mNextTime, the order time of the last row received, to PAYAPI.listUserOrdersByTime, and
 * PAYAPI.parseUserOrdersByTime turns the reply into a DataBean. The refresh, first-load and
 * load-more callbacks all pass the parsed list to setPageData, which either replaces or extends
 * the shared mList that OrderFormAdapter renders. A refresh resets the cursor to 0 so the server
 * starts again from the newest orders. Tapping a row opens OrderDetailActivity with that
 * OrderForm.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.OrderDetailActivity;
import com.ralneria.zz.entity.OrderForm;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public class OrderFormPage extends AsyncLoadBetterListViewPage {
	private static final String TAG = "OrderFormPage";

	/**
	 * Status codes compared in getView; 0 and 1 get the same label as 5.
	 */
	private static final int STATUS_ORDER_PREPARING_PREVIOUS_0 = 0;
	private static final int STATUS_ORDER_PREPARING_PREVIOUS_1 = 1;
	private static final int STATUS_ORDER_PREPARING = 4;
	private static final int STATUS_ORDER_FINISH = 5;
	private static final int STATUS_ORDER_CLOSED = 6;
	/**
	 * The single list the adapter reads; setPageData either replaces it or appends to it in place.
	 */
	private List<OrderForm> mList;
	/**
	 * Paging cursor: the order time of the last item in the most recent non-empty page, or 0 after
	 * a refresh.
	 */
	private long mNextTime;

	public OrderFormPage(Context context, boolean ishead) {
		super(context, ishead);
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new OrderFormAdapter();
	}

	@Override
	public BaseTemplate createTemplate() {
		// The title is left empty here and set in initView once the template exists.
		return new ACTTitleBannerTemplate(getContext(), "");
	}

	@Override
	protected void initView() {
		super.initView();
		getListView().setDivider(null);
		((ACTTitleBannerTemplate) getTemplate()).setTitle("我的订单");
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The OrderForm goes into the Intent as an extra, so its type must be one putExtra
				// accepts (Parcelable or Serializable).
				OrderForm orderForm = (OrderForm) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("extra_order_form", orderForm);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public String getEmptyText() {
		return "暂无订单";
	}

	@Override
	public DataBean parseData(String json) {
		return PAYAPI.parseUserOrdersByTime(json);
	}

	/**
	 * Every request sends the current cursor, so a call made before any page arrives sends 0.
	 */
	private void syncServer(RequestResultListener listener, String tag) {
		PAYAPI.listUserOrdersByTime(mNextTime, listener, tag);
	}

	@Override
	public void refreshDataFromNet() {
		// Without this reset a pull-to-refresh would continue from the old last item instead of
		// the newest orders.
		mNextTime = 0L;
		syncServer(mRefreshResultListener, TAG);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean bean) {
		if (bean.mFlag) {
			List<OrderForm> dataList = (List<OrderForm>) bean.mData;
			setPageData(dataList, true);
		}
	}

	@Override
	public void loadDataFromNet() {
		syncServer(mLoadResultListener, TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		super.onDataLoadOKFromNet(bean);
		if (bean.mFlag) {
			List<OrderForm> dataList = (List<OrderForm>) bean.mData;
			setPageData(dataList, false);
		}
	}

	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		syncServer(mLoadMoreResultListener, TAG);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean) {
		super.onDataLoadMoreOKFromNet(bean);
		if (bean.mFlag) {
			List<OrderForm> dataList = (List<OrderForm>) bean.mData;
			// A cursor still at 0 means no page has set it, so instead of appending, the load-more
			// control is switched off.
			if (mNextTime > 0) {
				setPageData(dataList, false);
			} else {
				// 没服务器端没有更多数据 则设置加载更多状态为不可点
				setLoadMoreEnable(false);
				refreshListView();
			}
		}
	}

	/**
	 * Moves the cursor, merges or replaces the rows, and decides whether load-more stays
	 * available; an empty or null page only disables load-more.
	 */
	private void setPageData(List<OrderForm> datas, boolean clearOldData) {
		if (datas != null && datas.size() > 0) {
			// Example: a page whose last order has time 1700 makes the next load-more request ask
			// for orders after 1700.
			mNextTime = datas.get(datas.size() - 1).getOrderTime();
			List<OrderForm> curData = ((OrderFormAdapter) getListAdapter()).getData();
			// Replacing also covers the first page; otherwise getData returns mList itself, so
			// addAll grows the adapter's list directly.
			if (curData == null || curData.size() == 0 || clearOldData) {
				mList = datas;
			} else {
				curData.addAll(datas);
			}

			// A page of 10 or more rows is taken to mean more may follow; 9 or fewer disables
			// load-more.
			if (datas.size() > 9) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}
		} else {
			setLoadMoreEnable(false);
		}
		refreshListView();
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView tvTradingStatus;
		private ImageView ivProductPicture;
		private TextView tvServiceName;
		private TextView tvProductNumber;
		private TextView tvTotalPrice;
	}

	private class OrderFormAdapter extends BaseAdapter {
		
		public List<OrderForm> getData() {
			return mList;
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means no row to reuse, so one is inflated and its holder is
			// stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_order_form, null);
				holder.tvTradingStatus = (TextView) convertView.findViewById(R.id.tv_trading_status);
				holder.ivProductPicture = (ImageView) convertView.findViewById(R.id.iv_product_picture);
				holder.tvServiceName = (TextView) convertView.findViewById(R.id.tv_service_name);
				holder.tvProductNumber = (TextView) convertView.findViewById(R.id.tv_product_number);
				holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderForm orderForm = (OrderForm) getItem(position);

			String imageUrl = orderForm.getOrderImage();
			// With no image URL the picture is cleared and given the page background colour, so a
			// reused row does not keep the previous order's image.
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoader.loadImage(imageUrl, holder.ivProductPicture);
			} else {
				holder.ivProductPicture.setImageDrawable(null);
				holder.ivProductPicture.setBackgroundColor(getColor(R.color.theme_page_bg_color));
			}

			// Any status other than 0, 1, 4, 5 or 6 leaves the status label unchanged.
			int status = orderForm.getStatus();
			if (status == STATUS_ORDER_PREPARING) {
				holder.tvTradingStatus.setText("备货中");
			} else if (status == STATUS_ORDER_FINISH || status == STATUS_ORDER_PREPARING_PREVIOUS_0 || status == STATUS_ORDER_PREPARING_PREVIOUS_1) {
				holder.tvTradingStatus.setText("交易完成");
			} else if (status == STATUS_ORDER_CLOSED) {
				holder.tvTradingStatus.setText("交易关闭");
			}

			holder.tvServiceName.setText(orderForm.getWaresTitle());
			holder.tvProductNumber.setText("数量：" + orderForm.getNum());
			holder.tvTotalPrice.setText("总价：" + orderForm.getPrice() + "元");

			return convertView;
		}
	}
}
