/*
 * Null-tolerant text comparison: TextUtils.equals treats two nulls as equal.
 */
package com.taltador.tiki.util;

import android.text.TextUtils;

public class StringUtil {
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
