package com.ralneria.zz.page.checkin.pic;

/**
 * One picture folder of the gallery: its path, its name (the last path segment), the path of the
 * picture shown as its cover and the number of pictures in it.
 */
public class FolderBean {

	private String mDir;
	private String mName;
	private String mFirstImgPath;
	private int mCount;

	public String getDir() {
		return mDir;
	}

	public void setDir(String dir) {
		mDir = dir;
		mName = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getName() {
		return mName;
	}

	public String getFirstImgPath() {
		return mFirstImgPath;
	}

	public void setFirstImgPath(String firstImgPath) {
		mFirstImgPath = firstImgPath;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}
}
