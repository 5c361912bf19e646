package com.jalnomex.android.app.robot.networks.icons;

import com.jalnomex.android.R;

/** The Wi-Fi icon for a signal strength in percent: one to four bars, -1 when the strength is unknown. */
public final class WifiIconResolver {
    private WifiIconResolver() {}

    /**
     * Bands in percent: below 25 one bar, below 50 two, below 75 three, otherwise four, e.g. 60
     * gives three bars and 120 still gives four.
     */
    public static int getIconResource(int signalStrength) {
        if (signalStrength < 0) {
            return -1;
        } else if (signalStrength < 25) {
            return R.drawable.wifi_signal_1;
        } else if (signalStrength < 50) {
            return R.drawable.wifi_signal_2;
        } else if (signalStrength < 75) {
            return R.drawable.wifi_signal_3;
        }
        return R.drawable.wifi_signal_4;
    }
}
