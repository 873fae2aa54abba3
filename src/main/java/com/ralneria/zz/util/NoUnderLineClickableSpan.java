/*
 * A clickable span that skips ClickableSpan's default styling, so link text has no underline and
 * keeps the text's own colour; subclasses provide onClick.
 */
package com.ralneria.zz.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderLineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
