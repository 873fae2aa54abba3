/*
 * Turns a server JSON reply into one auction's data plus its bid history, and lets callers change
 * each value afterwards through getters and setters. The constructor does all parsing in one pass:
 * every scalar is read from the nested "auction" object by its key string, while the bid history
 * comes from a "bidding" array beside it in the outer object. Parsing bids into OfferUser items is
 * handed to AuctionAPI.getOfferList. After construction nothing ties the object to the JSON, so
 * each setter only changes the in-memory copy.
 */
package com.ralneria.zz.entity.act;

import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionBean {

	/**
	 * JSON key names, one per value field below; the constructor reads each field by its key, so
	 * renaming a server field means changing only the string here.
	 */
	private String auction_before_key = "auction_before"; // 距离活动报名开始时间
	private String auction_between_key = "auction_between";
	private String auction_end_key = "auction_end";
	private String auction_increment_key = "auction_increment";
	private String auction_start_key = "auction_start";
	private String auction_title_key = "auction_title";
	private String banner_quotation_key = "banner_quotation";
	private String deposit_key = "deposit"; // 保证金
	private String id_key = "id";
	private String is_payed_key = "is_payed";
	private String join_auction_key = "join_auction"; // 参与状态
	private String out_trade_no_key = "out_trade_no";
	private String remain_time_key = "remain_time"; // 距离活动开始时间
	private String bidding_key = "bidding"; // 历史竞拍记录

	/**
	 * More keys; note that timer_key fills timer_num and price_key fills opening_price, so field
	 * and key names do not always match.
	 */
	private String auction_url_key = "auction_url";
	private String bidding_num_key = "bidding_num";
	private String timer_key = "timer";
	private String price_key = "opening_price"; // 起拍价
	private String winner_id_key = "winner_id";
	private String bidding_price_key = "bidding_price"; // 当前竞拍价格
	private String nickname_key = "nickname"; // 当前竞拍人昵称

	private String auction_before; // 距离活动报名开始时间
	private String auction_between;
	private String auction_end;
	private int auction_increment;
	private String auction_start;
	private String auction_title;

	private String banner_quotation;
	private int deposit; // 保证金
	private int id;
	private int is_payed;
	private int join_auction; // 参与状态
	private String out_trade_no;
	private int remain_time; // 距离活动开始时间

	/**
	 * Stays null, not an empty list, when the reply has no bids; see the constructor.
	 */
	private List<OfferUser> offerUserList; // 历史竞拍表

	private String auction_url; // 拍卖url
	private int bidding_num; // 竞拍次数
	private long timer_num; // 系统时间（时间戳）
	private int opening_price; // 起拍价
	private float bidding_price; // 当前竞拍价格
	private long winner_id; // 当前赢家
	private String nickname; // 用户昵称

	/**
	 * Expects an object shaped like {"auction": {...}, "bidding": [...]}; scalars come from the
	 * inner object and the history from the outer one.
	 */
	public AuctionBean(JSONObject jsonObject) {
		// optJSONObject returns null when "auction" is missing or is not an object, and the next
		// line then throws NullPointerException, so the reply must contain it.
		JSONObject auction = jsonObject.optJSONObject("auction");
		// The opt getters never throw for a missing key: strings fall back to "" and ints and
		// longs to 0, so an absent value cannot be told apart from a real zero or empty text.
		auction_before = auction.optString(auction_before_key);
		auction_between = auction.optString(auction_between_key);
		auction_end = auction.optString(auction_end_key);
		auction_increment = auction.optInt(auction_increment_key);
		auction_start = auction.optString(auction_start_key);
		auction_title = auction.optString(auction_title_key);
		banner_quotation = auction.optString(banner_quotation_key);

		bidding_num = auction.optInt(bidding_num_key);
		winner_id = auction.optLong(winner_id_key);
		nickname = auction.optString(nickname_key);
		// optDouble falls back to NaN for a missing key, and the cast keeps NaN, so a reply
		// without bidding_price yields NaN rather than 0.
		bidding_price = (float) auction.optDouble(bidding_price_key);

		deposit = auction.optInt(deposit_key);
		id = auction.optInt(id_key);
		is_payed = auction.optInt(is_payed_key);
		join_auction = auction.optInt(join_auction_key);
		out_trade_no = auction.optString(out_trade_no_key);
		remain_time = auction.optInt(remain_time_key);
		auction_url = auction.optString(auction_url_key);
		// Read as a long because it holds a system timestamp, which may not fit in an int.
		timer_num = auction.optLong(timer_key);
		opening_price = auction.optInt(price_key);

		// Read from the outer object, not from "auction", so a bidding array placed inside the
		// auction object would be ignored.
		JSONArray jsonArray = jsonObject.optJSONArray(bidding_key);
		// An absent or empty array skips parsing and leaves offerUserList null; callers must check
		// for null before looping over it.
		if (jsonArray != null && jsonArray.length() > 0) {
			offerUserList = AuctionAPI.getOfferList(jsonArray);
		}

	}

	public String getAuction_before() {
		return auction_before;
	}

	public void setAuction_before(String auction_before) {
		this.auction_before = auction_before;
	}

	public String getAuction_between() {
		return auction_between;
	}

	public void setAuction_between(String auction_between) {
		this.auction_between = auction_between;
	}

	public String getAuction_end() {
		return auction_end;
	}

	public void setAuction_end(String auction_end) {
		this.auction_end = auction_end;
	}

	public int getAuction_increment() {
		return auction_increment;
	}

	public void setAuction_increment(int auction_increment) {
		this.auction_increment = auction_increment;
	}

	public String getAuction_start() {
		return auction_start;
	}

	public void setAuction_start(String auction_start) {
		this.auction_start = auction_start;
	}

	public String getAuction_title() {
		return auction_title;
	}

	public void setAuction_title(String auction_title) {
		this.auction_title = auction_title;
	}

	public String getBanner_quotation() {
		return banner_quotation;
	}

	public void setBanner_quotation(String banner_quotation) {
		this.banner_quotation = banner_quotation;
	}

	public int getDeposit() {
		return deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIs_payed() {
		return is_payed;
	}

	public void setIs_payed(int is_payed) {
		this.is_payed = is_payed;
	}

	public int getJoin_auction() {
		return join_auction;
	}

	public void setJoin_auction(int join_auction) {
		this.join_auction = join_auction;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public int getRemain_time() {
		return remain_time;
	}

	public void setRemain_time(int remain_time) {
		this.remain_time = remain_time;
	}

	/**
	 * May return null; see the constructor.
	 */
	public List<OfferUser> getOfferUserList() {
		return offerUserList;
	}

	public void setOfferUserList(List<OfferUser> offerUserList) {
		this.offerUserList = offerUserList;
	}

	public String getAuction_url() {
		return auction_url;
	}

	public void setAuction_url(String auction_url) {
		this.auction_url = auction_url;
	}

	public int getBidding_num() {
		return bidding_num;
	}

	public void setBidding_num(int bidding_num) {
		this.bidding_num = bidding_num;
	}

	public long getTimer_num() {
		return timer_num;
	}

	public void setTimer_num(long timer_num) {
		this.timer_num = timer_num;
	}

	public int getOpening_price() {
		return opening_price;
	}

	public void setOpening_price(int opening_price) {
		this.opening_price = opening_price;
	}

	public float getBidding_price() {
		return bidding_price;
	}

	public void setBidding_price(float bidding_price) {
		this.bidding_price = bidding_price;
	}

	public long getWinner_id() {
		return winner_id;
	}

	public void setWinner_id(long winner_id) {
		this.winner_id = winner_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
