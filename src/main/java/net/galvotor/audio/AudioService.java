/*
 * Plays sound assets through one MediaPlayer and speaks text through TextToSpeech, holding at most
 * one pending sound and one pending speech until they can run. Audio starts out inaudible;
 * enableAudio on the binder or a headset plug broadcast seen by HeadsetReceiver calls setAudible,
 * which unmutes the player and flushes what is pending. Playback is asynchronous: playAsset
 * prepares the player, onPrepared starts it, and onCompletion starts the queued sound or clears
 * the playing flag.
 */
package net.galvotor.audio;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import sounds.AudioCallback;

import java.util.Locale;

/**
 * Service for all audio, including playing sounds and TTS.
 */

public class AudioService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        TextToSpeech.OnInitListener {
    private IBinder binder;
    private boolean ttsReady;
    private String pendingSpeech;
    private HeadsetReceiver headsetReceiver;
    private TextToSpeech tts;
    private MediaPlayer player;
    private AudioCallback pendingSound;
    /**
     * playing is set when a sound is prepared and cleared only in onCompletion when nothing is
     * queued; audible mirrors the last setAudible call.
     */
    private boolean playing, audible;

    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnCompletionListener(this);
        return mp;
    }

    private void playAsset(AudioCallback asset, boolean loop) {
        // Asset names are the callback's toString plus the .ogg suffix, and the descriptor is
        // closed when the block ends; on any exception the failure is only logged and playing
        // keeps its previous value.
        try (AssetFileDescriptor afd = getAssets().openFd(asset.toString() + ".ogg")) {
            // reset returns the player to its idle state so a new data source can be set while a
            // previous sound is loaded.
            player.reset();
            player.setLooping(loop);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepareAsync();
            playing = true;
        }
        catch(Exception e) {
            Log.i("galvotor", "audio failed", e);
        }
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A queued sound always plays once here, without looping.
     */
    public void onCompletion(MediaPlayer p) {
        if (pendingSound != null) {
            playAsset(pendingSound, false);
            pendingSound = null;
        }
        else
            playing = false;
    }

    public void onCreate() {
        super.onCreate();
        binder = new AudioBinder(this);
        ttsReady = false;
        pendingSpeech = null;
        tts = new TextToSpeech(this, this);
        player = createPlayer();
        pendingSound = null;
        playing = false;
        audible = false;
        headsetReceiver = new HeadsetReceiver(this);
    }

    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            ttsReady = false;
            pendingSpeech = null;
            tts = null;
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, so a failed sound still advances
     * to the queued one or clears playing.
     */
    public boolean onError(MediaPlayer mp, int error, int extra) {
        Log.i("galvotor", "audio failed");
        // return true for handled.
        return false;
    }

    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());
            // Without language data ttsReady stays false, so every speak call keeps its text
            // pending.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                return;
            }
            ttsReady = true;
            if (pendingSpeech != null && audible)
                speak(pendingSpeech, true);
        }
    }

    public void onPrepared(MediaPlayer p) {
        p.start();
    }

    /**
     * Play a sound now, or queue it until the current one ends or audio is enabled.
     * @param asset null for none.
     * @param loop repeat forever.
     */
    void setSound(AudioCallback asset, boolean loop) {
        // Example: while a looping sound plays, setSound(b, true) turns looping off and queues b,
        // so the current pass finishes and onCompletion plays b once; when idle and audible, b
        // starts at once with its loop flag; when idle and muted, b is queued. A null asset stops
        // any loop and clears the queue.
        if (asset == null) {
            player.setLooping(false);
        }
        else if (playing) {
            player.setLooping(false);
        }
        else if (audible) {
            playAsset(asset, loop);
            return;
        }
        else
            player.setLooping(loop);
        pendingSound = asset;
    }

    public boolean isAudible() {
        return audible;
    }

    public void setAudible(boolean isAudible) {
        audible = isAudible;
        // Muting only sets the volume to zero, so a playing sound keeps running silently and
        // playing stays true.
        if (isAudible) {
            player.setVolume(1.0f, 1.0f);
            if (pendingSound != null) {
                playAsset(pendingSound, false);
                pendingSound = null;
            }
            if (pendingSpeech != null) {
                speak(pendingSpeech, true);
            }
        }
        else {
            player.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Speak the words, or hold them until speech is ready and audible.
     *
     * @param keepPending queue after the current speech instead of flushing it.
     */
    void speak(String speech, boolean keepPending) {
        // When speech is not ready or not audible, only the latest text is held, so two calls
        // before that point keep just the second; a later setAudible(true) or onInit replays it
        // with QUEUE_ADD.
        if (ttsReady && audible) {
            tts.speak(speech, keepPending ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, null);
            pendingSpeech = null;
        }
        else
            pendingSpeech = speech;
    }

    /**
     * Drop the pending speech and stop the active speech.
     */
    void stopSpeech() {
        pendingSpeech = null;
        if (tts != null && tts.isSpeaking())
            tts.stop();
    }

}
