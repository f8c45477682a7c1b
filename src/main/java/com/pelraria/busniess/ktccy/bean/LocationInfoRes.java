/*
 * Reply shape of the position history request, mapped field by field: code, message, and a data
 * object holding the list of points.
 */
package com.pelraria.busniess.ktccy.bean;

import java.util.List;

/**
 * Reply of the position history request: code "0" on success, data.list holds the points.
 */
public class LocationInfoRes {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PositionBean> list;

        public List<PositionBean> getList() {
            return list;
        }
    }

    public static class PositionBean {
        /**
         * Coordinates are kept as strings, so callers must parse them to numbers.
         */
        private String lat;
        private String lng;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
