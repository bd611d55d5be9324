/*
 * Tests QRCodeScanActivity under Robolectric by feeding made-up preview frames to the camera
 * behind the activity's scanner. start() registers a back-facing camera, builds the activity and
 * checks that it asked for the camera permission. answer() replays the reply, and only after a
 * grant can camera() reach the opened camera by reflection. frame() paints a QR code into an NV21
 * frame, code() reads a game's code back from the bitmap QrRenderer draws, and each test checks
 * which activity the scan starts.
 */
package net.galvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import app.maze.GameState;
import app.maze.QrRenderer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.aircave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Native graphics gives bitmaps real drawing and pixel storage, which code() needs when it reads
 * back the bitmap QrRenderer renders.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {
	/**
	 * CameraSource hands each frame to the detector with the camera's reported preview size, so
	 * these must match it or the luminance plane is read with the wrong row length.
	 */
	private static final int WIDTH = 640, HEIGHT = 480;
	private Host host;
	private ActivityController<QRCodeScanActivity> controller;
	private QRCodeScanActivity activity;

	@Before
	public void start() {
		host = new Host();
		// CameraSource.start opens the first camera whose facing matches and throws IOException
		// when none does, so one back-facing camera is registered at id 0 before the activity
		// starts.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// The camera permission is asked for at the first start.
		controller = Robolectric.buildActivity(QRCodeScanActivity.class).setup();
		activity = controller.get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	/**
	 * Replays the reply to the permission dialog with the activity paused around it, as while a
	 * dialog covers it. A grant is also recorded on the shadow application, so later permission
	 * checks agree with the result passed in.
	 */
	private void answer(int result) {
		controller.pause();
		// Clears earlier starts, so getNextStartedActivity afterwards sees only what the reply
		// caused.
		shadowOf(activity).clearNextStartedActivities();
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		}
		activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {result});
		controller.resume();
		Host.idle();
	}

	/**
	 * CameraSource leaves camera null until start and again after stop, so this works only once
	 * the permission was granted and the activity resumed.
	 */
	private ShadowCamera camera() throws Exception {
		Field scanner = QRCodeScanActivity.class.getDeclaredField("scanner");
		scanner.setAccessible(true);
		Object source = scanner.get(activity);
		Field camera = source.getClass().getDeclaredField("camera");
		camera.setAccessible(true);
		return shadowOf((Camera) camera.get(source));
	}

	// A preview frame with the code's modules, 4 pixels each, in the luminance plane.
	private static byte[] frame(BitMatrix code) {
		// NV21 is a full-size luminance plane followed by half as many bytes of chroma: 640 * 480
		// * 3 / 2 = 460800 bytes. Every byte starts at 200, a light gray that ZXing reads as
		// unsigned 200 although the Java byte is -56.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(nv21, (byte) 200);
		// Each module fills a 4 by 4 block shifted 20 pixels right and down, leaving a light
		// margin; module (1, 2) covers x 24 to 27, y 28 to 31. Codes fit only up to 155 modules
		// wide and 115 tall (155 * 4 + 20 = 640, 115 * 4 + 20 = 480).
		for (int y = 0; y < code.getHeight() * 4; y++) {
			for (int x = 0; x < code.getWidth() * 4; x++) {
				nv21[(y + 20) * WIDTH + x + 20] = code.get(x / 4, y / 4) ? 0 : (byte) 200;
			}
		}
		return nv21;
	}

	private static BitMatrix code(GameState game) throws Exception {
		View parent = new View(RuntimeEnvironment.getApplication());
		Bitmap bitmap = QrRenderer.toQrBitmap(game, parent);
		BitMatrix code = new BitMatrix(bitmap.getWidth(), bitmap.getHeight());
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only exactly opaque black pixels become set modules; any other color, a gray
				// edge included, counts as light.
				if (bitmap.getPixel(x, y) == 0xff000000) {
					code.set(x, y);
				}
			}
		}
		return code;
	}

	@Test
	public void aGamesCodeOpensSetupAtTheLastCorner() throws Exception {
		GameState game = Host.field();
		game.start();
		answer(PackageManager.PERMISSION_GRANTED);
		// Two frames show the code before the UI thread runs, as when frames are read apart from it.
		ShadowCamera camera = camera();
		byte[] frame = frame(code(game));
		Thread reader = new Thread(() -> {
			camera.invokePreviewCallback(frame);
			camera.invokePreviewCallback(frame);
		});
		reader.start();
		reader.join();
		Host.idle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
		// The second read of the same code must not start a second setup.
		assertNull(shadowOf(activity).getNextStartedActivity());
		GameState scanned = next.getParcelableExtra("gameData");
		assertEquals(game.getGoal(), scanned.getGoal());

		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
		Host.idle();
		ShadowTextToSpeech tts = host.speechOn();
		ImageView image = setup.findViewById(R.id.imageSetup);
		// A setup opened from a started game's code comes up on the fourth image and prompt, not
		// the first.
		assertEquals(R.drawable.ic_calibrate_d, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(setup.getString(R.string.setup_corner_3), tts.getLastSpokenText());
	}

	@Test
	public void aCodeThatIsNoGameIsPassedOver() throws Exception {
		answer(PackageManager.PERMISSION_GRANTED);
		ShadowCamera camera = camera();
		camera.invokePreviewCallback(frame(new QRCodeWriter().encode("not a game", BarcodeFormat.QR_CODE, 0, 0)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After a code that is no game, the preview keeps running, so the valid code fed next on
		// the same camera is still read.
		assertTrue(camera.isPreviewing());
		assertTrue(ShadowLog.getLogsForTag("galvotor").stream().anyMatch(log -> log.msg.equals("invalid game barcode")));

		GameState game = Host.field();
		game.start();
		camera.invokePreviewCallback(frame(code(game)));
		assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedCameraReturnsToTheStart() {
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
