package com.pelraria.business.util;

import com.xm.xmcommon.business.encrypt.Encryptor;

import java.util.HashMap;
import java.util.Map;

public class ParamUtils {
    /**
     * Decodes a server reply; every caller passes a reply body and parses the result as JSON.
     *
     * @return 返回解密的字符串
     */
    public static String encrypt(String param) {
        return Encryptor.decrypt(param);
    }

    /**
     * Returns a new mutable HashMap. A null or empty source yields an empty map, never null.
     */
    public static Map<String, String> copyParams(Map<String, String> srcMap) {
        Map<String, String> destMap = new HashMap<>();
        if (srcMap != null && !srcMap.isEmpty()) {
            destMap.putAll(srcMap);
        }
        return destMap;
    }
}
