package ru.lanlaren.acontactnext.incallui;

import android.telecom.VideoProfile;

public class VideoUtils {

    public static boolean isVideoCall(Call call) {
        return call != null && VideoProfile.isVideo(call.getVideoState());
    }

    public static boolean isIncomingVideoCall(Call call) {
        if (!isVideoCall(call)) {
            return false;
        }
        final int state = call.getState();
        return (state == Call.State.INCOMING) || (state == Call.State.CALL_WAITING);
    }
}
