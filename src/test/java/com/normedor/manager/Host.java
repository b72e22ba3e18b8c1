package com.normedor.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the tests and the start give Robolectric, the host, that a device has: a signing
 * certificate for the app. It is an arbitrary one, so MainActivity's signature check closes the
 * screen as it does for any rebuilt app, and everything after runs behind that check.
 */
final class Host {

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The preferences file that the app's screens and services share. */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("", Context.MODE_PRIVATE);
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	static void giveCertificate() {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] {new Signature("0102030405")};
	}

	/** Starts the activity that the launcher would start for the app, and shows it. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		giveCertificate();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Starts the app and opens a screen from the main screen's menu item. */
	static <T extends Activity> T open(int menuItem, Class<T> cls) throws ClassNotFoundException {
		Activity main = launch().get();
		shadowOf(main).clickMenuItem(menuItem);
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Taps the word of a toolbar action as a finger does: down and up on the window at its centre. */
	static void tapAction(Activity activity, int toolbar, int word) {
		idle();
		ArrayList<View> found = new ArrayList<>();
		activity.findViewById(toolbar).findViewsWithText(found, activity.getString(word), View.FIND_VIEWS_WITH_TEXT);
		View view = found.get(0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The message of the newest snackbar on the activity's window, or null. */
	static String snackbar(Activity activity) {
		idle();
		TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	static void clickSnackbarAction(Activity activity) {
		View action = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
		action.performClick();
		idle();
	}
}
