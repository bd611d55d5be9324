package net.galvotor.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listen for changes in the headset state, which control audio enabling in the service.
 */

public class HeadsetReceiver extends BroadcastReceiver {
    private final AudioService service;

    HeadsetReceiver(AudioService service) {
        this.service = service;
        // Registers on construction; the owner must unregister it when it is destroyed.
        service.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void onReceive(Context c, Intent i) {
        // A state of 0, or a missing extra, means unplugged and mutes the service.
        int state = i.getIntExtra("state", 0);
        this.service.setAudible(state != 0);
    }
}
