/*
 * Pairs a resource id with a description text; GuideDialog passes a list of these to its pager.
 */
package com.ralneria.zz.widget.dialog;

public class GuideDialogData {
	private int mResid;
	private String mDescribe;

	public GuideDialogData(int resid, String describe) {
		mResid = resid;
		mDescribe = describe;
	}

	public int getResid() {
		return mResid;
	}

	public void setResid(int mResid) {
		this.mResid = mResid;
	}

	public String getDescribe() {
		return mDescribe;
	}

	public void setDescribe(String mDescribe) {
		this.mDescribe = mDescribe;
	}

}
