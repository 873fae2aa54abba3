/*
 * Holds the settings and callbacks for one photo pick: output and temporary crop file paths,
 * quality, size and aspect values, and a result listener. They are all shared through a single
 * static instance.
 */
package com.ralneria.zz.util;


public class OutBean {

    public String outFilePath;
    public String cropTmpFilePath;
    public int quality;
    public int maxSize;
    public int aspect;
    public OnPhotoPickerListener listener;
    /**
     * Assigned while the class initialises, so getOutbeanInstance normally returns this same
     * object.
     */
    private static OutBean mOutBean = getOutbeanInstance();

    public OutBean() {
        outFilePath = "";
        cropTmpFilePath = "";
    }

    public static OutBean getOutbeanInstance() {
        if (mOutBean == null) {
            mOutBean = new OutBean();
        }

        return mOutBean;
    }

    /**
     * The pick flow reports through exactly one of these: a prepared file path, a cancel or a
     * failure.
     */
    public interface OnPhotoPickerListener {

        public void onPhotoPrepared(String file);

        public void onPhotoPickCancel();

        public void onPhotoPickFailed();
    }

}
