/*
 * Limits an editable field to maxLength characters by trimming or rejecting each incoming edit,
 * and shows the configured toast when no room is left. Android calls filter for every change, with
 * the replacement text and the range of the existing text it replaces.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.mibetra.fs.common_utils.ToastUtils;

public class XLengthFilter implements InputFilter {
    private String toastMessage;//超出长度时的提示

    private int maxLength;//输入的最大长度

    public XLengthFilter(int maxLength, String toastMessage) {
        this.maxLength = maxLength;
        this.toastMessage = toastMessage;
    }


    /**
     * @param source 新输入的字符串
     * @param start  新输入的字符串起始下标，一般为0
     * @param end    新输入的字符串终点下标（不含），一般为source长度
     * @param dest   输入之前文本框内容
     * @param dstart 被替换内容起始坐标
     * @param dend   被替换内容终点坐标（不含）
     * @return
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left equals the limit minus the text that survives the edit. For example, with
        // maxLength 10, 8 existing chars and a pure insertion (dstart == dend), keep is 2.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            if (!TextUtils.isEmpty(toastMessage)) {
                ToastUtils.show(toastMessage);
            }
            return "";
        } else if (keep >= end - start) {
            // A null return tells Android to accept the edit unchanged.
            return null;
        } else {
            // keep becomes an end index into source. For "xyz" inserted with keep 2, the result is
            // "xy".
            keep += start;
            // The last kept char is dropped if it is a high surrogate, so a surrogate pair is
            // never split. If that leaves nothing, the edit is rejected with no toast.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}
