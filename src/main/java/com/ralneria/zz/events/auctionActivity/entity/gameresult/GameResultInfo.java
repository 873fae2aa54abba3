/*
 * Groups the results of one auction game: prize info, auction keys, a user list and ranked areas.
 * It does no parsing itself. Each field is null until its setter is called, so callers fill it
 * piece by piece from separately parsed parts.
 */
package com.ralneria.zz.events.auctionActivity.entity.gameresult;

import com.ralneria.zz.entity.ZZUser;

import java.util.List;

public class GameResultInfo {
	private PrizeInfo prizeInfo;
	private AuctionKey auctionKey;
	private List<ZZUser> zzUser;
	private List<SortArea> areaList;

	public PrizeInfo getPrizeInfo() {
		return prizeInfo;
	}

	public void setPrizeInfo(PrizeInfo prizeInfo) {
		this.prizeInfo = prizeInfo;
	}

	public AuctionKey getAuctionKey() {
		return auctionKey;
	}

	public void setAuctionKey(AuctionKey auctionKey) {
		this.auctionKey = auctionKey;
	}

	public List<ZZUser> getZzUser() {
		return zzUser;
	}

	public void setZzUser(List<ZZUser> zzUser) {
		this.zzUser = zzUser;
	}

	public List<SortArea> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<SortArea> areaList) {
		this.areaList = areaList;
	}
}
