package com.pelraria.lib.common.utils;

public class StringUtils {

    /**
     * Makes a third-party nickname storable: null becomes "", surrounding blanks go, and characters
     * outside the Basic Multilingual Plane (emoji) are dropped.
     */
    public static String processNickname(String nickname) {
        if (nickname == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        nickname.trim().codePoints().filter(Character::isBmpCodePoint).forEach(sb::appendCodePoint);
        return sb.toString();
    }
}
