/*
 * Checks under Robolectric that startActivityIndicator adds a spinner to the shared static root
 * layout, sized at 14 percent of the root's width and height and centred on a point given as
 * fractions of the root. It also checks that stopActivityIndicator hides and detaches the spinner,
 * and that getSize reports the display's pixel size.
 */
package com.tordavan.nativeplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorViewTest {
	@Test
	public void indicatorIsSizedByScaleAndCentredOnThePoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityIndicatorView indicator = new ActivityIndicatorView(activity);
		FrameLayout root = ActivityIndicatorView.mFrameLayout;
		// 0.25 and 0.5 are the x and y fractions; the third and fourth arguments play no part in
		// the expected layout.
		indicator.startActivityIndicator(0.25f, 0.5f, 1, 2f);
		// Start and stop are checked only after the main looper has run.
		shadowOf(getMainLooper()).idle();
		// The spinner is taken to be the last child added to the root.
		View spinner = root.getChildAt(root.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)spinner.getLayoutParams();
		// With a 480-pixel-wide root, width is (int) 67.2 = 67, and leftMargin is 480/4 − 67/2 =
		// 120 − 33 = 87 in integer division.
		int width = (int)(root.getWidth() * 0.14f);
		int height = (int)(root.getHeight() * 0.14f);
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		assertEquals(root.getWidth() / 4 - width / 2, params.leftMargin);
		assertEquals(root.getHeight() / 2 - height / 2, params.topMargin);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		indicator.stopActivityIndicator();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(null, spinner.getParent());

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(new Point(metrics.widthPixels, metrics.heightPixels), ActivityIndicatorView.getSize(activity.getWindowManager().getDefaultDisplay()));
	}
}
