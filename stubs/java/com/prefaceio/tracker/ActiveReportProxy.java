// Stand-in for the prefaceio view-report proxy: no analytics service, so nothing is sent.
package com.prefaceio.tracker;

import android.view.View;

public class ActiveReportProxy {
    public static void reportView(String tab, String label, String action, String tabCode, int index, View view) {
    }
}
