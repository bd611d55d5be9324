/*
 * SetupActivity builds a GameState from GPS fixes while the player marks the maze corners, then
 * hands that state to PlayActivity. Each fix adds an accuracy sample, becomes the pending point
 * and refreshes the status texts. Each corner button press advances the phase, then shows and
 * speaks that phase's prompt. When the intent carries extras, the state comes from the gameData
 * parcel and the screen starts at the last corner image. play() passes the state on only when its
 * geometry is valid, and otherwise speaks an error.
 */
package net.galvotor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.maze.GameState;
import app.maze.GeoPoint;

import sounds.AudioCallback;

import net.aircave.R;
import net.galvotor.audio.AudioConnection;

/**
 * game setup activity
 * 
 * Captures the maze corners from GPS positions
 */
public class SetupActivity
	extends LocationAudioActivity
{
	private TextView locationText;	// reference to GPS position text
	private TextView accuracyText;	// reference to accuracy text
	private TextView statusText;	// reference to status text
	private AppCompatImageView calibrationImage;
	private GameState game;

	private String lastMessage;		// most recently spoken dimensions

	@Override
	AudioConnection createAudioConnection()
	{
		Bundle extras = getIntent().getExtras();
		Resources resource = getResources();

		// When the intent has extras, the spoken prefix is the last-corner prompt rather than the
		// first-corner prompt, matching the image that onCreate sets.
		String prefix = (extras != null ?
			resource.getString(R.string.setup_corner_3) :
			resource.getString(R.string.setup_corner_0));

		return new AudioConnection(AudioCallback.zengong, false, wasAudioPlaying(), prefix);
	}

	// display error for missing setup phases
	private void showIncompleteError()
	{
		String message = getResources()
			.getText(R.string.setup_error_incomplete).toString();

		speak(message, true);
	}
	// display error for invalid setup data
	private void showSizeError()
	{
		String message = getResources()
			.getText(R.string.setup_error_size).toString();

		speak(message);
	}
	// refresh the setup status texts
	private void updateDisplay()
	{
		Resources resource = getResources();

		// Until the first fix arrives there is no pending point, so only the waiting status and
		// the tile size are shown.
		if (game.getPendingPoint() == null)
		{
			statusText.setText(getResources().getString(R.string.gps_waiting));
		}
		else
		{
			if (game.getPhase() == 0)
			{
				statusText.setText(resource.getString(R.string.gps_active));
			}
			else
			{
				int widthTiles = game.getFirstSideSize(true);
				int heightTiles = game.getSecondSideSize(true);

				statusText.setText(resource.getString(
					R.string.gps_dimensions, widthTiles, heightTiles));

				String msg = resource.getString(R.string
					.gps_dimensions_text, widthTiles, heightTiles);

				// Dimensions are spoken only when their text differs from the last one spoken, so
				// repeated fixes at the same size stay silent; on the first pass lastMessage is
				// null and the text is always spoken.
				if (lastMessage == null || !lastMessage.equals(msg))
				{
					lastMessage = msg;

					speak(msg);
				}
			}
			locationText.setText(resource.getString(
				R.string.gps_location,
				game.getPendingPoint().getLatitude(),
				game.getPendingPoint().getLongitude()));
		}
		accuracyText.setText(resource.getString(
			R.string.setup_tile_size, game.getRawDistance()));
	}

	// create and initialize the activity
	@SuppressWarnings("ParcelClassLoader")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		locationText = findViewById(R.id.setupLocation);
		accuracyText = findViewById(R.id.setupAccuracy);
		calibrationImage = findViewById(R.id.imageSetup);
		statusText = findViewById(R.id.setupStatus);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			game = extras.getParcelable("gameData");
			calibrationImage.setImageResource(R.drawable.ic_calibrate_d);
		}
		else
		{
			game = new GameState();
		}
		lastMessage = null;
	}

	// handle incoming location
	@Override
	public void onLocation(Location location)
	{
		// A null location reports a lost signal and leaves the game state unchanged.
		if (location == null)
		{
			String msg = getResources().getString(R.string.gps_lost);

			playSound(AudioCallback.blackbox);
			speak(msg);
			statusText.setText(msg);
		}
		else
		{
			game.addSample(location.getAccuracy());

			game.setPendingPoint(new GeoPoint(location));
			updateDisplay();
		}
	}
	public void play(View v)
	{
		// With valid geometry the whole GameState is passed as the gameData extra, the key that
		// PlayActivity reads back. Otherwise phase 3, with every corner taken, gets the size
		// error, and any earlier phase gets the incomplete error.
		if (game.isGeometryValid())
		{
			Intent intent = new Intent(this, PlayActivity.class);

			intent.putExtra("gameData", game);
			startActivity(intent);

			return;
		}
		if (game.getPhase() == 3)
		{
			showSizeError();
		}
		else
		{
			showIncompleteError();
		}
	}
	// capture a point of maze geometry
	public void setupCorner(View v)
	{
		final int phase = game.advancePhase();
		playSound(AudioCallback.zengong);

		Resources resource = getResources();
		int index = 0;

		// The phase returned by advancePhase picks the image and prompt. Any phase outside 0 to 3
		// leaves index at 0, so nothing is spoken, but the display still refreshes.
		switch(phase)
		{
			case 0:
				calibrationImage.setImageResource(R.drawable.ic_calibrate_a);
				index = R.string.setup_corner_0;
				break;
			case 1:
				calibrationImage.setImageResource(R.drawable.ic_calibrate_b);
				index = R.string.setup_corner_1;
				break;
			case 2:
				calibrationImage.setImageResource(R.drawable.ic_calibrate_c);
				index = R.string.setup_corner_2;
				break;
			case 3:
				calibrationImage.setImageResource(R.drawable.ic_calibrate_d);
				index = R.string.setup_corner_3;
				break;
			default:
				break;
		}
		if (index != 0)
		{
			speak(resource.getString(index), false);
		}
		updateDisplay();
	}
}
