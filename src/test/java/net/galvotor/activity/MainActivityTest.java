/*
 * Sets up MainActivity and clicks its first two buttons in turn. Each click must record an
 * explicit intent: SetupActivity first, then QRCodeScanActivity.
 */
package net.galvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenSetupAndScan() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The content frame's first child is the inflated layout's root, which holds the two
		// buttons in this order.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		buttons.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());

		buttons.getChildAt(1).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRCodeScanActivity.class.getName(), next.getComponent().getClassName());
	}
}
