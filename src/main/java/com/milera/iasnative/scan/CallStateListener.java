/*
 * Watches phone call state for ScanActivity, which registers it in onCreate and removes it in
 * onDestroy. Idle and off-hook states are only logged. When a call starts ringing, it posts
 * ClickEvent(3) on the default EventBus and then finishes the activity, so the scan screen closes
 * on an incoming call.
 */
package com.milera.iasnative.scan;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.milera.iasnative.entity.ClickEvent;

import org.greenrobot.eventbus.EventBus;

final class CallStateListener extends PhoneStateListener {

    final ScanActivity activity;

    CallStateListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The super call runs before the switch; the listener only logs and reacts to the three
        // states below, and any other state value falls through the switch unhandled.
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                System.out.println("CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                System.out.println("CALL_STATE_RINGING");
                EventBus.getDefault().post(new ClickEvent(3));
                activity.finish();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                System.out.println("CALL_STATE_OFFHOOK");
                break;
        }
    }
}
