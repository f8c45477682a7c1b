// Stand-in for the xm wake-source reporter: no report server, so it only keeps the last wake way.
package com.xm.report;

public class WakeWayRecorder {
    private static final WakeWayRecorder INSTANCE = new WakeWayRecorder();
    private String lastWakeWay;

    public static WakeWayRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String wakeWay) {
        lastWakeWay = wakeWay;
    }
}
