/*
 * Forwards a view report to ActiveReportProxy.reportView, reordering arguments so index follows
 * tabCode.
 */
package com.pelraria.business.track;

import android.view.View;

import com.prefaceio.tracker.ActiveReportProxy;

public class ViewReporter {

    public static void reportView(String tab, String label, int index, String action, String tabCode, View v) {
        ActiveReportProxy.reportView(tab, label, action, tabCode, index, v);
    }

}
