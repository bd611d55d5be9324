package net.galvotor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.maze.GameScore;
import app.maze.GameState;
import app.maze.GeoPoint;
import app.maze.Grid;
import app.maze.MoveEvent;
import app.maze.Point;

import sounds.AudioCallback;

import layer.LayerFactory;

import net.aircave.R;
import net.galvotor.activity.view.PlayView;
import net.galvotor.activity.view.QRCodeView;

/**
 * main activity for running a game
 * 
 * The game location and other data are passed in using a Parcelable
 */
public class PlayActivity
	extends LocationAudioActivity
{
	// internal task to regularly update the clock text
	private class TickTimer
		implements Runnable
	{
		private final Handler handler;	// handler for task delay
		private boolean paused;			// true = waiting to be resumed
		
		// construct the task dispatcher and start ticking
		TickTimer()
		{
			paused = false;
			handler = new Handler();
			schedule();
		}
		// stop the timer from ticking
		void cancel()
		{
			handler.removeCallbacks(this);
		}
		void pause()
		{
			// Only sets the flag. A tick already posted is not removed; resume() posts a new tick
			// only when this flag is set.
			paused = true;
		}
		// resume ticking after a pause
		void resume()
		{
			if (paused)
			{
				paused = false;
				schedule();
			}
		}

		// put the tick task on the event loop after one second
		void schedule()
		{
			handler.postDelayed(this, 1000);
		}
		// update time display once per second
		@Override
		public void run()
		{
			// Once play has started, each tick spends one move and shows what is left. At zero the
			// game ends, and the early return skips rescheduling, so the clock stops. From 5 down,
			// each second is spoken.
			if (gameScore.isPlaying())
			{
				int moves = gameScore.useMove(playView.isSignalLost());

				setClockText(moves);

				if (moves <= 0)
				{
					finishGame();

					return;
				}
				else if (moves < 6)
				{
					// 5...4...3
					speak(String.valueOf(moves), false);
				}
			}
			else
			{
				int timer = playView.getStartTimer();

				// Until play starts, ticks count down the start timer from the view. At zero, the
				// last accepted position is visited, play starts, and from then on ticks spend
				// moves.
				if (timer == 0)
				{
					playView.visitCell(lastPosition.x, lastPosition.y);
					gameScore.startPlay();

					playSound(AudioCallback.epic);
				}
				else if (timer < 6)
				{
					// 5...4...3
					speak(String.valueOf(timer));
				}
			}
			schedule();
		}
	}
	// task to repeat the start hint until play begins
	private class StartHintTask
		implements Runnable
	{
		// handler for task delay
		private final Handler handler;

		// construct the task dispatcher and schedule the first hint
		StartHintTask()
		{
			handler = new Handler();
			// The first hint plays after 5 seconds, then again every 10 seconds until cancel().
			handler.postDelayed(this, 5000);
		}
		// stop the sequence from running
		void cancel()
		{
			handler.removeCallbacks(this);
		}
		@Override
		public void run()
		{
			speak(getResources().getString(R.string.play_game_start));
			handler.postDelayed(this, 10000);
		}
	}
	/**
	 * Handles moves off the maze. Each bad move starts a 7-second warning. While the player stays
	 * invalid, each warning that expires costs one coin.
	 */
	private class BoundaryChecker
		implements Runnable
	{
		// handler for task delay
		private final Handler handler;
		private boolean waiting;
		private boolean checking;
		private int outsideCount;
		private int outsideStreak;

		// construct the task dispatcher
		BoundaryChecker()
		{
			waiting = false;
			checking = false;
			handler = new Handler();
			outsideCount = 0;
			outsideStreak = 0;
		}

		void reset()
		{
			checking = false;
			outsideCount = 0;
			outsideStreak = 0;

			handler.removeCallbacks(this);
		}

		void checkMove()
		{
			// While a warning is pending, further bad moves are ignored until it fires or reset()
			// clears it.
			if (!checking)
			{
				outsideCount++;

				if (moveState.equals(MoveEvent.MovedOutside))
				{
					outsideStreak++;
				}
				else
				{
					outsideStreak = 0;
				}
				// Five MovedOutside moves in a row end the game. outsideCount counts every check
				// since the last reset, so from the third one on, the game may adopt the current
				// position instead of warning again.
				if (outsideStreak >= 5)
				{
					//
					// too many moves outside the maze, end the game
					//
					finishGame();
				}
				else if (outsideCount >= 3 &&
					game.acceptCandidate(playView.getPosition()))
				{
					overridePosition();
				}
				else
				{
					checking = true;
					handler.postDelayed(this, 7000);

					int text = R.string.play_go_back;

					if (moveState.equals(MoveEvent.MovedOutside))
					{
						text = R.string.play_go_back_to_game;
					}
					speak(getResources()
						.getString(text), false);
				}
			}
		}
		void markInvalid()
		{
			waiting = true;
			playView.setValidPosition(false);

			checkMove();
		}

		void overridePosition()
		{
			playView.resetPosition();
			scorePosition(playView.getPosition());

			speak(getResources().getString(R.string.play_go_back_override));

			if (playView.getPosition().equals(game.getGoal()))
			{
				advanceLevel();
			}
		}

		void confirmReturn()
		{
			waiting = false;
			playView.setValidPosition(true);
			reset();

			speak(getResources().getString(R.string.play_go_back_okay));
		}
		void scorePosition(Point cell)
		{
			// Scoring a cell means the player is back on the maze, so any pending warning and both
			// counters are cleared.
			reset();

			waiting = false;
			int coins = 0;

			// Cells of value 4 and 7 add their grid weight only when checkCell accepts them. Value
			// 7 also removes 10 moves.
			switch (playView.getCellValue(cell))
			{
				case 4:
					if (playView.checkCell(cell))
					{
						coins += Grid.weightOf(4);

						playSound(AudioCallback.bells);
					}
					break;
				case 7:
					if (playView.checkCell(cell))
					{
						coins += Grid.weightOf(7);
						gameScore.addMoves(-10);

						playSound(AudioCallback.deepbass);
					}
					break;
				default:
					playSound(AudioCallback.grain);
					break;
			}
			if (coins != 0)
			{
				gameScore.addCoins(coins);
				updateStatus(true);
			}
		}

		void stop()
		{
			reset();
		}
		@Override
		public void run()
		{
			checking = false;

			// Still off the maze when the warning expires: one coin is charged. The game ends once
			// the score is depleted; otherwise checkMove posts the next 7-second warning.
			if (waiting)
			{
				gameScore.addCoins(-1);
				playView.setValidPosition(false);
				playSound(AudioCallback.scary);
				updateStatus(false);
				if (gameScore.isDepleted())
				{
					finishGame();
				}
				else
				{
					checkMove();
				}
			}
		}
	}

	private GameState game;					// handle for maze data model
	private GameScore gameScore;			// handle for game stats
	private LayerFactory layers;			// orientation layers for the board
	private ViewFlipper flipper;			// UI switcher
	private TextView timerText;				// UI widget for move count
	private TextView statusText;			// UI widget for play status
	private TextView gpsStatusText;			// UI widget for GPS status
	private Button viewButton;				// UI button for toggling view
	private StartHintTask startHint;		// repeating start hint
	private TickTimer tickTimer;			// Timer instance for clock

	private PlayView playView;				// custom view for game interaction
	private Point lastPosition;				// most recent accepted position

	private int lastCoinCount;				// used to toggle count refresh
	private BoundaryChecker boundaryChecker;
	private MoveEvent moveState;			// most recent event state

	// determine if accuracy has degraded below threshold
	private void checkAccuracy(final float accuracy)
	{
		Resources resource = getResources();

		// An accuracy radius larger than one raw distance step counts as signal loss.
		if (accuracy > game.getRawDistance())
		{
			onSignalLost();
		}
		else if (playView.isSignalLost())
		{
			//
			// GPS signal has returned
			//
			playView.setSignalLost(false);
			gpsStatusText.setText(resource.getString(R.string.gps_active));
		}
	}
	// update status text widget
	private void updateStatus(boolean update)
	{
		int coins = gameScore.getCoins();

		// Redraws only when the coin count changes. Setting lastCoinCount to -1 forces the next
		// call to redraw.
		if (lastCoinCount != coins)
		{
			lastCoinCount = coins;

			Resources resource = getResources();
			final int level = gameScore.getLevel();
			final double progress = getDistanceKm();

			statusText.setText(
				resource.getString(R.string.play_status, progress, level, coins));

			//
			// play if audio is running, and we collected points
			//
			if (update && isAudioPlaying() && gameScore.isPlaying())
			{
				speak(resource.getQuantityString(
					R.plurals.play_coins_status, coins, coins));
			}
		}
	}
	// update text widget for remaining move time
	private void setClockText(int remain)
	{
		// For example, 125 moves left shows 2 minutes and 5 seconds.
		int minutes = (int)Math.floor(remain / 60f);
		int seconds = remain % 60;
		Resources resource = getResources();

		timerText.setText(
			resource.getString(R.string.play_timer, minutes, seconds));
	}
	// callback method from GPS manager
	@Override
	public void onLocation(Location location)
	{
		if (location == null)
		{
			onSignalLost();
		}
		else if (!gameScore.isDepleted())
		{
			checkAccuracy(location.getAccuracy());

			// Accuracy is checked on every fix, but only fixes under the game threshold move the
			// player.
			if (game.isBelowThreshold(location.getAccuracy()))
			{
				handleLocation(location);
			}
		}
	}
	// handle a valid position from the GPS
	private void handleLocation(Location location)
	{
		GeoPoint geoPoint = new GeoPoint(location);

		game.setPendingPoint(geoPoint);
		final Point candidate = game.getCurrentPosition();

		moveState = game.handleTouch(candidate, gameScore.isPlaying());

		playView.moveTo(candidate, moveState.equals(MoveEvent.Set));
		playView.setDistance(0.0);

		switch (moveState)
		{
			// The first Ready creates the clock. A later Ready, after a restart paused it, resumes
			// it instead.
			case Ready:
				if (startHint != null)
				{
					startHint.cancel();
					startHint = null;
				}
				lastPosition = candidate;
				if (tickTimer == null)
				{
					tickTimer = new TickTimer();
				}
				else
				{
					tickTimer.resume();
				}
				break;
			case Set:
				boundaryChecker.scorePosition(candidate);
				break;
			case Goal:
				advanceLevel();
				break;
			// Falls through on purpose into InvalidMove. The marker is hidden at (-1, -1), the
			// distance back to the maze is shown, and the move is then treated as invalid.
			case MovedOutside:
				playView.moveTo(new Point(-1, -1), false);
				playView.setDistance(game.distanceToBoundary(geoPoint));
			case InvalidMove:
				boundaryChecker.markInvalid();
				break;
			case None:
				if (!gameScore.isPlaying())
					playView.setDistance(game.distanceToBoundary(geoPoint));
				break;
			// Falls through to default, which only breaks.
			case Reset:
				boundaryChecker.confirmReturn();
			default:
				break;
		}
	}
	private void onSignalLost()
	{
		// Announces the loss only once. checkAccuracy clears the flag when accuracy recovers.
		if (!playView.isSignalLost())
		{
			playView.setSignalLost(true);

			String text = getResources().getString(R.string.gps_lost);

			gpsStatusText.setText(text);
			speak(text);
			playSound(AudioCallback.blackbox);
		}
	}
	// create and initialize an activity
	@SuppressWarnings("ParcelClassLoader")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// The bundle must carry "gameData", which SetupActivity.play puts there.
		game = bundle.getParcelable("gameData");
		gameScore = new GameScore(getFilesDir());
		game.start();

		// The clock is created on the first Ready event.
		tickTimer = null;

		lastPosition = new Point(0, 0);
		boundaryChecker = new BoundaryChecker();

		lastCoinCount = -1;

		flipper = findViewById(R.id.viewFlipper);
		viewButton = findViewById(R.id.btn_view);
		gpsStatusText = findViewById(R.id.play_gspStatus);
		timerText = findViewById(R.id.play_timer);
		statusText = findViewById(R.id.play_status);
		playView = findViewById(R.id.gridView);

		layers = new LayerFactory(this);
		playView.loadBoard(game, layers);

		gpsStatusText.setText(getResources().getString(R.string.gps_active));

		startHint = new StartHintTask();
		moveState = MoveEvent.None;

		updateQrCode();
		setClockText(gameScore.getMoves());

		updateStatus(false);
	}
	// toggle to twin view to handle share
	public void onShareGame(View v)
	{
		// While the game runs, the button flips views. After the game is over, it opens the share
		// chooser.
		if (!gameScore.isDepleted())
		{
			flipper.showNext();
		}
		//
		// show share dialog
		//
		else
		{
			launchShareIntent();
		}
	}
	// invoke share activity
	private void launchShareIntent()
	{
		Intent shareIntent = new Intent();
		Resources resource = getResources();
		final String message = gameScore.getScoreText(resource);

		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, resource.getString(R.string.app_name));
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);

		Uri fileUri = playView.saveShareImage(this);
		String shareType = "text/plain";

		// An image is attached only when saving one returned a URI; otherwise the share is plain
		// text.
		if (fileUri != null)
		{
			//
			// file artifact was created, include it in the share
			//
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareType = "image/png";
		}
		shareIntent.setType(shareType);
		startActivity(Intent.createChooser(shareIntent, "Share"));
	}
	// free drivers and shut down clock
	@Override
	protected void onStop()
	{
		super.onStop();

		layers.release();

		stopTimers();
	}
	// start again what onStop stopped when the activity comes back
	@Override
	protected void onRestart()
	{
		super.onRestart();

		layers.resume();

		// A clock that is paused waits for the next Ready, and one that is over stays stopped.
		if (tickTimer != null && !tickTimer.paused && !gameScore.isDepleted())
			tickTimer.schedule();

		if (startHint != null)
			startHint = new StartHintTask();
	}
	private void stopTimers()
	{
		// stop the Timer event loop
		if (tickTimer != null)
			tickTimer.cancel();

		// stop the start hint task
		if (startHint != null)
			startHint.cancel();

		boundaryChecker.stop();
	}
	// click handler triggered reload game data
	public void onView(View v)
	{
		if (gameScore.isPlaying())
		{
			flipper.setDisplayedChild(0);
			playView.advanceMode();
		}
		else if (gameScore.isDepleted())
		{
			//
			// restart after the game is over
			//
			viewButton.setText(R.string.play_view);

			lastPosition = playView.getPosition();
			layers.clear();
			game.restart(lastPosition);
			playView.restart(game, gameScore, layers);
			playView.resetOverlay();
			gameScore.reset();

			// Ticking restarts only from a position on the maze. Otherwise the clock waits for the
			// next Ready to resume it.
			if (lastPosition.isNonNegative())
			{
				tickTimer.schedule();
			}
			else
			{
				tickTimer.pause();
			}

			updateQrCode();
			setClockText(gameScore.getMoves());
			updateStatus(false);
		}
	}
	private void finishGame()
	{
		// Does nothing while the overlay is busy.
		if (playView.isOverlayIdle())
		{
			gameScore.saveCoins(getFilesDir());
			stopTimers();

			if (isAudioPlaying())
			{
				playSound(AudioCallback.darkenergy);
			}
			int id = R.string.play_game_over;

			// A level above 1 means at least one level was cleared, so the winning message is
			// used.
			if (gameScore.getLevel() > 1)
			{
				id = R.string.play_game_over_won;
			}
			String message = getResources().getString(id);

			speak(message);
			flipper.setDisplayedChild(0);

			playView.freezeOverlay();
			viewButton.setText(R.string.play_restart);
		}
	}
	// advance to next playable level
	private void advanceLevel()
	{
		final int level = gameScore.nextLevel();

		playSound(AudioCallback.epic);

		String message = getResources().getString(
			R.string.play_next_level, level);

		speak(message);

		layers.clear();

		//
		// restart the maze from the current position
		//
		lastPosition = playView.getPosition();

		game.restart(lastPosition);
		playView.restart(game, gameScore, layers);

		lastCoinCount = -1;

		updateQrCode();
		updateStatus(false);
	}

	private void updateQrCode()
	{
		QRCodeView qrCodeView = findViewById(R.id.qrCodeView);
		qrCodeView.setup(game);
	}
}
