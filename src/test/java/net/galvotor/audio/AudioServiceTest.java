/*
 * Checks the audio of SetupActivity through Robolectric's media player and text-to-speech shadows.
 * Nothing plays until a headset is plugged, sounds play from the app's assets one after another,
 * and speech waits for the engine to be ready. Unplugging mutes, and the volume keys step the
 * music stream.
 */
package net.galvotor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import net.aircave.R;
import net.galvotor.activity.Host;
import net.galvotor.activity.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Host host;
	private SetupActivity activity;

	@Before
	public void start() {
		// An asset is known by its place in the app's package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Every data source reports a 400 ms duration and prepares with no delay, so a player can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// Players are collected in creation order, and players.get(0) is the first one the
		// activity made; the list is new for each test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host = new Host();
		activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		Host.idle();
	}

	/**
	 * Builds the same "asset@offset" source the transform gives the activity's player, so equal
	 * sources mean the same asset.
	 */
	private DataSource asset(String name) throws Exception {
		AssetFileDescriptor fd = activity.getAssets().openFd(name);
		return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}

	@Test
	public void soundAndSpeechStartWhenAHeadsetIsPlugged() throws Exception {
		ShadowMediaPlayer player = players.get(0);
		assertNull(player.getDataSource());

		host.headset(1);
		assertEquals(asset("zengong.ogg"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Speech waits until text-to-speech is ready.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(tts.getLastSpokenText());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(activity.getString(R.string.setup_corner_0), tts.getLastSpokenText());

		// Once the sound ends, the next named one plays.
		player.invokeCompletionListener();
		// After the completion, the null fix speaks gps_lost and starts blackbox.ogg on the same
		// player by the time Host.idle() returns.
		activity.onLocation(null);
		Host.idle();
		assertEquals(asset("blackbox.ogg"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(activity.getString(R.string.gps_lost), tts.getLastSpokenText());

		host.headset(0);
		// Unplugging silences the same player by setting its volume to 0.
		assertFalse(host.audio.isAudible());
		assertEquals(0f, player.getLeftVolume(), 0f);
	}

	@Test
	public void volumeKeysDriveTheMusicStream() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// onKeyDown consumes each volume key and moves STREAM_MUSIC by one step, from 5 to 6 and
		// back.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
