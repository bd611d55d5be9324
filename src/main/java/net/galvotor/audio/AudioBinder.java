package net.galvotor.audio;

import android.os.Binder;

import sounds.AudioCallback;

/**
 * Interface to the service for other threads.
 */

class AudioBinder extends Binder {
    /**
     * Holds the service object itself, so this binder is usable only by clients in the same
     * process.
     */
    private final AudioService service;

    AudioBinder(AudioService service) {
        this.service = service;
    }

    /**
     * Enable the audio for the service.
     */
    void enableAudio() {
        service.setAudible(true);
    }


    /**
     * Get the state of the audio for the service.
     *
     * @return true if enabled.
     */
    boolean isAudible() {
        return service.isAudible();
    }

    /**
     * Play a sound in our service.
     *
     * @param sound asset to play.
     */
    void playSound(AudioCallback sound) {
        // Plays once; a sound already playing finishes first.
        service.setSound(sound, false);
    }

    /**
     * Speak the given words in our service.
     *
     * @param words to say.
     * @param keepPending queue after the current speech instead of flushing it.
     */
    void speak(String words, boolean keepPending) {
        service.speak(words, keepPending);
    }

    /**
     * Stop the speech and replace our sound.
     *
     * @param sound asset to play; may be null.
     * @param loop repeat the sound.
     */
    void replaceSound(AudioCallback sound, boolean loop) {
        // Speech stops first, so words held from before do not start along with the new sound.
        service.stopSpeech();
        service.setSound(sound, loop);
    }
}
