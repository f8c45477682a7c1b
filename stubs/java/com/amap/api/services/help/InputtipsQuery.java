// Stand-in for Amap's InputtipsQuery (com.amap.api.services.help).
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /**
     * Ignored; Amap filters tips by city.
     */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
