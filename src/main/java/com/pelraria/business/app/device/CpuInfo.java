/*
 * Reads a CPU name from /proc/cpuinfo and caches it in preferences under cpu_name, so later calls
 * return the stored string without opening the file. A failed or unmatched read returns null and
 * caches nothing.
 */
package com.pelraria.business.app.device;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.common.storage.preference.PreferenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class CpuInfo {

    public static String getCpuName() {
        String result = PreferenceUtil.getString("cpu_name", "");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);

            String text = null;
            String[] array = null;
            // 每读一行后再读掉一个字符，直到文件结束
            do {
                text = br.readLine();
                if (text != null) {
                    // array is replaced for every line read, so only the last line of the file
                    // decides the result. For example, a final line of the form "Hardware\t: X"
                    // splits into two parts, giving X.
                    array = text.split(":\\s+");
                }
            } while (br.read() != -1);
            // If the last line does not split into exactly two parts on a colon followed by
            // whitespace, the method returns null and stores nothing.
            if (array != null && array.length == 2) {
                String cpuName = array[1];
                PreferenceUtil.putString("cpu_name", cpuName);
                return cpuName;
            }
            return null;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // br wraps fr, so it is closed first.
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return null;
    }
}
