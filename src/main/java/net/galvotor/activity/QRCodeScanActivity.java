package net.galvotor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.maze.GameState;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import net.aircave.R;

/**
 * QR code scanner
 * 
 * Scanned game data is passed on by Parcelable
 */
public class QRCodeScanActivity
	extends LocationAudioActivity
	implements MultiProcessor.Factory<Barcode>
{
	private CameraSource scanner;		// camera source for barcode scanning
	private boolean permissionRequested;
	private boolean gameStarted;		// a scanned game has opened SetupActivity

	// check the CAMERA permission
	private boolean hasCameraPermission()
	{
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		return (result == PackageManager.PERMISSION_GRANTED);
	}
	// request the CAMERA permission
	private void requestCameraPermission()
	{
		String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};

		// Request code 3 must match the check in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, 3);
	}
	// start the internal camera
	private void startCamera()
	{
		SurfaceView view = findViewById(R.id.surfaceView);

		gameStarted = false;
		view.getHolder().addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				openCamera(holder);
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				Log.i("galvotor", "surfaceDestroyed");
				// Scanning stops when the preview surface goes away.
				scanner.stop();
			}
		});
		// permissionRequested is set only when onStart had to ask for permission. In that case the
		// surface may already exist, so the camera is opened directly as well as through the
		// callback.
		if (permissionRequested)
			openCamera(view.getHolder());
	}
	// start the camera preview on the given surface
	private void openCamera(SurfaceHolder holder)
	{
		try
		{
			scanner.start(holder);
		}
		catch (IOException ex)
		{
			Log.e("camera error: ", ex.getMessage());
		}
	}
	// create a tracker that parses QR code data
	@Override
	public Tracker<Barcode> create(Barcode barcode)
	{
		return new Tracker<Barcode>()
		{
			@Override
			public void onUpdate(Detector.Detections<Barcode> detections, final Barcode qrData)
			{
				Log.i("galvotor", "barcode detected");

				try
				{
					final QRCodeScanActivity activity = QRCodeScanActivity.this;
					// GameState throws IOException on data it cannot read. That detection is only
					// logged, and scanning goes on.
					final GameState state = new GameState(qrData);

					// Stopping the scanner and starting SetupActivity are posted to the UI thread,
					// once for all the frames that show a game until the camera starts again.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!gameStarted)
							{
								gameStarted = true;

								scanner.stop();

								Log.i("galvotor", "starting activity");

								Intent intent = new Intent(activity, SetupActivity.class);

								intent.putExtra("gameData", state);
								activity.startActivity(intent);
							}
						}
					});
				}
				catch (IOException ex)
				{
					Log.i("galvotor", "invalid game barcode");
				}
			}
		};
	}
	// GPS callbacks not used
	@Override
	public void onLocation(Location location) {}
	// create view and launch camera thread
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan);

		Log.i("galvotor", "onCreate entered");

		Detector<Barcode> detector = new BarcodeDetector
			.Builder(this)
			.setBarcodeFormats(Barcode.QR_CODE)
			.build();

		detector.setProcessor(new MultiProcessor.Builder<>(this).build());

		permissionRequested = false;
		scanner = new CameraSource
			.Builder(this, detector)
			.setFacing(CameraSource.CAMERA_FACING_BACK)
				.build();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Denying the camera finishes this activity and returns to MainActivity. An empty result
		// array is ignored.
		if (requestCode == 3 && grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_DENIED)
		{
			finish();

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (hasCameraPermission())
		{
			Log.i("galvotor", "start camera");
			startCamera();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (!hasCameraPermission())
		{
			permissionRequested = true;
			requestCameraPermission();
		}
	}
}
