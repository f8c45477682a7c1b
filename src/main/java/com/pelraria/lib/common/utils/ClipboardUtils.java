/*
 * Reads and writes the system clipboard's primary clip. copy stores plain text under the label
 * "text" and answers false instead of throwing. getInstallPhone looks only at the first clip item
 * and returns the first match; it prints any exception and then answers "".
 */
package com.pelraria.lib.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardUtils {

    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The mobile number a shared install link left on the clipboard (eleven digits starting with
     * 1), or "" when there is none.
     */
    public static String getInstallPhone(Context context) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                // The lookarounds reject digit runs longer than eleven. "call 13912345678" yields
                // 13912345678, while "013912345678" yields nothing, because every eleven-digit
                // window starting with 1 has another digit next to it.
                Matcher m = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)").matcher(clip.getItemAt(0).getText());
                if (m.find()) {
                    return m.group();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
