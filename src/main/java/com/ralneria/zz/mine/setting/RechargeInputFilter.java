package com.ralneria.zz.mine.setting;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits a recharge amount field to digits and the decimal point, with at most two digits after
 * the point. Returning "" rejects the typed text.
 */
public class RechargeInputFilter implements InputFilter{
    private static final String POINTER                 = ".";
    private static final String ZERO                        = "0";
    private static final int POINTER_LENGTH                 = 2;
    private static final int MAX_VALUE                      = Integer.MAX_VALUE;
    Pattern mPattern                        = Pattern.compile("([0-9]|\\.)*");
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        /*
         * source要输入的字符, start:source开始的位置  end:source结束的位置 dest:原来控件的字符 dstart：输入的起始位置
		 * 和 end: 输入的结束位置 (实际输入的位置不是end-start)
		 */
        String sourceText = source.toString();
        String destText = dest.toString();
        // 如果输入为空,则直接返回
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = mPattern.matcher(source);
        // 已经输入小数点的情况
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(sourceText)) {
                    return "";
                }
                // 小数点后保留两位小数
                int index = destText.indexOf(".");
                // The decimals the text will have when the edit lies after the point. With dest "1.23"
                // and one digit typed at the end, 4 + 1 - 1 - 1 = 3 exceeds the limit and the input is
                // refused; "1.2" gives 2 and is accepted.
                int count = dstart > index ? destText.length() - (dend - dstart) + (end - start) - index - 1 : 0;
                if (count > POINTER_LENGTH) {

                    // Returning the replaced range unchanged discards the new text.
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                // A point cannot be the first character.
                if ((POINTER.equals(sourceText) && TextUtils.isEmpty(destText))) {
                    return "";
                }
                // 输入的字符不为空，且原字符只有一位，且第一位为0,则只能输入小数点
                if (dest.length() == 1 && ZERO.equals(String.valueOf(dest))) {
                    if (!POINTER.equals(sourceText)) {
                        return "";
                    }
                }

            }
        }


        // The limit is checked on the text as it will be after the edit.
        String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        try {
            if (Double.parseDouble(newText) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            // Not a number, e.g. a second point: the field is left as it was.
            return dest.subSequence(dstart, dend);
        }
        // This returns just sourceText, replacing any selected range, and the input is accepted.
        return sourceText;
    }
}
