/*
 * Opens HomeMainActivity from the phone dialer, but only while the boolean "ishide" in the "pref"
 * file is true. It reacts to either a secret-code broadcast or an outgoing call whose number is
 * exactly the string "*#123456#*". Any other broadcast does nothing.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;

public class LaunchAppDial extends BroadcastReceiver {

    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {

        // Actions are compared case-insensitively with the literal action strings.
        if ("android.provider.Telephony.SECRET_CODE".equalsIgnoreCase(intent
                .getAction())) {
            if (readBoolPref("ishide", context)) {
                Intent i = new Intent(context, HomeMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        } else if ("android.intent.action.NEW_OUTGOING_CALL".equalsIgnoreCase(intent
                .getAction())) {
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (phoneNumber.equalsIgnoreCase("*#123456#*")) {
                if (readBoolPref("ishide", context)) {
                    Intent i = new Intent(context, HomeMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    // In the ordered outgoing-call broadcast, a null result cancels the call, so
                    // the code opens the activity instead of being dialed.
                    setResultData(null);

                }
            }
        }


    }

    /**
     * A missing "ishide" key reads as false, so nothing opens until it has been set.
     */
    private Boolean readBoolPref(String key, Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }


}
