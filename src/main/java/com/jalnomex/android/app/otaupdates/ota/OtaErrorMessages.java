package com.jalnomex.android.app.otaupdates.ota;

import com.jalnomex.android.R;

/** The message for the reason a robot refused a firmware update. */
public final class OtaErrorMessages {

    private OtaErrorMessages() {}

    /**
     * Case is ignored; null or any other reason, such as an unknown one, gets the generic server
     * error message.
     */
    public static int getMessageId(String error) {
        if ("firmware_up_to_date".equalsIgnoreCase(error)) {
            return R.string.ota_error_firmware_up_to_date;
        } else if ("robot_busy".equalsIgnoreCase(error)) {
            return R.string.ota_error_robot_busy;
        }
        return R.string.generic_server_error_message;
    }
}
