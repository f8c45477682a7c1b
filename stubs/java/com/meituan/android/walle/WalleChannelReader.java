// Stand-in for Walle's channel reader: this build's package carries no channel block, so there is none.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
