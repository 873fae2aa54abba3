/*
 * Parcelable holder for an image crop: start position, crop size, source and result paths, and
 * whether cropping applies. writeToParcel and the private Parcel constructor must keep the same
 * field order, because values are read back by position.
 */
package jp.co.cyberagent.android.gpuimage.sample;

import android.os.Parcel;
import android.os.Parcelable;

public class CropImageData implements Parcelable {

    /**
     * Defaults for a fresh instance: a zero rectangle, empty paths, and cropping on.
     */
    private int mStartPosX = 0;
    private int mStartPosY = 0;
    private int mCropWidth = 0;
    private int mCropHeight = 0;
    private String mOrgPath = "";// 原图片路径
    private String mCropPath = ""; // 裁剪后的图片路径
    private boolean mIsCrop = true;// true：裁剪 false：没有裁剪


    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping two reads would
     * silently mix up values of the same type, such as width and height.
     */
    private CropImageData(Parcel in) {
        mStartPosX = in.readInt();
        mStartPosY = in.readInt();
        mCropWidth = in.readInt();
        mCropHeight = in.readInt();
        mOrgPath = in.readString();
        mCropPath = in.readString();
        // The boolean travels as an int: 1 reads back as true, anything else as false.
        mIsCrop = in.readInt() == 1 ? true : false;
    }

    public CropImageData() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStartPosX);
        dest.writeInt(mStartPosY);
        dest.writeInt(mCropWidth);
        dest.writeInt(mCropHeight);
        dest.writeString(mOrgPath);
        dest.writeString(mCropPath);
        // false writes 0, which the constructor reads back as false.
        dest.writeInt(mIsCrop ? 1 : 0);
    }

    /**
     * 实现了Creator<T>接口的匿名对象，用于从Parcel中还原CropImageData
     */
    public static final Creator<CropImageData> CREATOR = new Creator<CropImageData>() {
        //将Parcel对象中的数据还原为Parcelable对象
        @Override
        public CropImageData createFromParcel(Parcel in) {
            // Delegates to the private constructor, the only code that reads a Parcel.
            return new CropImageData(in);
        }

        //创建存储指定个对象的数组
        @Override
        public CropImageData[] newArray(int size) {
            return new CropImageData[size];
        }
    };


    public int getStartPosX() {
        return mStartPosX;
    }

    public void setStartPosX(int mStartPosX) {
        this.mStartPosX = mStartPosX;
    }

    public int getStartPosY() {
        return mStartPosY;
    }

    public void setStartPosY(int mStartPosY) {
        this.mStartPosY = mStartPosY;
    }

    public int getCropWidth() {
        return mCropWidth;
    }

    public void setCropWidth(int mCropWidth) {
        this.mCropWidth = mCropWidth;
    }

    public int getCropHeight() {
        return mCropHeight;
    }

    public void setCropHeight(int mCropHeight) {
        this.mCropHeight = mCropHeight;
    }

    public String getOrgPath() {
        return mOrgPath;
    }

    public void setOrgPath(String mOrgPath) {
        this.mOrgPath = mOrgPath;
    }

    public String getCropPath() {
        return mCropPath;
    }

    public void setCropPath(String mCropPath) {
        this.mCropPath = mCropPath;
    }

    public boolean isCrop() {
        return mIsCrop;
    }

    public void setCrop(boolean mIsCrop) {
        this.mIsCrop = mIsCrop;
    }
}
