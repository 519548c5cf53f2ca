package ru.lanlaren.acontactnext.incallui;

import android.telecom.InCallService;

/**
 * Interface implemented by In-Call components that maintain a reference to the Telecom API
 * {@code InCallService} object.
 */
public interface InCallServiceListener {

    void setInCallService(InCallService inCallService);

    void clearInCallService();
}
