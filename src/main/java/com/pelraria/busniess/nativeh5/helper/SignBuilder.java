/*
 * Builds the request signature as an MD5 over a fixed resource prefix, the sorted parameters
 * joined as text, and a salt chosen from the timestamp.
 */
package com.pelraria.busniess.nativeh5.helper;

import android.text.TextUtils;

import com.pelraria.business.AppContext;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SignBuilder {

    /**
     * Returns null for null or empty params or an empty ts; otherwise ts is written into params,
     * so it is part of the joined text.
     */
    public String sign(TreeMap<String, String> params, String ts) {
        if (params == null || params.isEmpty() || TextUtils.isEmpty(ts)) {
            return null;
        }
        params.put("ts", ts);
        String md5 = Md5Util.md5(ts);
        // The last two hex digits of md5(ts) pick the salt, e.g. an ending of "3c" gives index 60,
        // so the index is always 0..255.
        md5 = md5.substring(md5.length() - 2, md5.length());
        int saltIndex = 0;
        try {
            saltIndex = Integer.parseInt(md5, 16);
        } catch (NumberFormatException ignore) {
        }
        String[] salts = AppContext.getContext().getResources().getStringArray(R.array.a);
        String salt = salts[saltIndex];
        String signSource = AppContext.getContext().getResources().getString(R.string.fc) + joinKeyValues(params) + salt;
        return Md5Util.md5(signSource);
    }

    private String joinKeyValues(TreeMap<String, String> treeMap) {
        List<String> keys = new ArrayList<>(treeMap.keySet());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            sb.append(keys.get(i));
            // Key i is joined with the value of the key mirrored from the end, e.g. keys a,b,c
            // give a+value(c), b+value(b), c+value(a); changing this pairing changes every
            // signature.
            String value = treeMap.get(keys.get(keys.size() - i - 1));
            sb.append(value);
        }
        return sb.toString();
    }

}
