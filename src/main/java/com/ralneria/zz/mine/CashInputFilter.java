/*
 * Vets each edit to a cash amount field before Android applies it. The filter returns an empty
 * string to drop the inserted text, returns the replaced slice of dest to keep the field as it
 * was, or returns source to accept the edit. Only digits and points pass, a lone point or zero
 * cannot start an empty field, and the resulting text must parse as a number not above
 * Integer.MAX_VALUE.
 */
package com.ralneria.zz.mine;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashInputFilter implements InputFilter {

    private static final int MAX_VALUE = Integer.MAX_VALUE;//设置最大输入金额是21亿
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    /**
     * Most digits allowed after an existing point.
     */
    private static final int POINTER_LENGTH = 2;
    /**
     * Matches a run of digits and points of any length; it does not limit how many points appear.
     */
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();

        //验证输入金额的规则
        if (TextUtils.isEmpty(sourceText)){
            return "";
        }
        Matcher matcher = mPattern.matcher(source);

        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                // A second point is refused once the field already holds one.
                if (POINTER.equals(source)) {
                    return "";
                }
                int index = destText.indexOf(POINTER);
                // Counts the decimals the text will have when the edit lies after the point. Typing
                // one digit at the end of "12.34" gives 5 + 1 - 2 - 1 = 3, so the edit is refused.
                int length = dstart > index ? destText.length() - (dend - dstart) + (end - start) - index - 1 : 0;
                if (length > POINTER_LENGTH) {
                    return dest.subSequence(dstart,dend);
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if ((POINTER.equals(source) || ZERO.equals(source)) && TextUtils.isEmpty(destText)) {
                    return "";
                }
            }
        }
        // The check uses the text as it will be after the edit.
        String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        double sumText;
        try {
            sumText = Double.parseDouble(newText);
        } catch (NumberFormatException e) {
            // Text such as 1..2 passes the pattern but fails to parse, so the edit is cancelled
            // and the old text kept.
            return dest.subSequence(dstart, dend);
        }
        if (sumText > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }
}
