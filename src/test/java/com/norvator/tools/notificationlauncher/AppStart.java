/*
 * Builds StartActivity to resumed, idles the main looper, and then hands over the service intents
 * started during creation. This order lets the switch, page-size picker and preview icons show the
 * state that handling produced. Alert dialogs that are still showing are printed and kept, along
 * with whether the notification was posted. The dialogs are then drawn over the decor view into
 * one bitmap, which is saved as a PNG.
 */
package com.norvator.tools.notificationlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Switch;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host (the README's start command): the launcher activity
 * is brought to resumed, the service intents it asked for are handled as the system would, and what
 * the screen shows is printed and written to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.registerOwnIcon();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idling first runs the work the activity posted, so any service intents it queues are
		// already waiting when they are delivered.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.deliverServiceIntents();

		System.out.println("Switch on: " + ((Switch) activity.findViewById(R.id.switchOnOff)).isChecked());
		System.out.println("Icons per page: " + ((NumberPicker) activity.findViewById(R.id.numperpagepicker)).getValue());
		System.out.println("Preview icons: " + ((ViewGroup) activity.findViewById(R.id.startactivity_notificationiconlayout)).getChildCount());
		List<Dialog> dialogs = new ArrayList<>();
		// The shown-dialogs list also keeps dialogs that were dismissed, so only the AlertDialogs
		// still showing are printed and later drawn.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				dialogs.add(dialog);
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		Notification notification = TestSupport.notification();
		// A missing notification prints "not posted" instead of an icon count.
		System.out.println("Notification 1: " + (notification == null ? "not posted" : TestSupport.notificationIcons(notification).getChildCount() + " icons"));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if the
		// activity has not been laid out and either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// Dialogs drawn over the screen, one below the other, as a person would see them
		int top = screen.getHeight() / 4;
		for (Dialog dialog : dialogs) {
			View window = dialog.getWindow().getDecorView();
			// Each dialog gets exactly the screen width less 32 and at most the screen height.
			// With the translate by 16 below, a 480-wide screen gives a 448-wide dialog with 16
			// pixels free on each side.
			window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() - 32, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			// The save and restore undo the translation, so each dialog is positioned from the
			// canvas origin and not from the previous dialog.
			canvas.save();
			canvas.translate(16, top);
			window.draw(canvas);
			canvas.restore();
			// Dialogs stack 8 pixels apart. On an 800-high screen the first starts at 200, and a
			// 300-high dialog puts the next one at 508.
			top += window.getMeasuredHeight() + 8;
		}
		// The target directory must already exist, or FileOutputStream throws. The stream is
		// closed even if compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so Android ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start-screen.png");
	}
}
