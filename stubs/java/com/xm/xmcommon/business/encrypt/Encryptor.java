// Stand-in for the xm common SDK's cipher: a plain reversible encoding of its own, Base64 (no line breaks)
// of the UTF-8 text; a map is encoded as its JSON object text. The local server uses the same encoding.
package com.xm.xmcommon.business.encrypt;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Encryptor {
    public static String encrypt(String text) {
        if (text == null) return null;
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(Map<String, String> params) {
        return encrypt(new JSONObject(params).toString());
    }

    /** The form to post: one field "params" holding the encoded map. */
    public static Map<String, String> encryptParams(Map<String, String> params) {
        Map<String, String> form = new HashMap<>();
        form.put("params", encrypt(params));
        return form;
    }

    /** The inverse of encrypt; text that is not valid Base64 comes back unchanged. */
    public static String decrypt(String text) {
        if (text == null) return null;
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
