/*
 * Keeps one shared list of followed users that is edited in place by id removal, single or bulk
 * appends, and emptied and dropped by recycle; every edit does nothing until setData supplies a
 * list.
 */
package com.ralneria.zz.globaldao;

import com.ralneria.zz.entity.ZZUser;

import java.util.List;

public final class MyFollowingsDao {

	private List<ZZUser> mData;

	public List<ZZUser> getData() {
		return mData;
	}

	public void setData(List<ZZUser> data) {
		this.mData = data;
	}

	/**
	 * Removes only the first user with a matching id; the break ends the loop right after the
	 * removal, so iteration never continues over the changed list.
	 */
	public synchronized void removeItem(long uid) {
		if (mData != null) {
			if (mData.size() > 0) {
				for (ZZUser user : mData) {
					if (user.getId() == uid) {
						mData.remove(user);
						break;
					}
				}
			}
		}
	}

	public synchronized void addItem(ZZUser u) {
		if (mData != null) {
			mData.add(u);
		}
	}

	public synchronized void addAll(List<ZZUser> toAdd) {
		if (mData != null) {
			mData.addAll(toAdd);
		}
	}

	public synchronized void recycle() {
		if (mData != null) {
			mData.clear();
			mData = null;
		}
	}
}
