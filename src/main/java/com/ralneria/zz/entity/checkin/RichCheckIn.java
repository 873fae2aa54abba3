/*
 * Check-in that carries an optional note and picture pair and sorts itself into one of the five
 * TYPE_ constants. Each constructor fills the note and picture strings and then fixes the type:
 * the not-checked-in constructor forces TYPE_NOT_CHECK_IN, while the other two derive it from the
 * content present through the private setCheckInType(). The public setCheckInType(int) overrides
 * the type, and choosing TYPE_CHECK_IN_ONLY also blanks the note and pictures.
 */
package com.ralneria.zz.entity.checkin;

import com.ralneria.zz.entity.mindnote.MindNote;

import org.json.JSONObject;

public final class RichCheckIn extends CheckIn {

    private static final String KEY_MIND_NOTE = "mind_note";
    public static final int TYPE_NOT_CHECK_IN = 0;
    public static final int TYPE_CHECK_IN_ONLY = 1;
    public static final int TYPE_CHECK_IN_WITH_NOTE = 2;
    public static final int TYPE_CHECK_IN_WITH_IMG = 3;
    public static final int TYPE_CHECK_IN_WITH_ALL = 4;
    /*
     * pic_big & pic_small & note as a MindNote info
     */
    private String mNote;
    private String mPicSmall;
    private String mPicBig;
    private int mCheckInType;

    /*
     * constructor for a habit not checked in
     */
    public RichCheckIn(long userId, long habitId, long checkInTime) {

        super(userId, habitId, checkInTime);
        mNote = "";
        mPicSmall = "";
        mPicBig = "";
        mCheckInType = TYPE_NOT_CHECK_IN;
    }

    /*
     * constructor with note and pictures
     */

    public RichCheckIn(long userId, long habitId, long checkInId, String note, String picBig,
                       String picSmall, long checkInTime) {
        // The check-in id goes first to the superclass, unlike this constructor's own parameter
        // order.
        super(checkInId, userId, habitId, checkInTime);

        mNote = note;
        mPicBig = picBig;
        mPicSmall = picSmall;

        setCheckInType();
    }

    /*
     * Json constructor
     */
    public RichCheckIn(JSONObject jo) {
        // Starts as check-in-only with empty strings, so JSON without mind_note keeps
        // TYPE_CHECK_IN_ONLY. If reading mind_note throws, the exception is printed and the values
        // set before the failure remain.
        super(jo);
        mNote = "";
        mPicSmall = "";
        mPicBig = "";
        mCheckInType = TYPE_CHECK_IN_ONLY;
        try {
            if (!jo.isNull(KEY_MIND_NOTE)) {
                JSONObject mindNoteJson = jo.getJSONObject(KEY_MIND_NOTE);
                MindNote mindNote = new MindNote(mindNoteJson);
                mNote = mindNote.getNote();
                mPicSmall = mindNote.getPicSmall();
                mPicBig = mindNote.getPicBig();
                setCheckInType();
            } else
                mCheckInType = TYPE_CHECK_IN_ONLY;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the note and the big picture decide the type; the small picture is ignored, and null
     * counts as empty. Examples: note "hi" with picBig "" gives TYPE_CHECK_IN_WITH_NOTE, note ""
     * with picBig "a.jpg" gives TYPE_CHECK_IN_WITH_IMG, both filled gives TYPE_CHECK_IN_WITH_ALL,
     * neither gives TYPE_CHECK_IN_ONLY.
     */
    private void setCheckInType() {

        //check in with note
        if (mNote != null && !mNote.equals("")) {

            if (mPicBig != null && !mPicBig.equals(""))
                mCheckInType = TYPE_CHECK_IN_WITH_ALL;
            else
                mCheckInType = TYPE_CHECK_IN_WITH_NOTE;

        } else {
            //check in with img
            if (mPicBig != null && !mPicBig.equals(""))
                mCheckInType = TYPE_CHECK_IN_WITH_IMG;
            else
                //check in only
                mCheckInType = TYPE_CHECK_IN_ONLY;
        }

    }

    /**
     * Accepts any type without checking the content. Only TYPE_CHECK_IN_ONLY clears the strings,
     * and a string that is null stays null.
     */
    public void setCheckInType(int type) {
        mCheckInType = type;
        if (type == TYPE_CHECK_IN_ONLY) {
            if (mNote != null)
                mNote = "";
            if (mPicBig != null)
                mPicBig = "";
            if (mPicSmall != null)
                mPicSmall = "";
        }
    }

    public String getNote() {
        return mNote;
    }

    public String getPicSmall() {
        return mPicSmall;
    }

    public String getPicBig() {
        return mPicBig;
    }

    public int getCheckInType() {
        return mCheckInType;
    }
}
