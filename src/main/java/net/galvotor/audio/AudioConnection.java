/*
 * Carries an activity's requested sound, loop setting and optional speech to the audio service
 * once binding completes, then forwards later calls through the service's binder.
 */
package net.galvotor.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import sounds.AudioCallback;

/**
 * Marshalling between an activity and a service. Can queue an asset key and optionally a TTS strings.
 */

public class AudioConnection implements ServiceConnection {
    private final AudioCallback sound;
    private final boolean loop;
    private final String speech;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while null, enable,
     * playSound and speak do nothing and isAudible reports false.
     */
    private AudioBinder binder;
    private final boolean enableOnConnect;

    public AudioConnection(AudioCallback sound, boolean loop, boolean enableOnConnect) {
        this(sound, loop, enableOnConnect, null);
    }

    public AudioConnection(AudioCallback sound, boolean loop, boolean enableOnConnect, String speech) {
        this.sound = sound;
        this.loop = loop;
        this.enableOnConnect = enableOnConnect;
        this.speech = speech;
    }

    /**
     * Enable audio from the activity.
     */
    public void enable() {
        if (binder != null)
            binder.enableAudio();
    }

    public boolean isAudible() {
        return binder != null && binder.isAudible();
    }

    /**
     * Switch the service's sound.
     *
     * @param sound asset to play.
     */
    public void playSound(AudioCallback sound) {
        if (binder != null)
            binder.playSound(sound);
    }

    public void speak(String words, boolean keepPending) {
        if (binder != null)
            binder.speak(words, keepPending);
    }


    public void onServiceConnected(ComponentName c, IBinder b) {
        // The cast succeeds only when the service runs in this process and returns its AudioBinder
        // from onBind.
        binder = (AudioBinder)b;
        // Replacing first clears pending and active speech, so the speech queued below must come
        // after it or it would be dropped; enabling afterwards lets the service start the sound it
        // may have just held as pending.
        binder.replaceSound(sound, loop);
        if (enableOnConnect)
            binder.enableAudio();
        if (speech != null)
            speak(speech, true);
    }

    public void onServiceDisconnected(ComponentName c) {
        Log.i("galvotor", "onServiceDisconnected");
        binder = null;
    }
}
