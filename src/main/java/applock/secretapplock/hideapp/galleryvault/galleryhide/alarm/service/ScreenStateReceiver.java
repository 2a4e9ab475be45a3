/*
 * Stops AppService1 when the screen turns off and starts it again on screen on, unless
 * "valid_edapplock" is 1. The stop runs AppService1.onDestroy, which itself calls startService.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

public class ScreenStateReceiver extends BroadcastReceiver

{
    Context context;

    @Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			context.stopService(new Intent(context, AppService1.class));
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			int valid_edapplock = PrefsUtils.getPrefInt(context,"valid_edapplock");
			if (valid_edapplock != 1) {
				context.startService(new Intent(context, AppService1.class));
			}
		}
	}

}
