/*
 * Stand-in for the phone that starts the app (the device is not rebuilt): under Robolectric it
 * installs Google Play services and the billing service stand-in, starts GameActivity as the
 * launcher does, runs the push registration the activity asked for, and prints the window's views
 * and the calls the native game side got. Run it with `mvn -q test-compile exec:java`.
 */
package com.cylerel.guesschoco.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cylerel.guesschoco.GameActivity;
import com.cylerel.guesschoco.gcm.utils.RegistrationIntentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Puts the Google Play services package on the phone. */
	public static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() {
			installPlayServices();
			BillingService.install(RuntimeEnvironment.getApplication());

			Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			// Only the first service the activity started is run, and only through onCreate and
			// onHandleIntent; a phone would also run any further started services and call
			// onStartCommand, then onDestroy once the intent is handled.
			Intent service = shadowOf(activity).getNextStartedService();
			if (service != null) {
				Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("GameActivity started; window views:");
			printView(activity.getWindow().getDecorView(), "  ");
			System.out.println("Native calls:");
			for (List<Object> call : NativeGame.CALLS) {
				System.out.println("  " + call.get(0) + call.subList(1, call.size()));
			}
		}

		private static void printView(View view, String indent) {
			String id = view.getId() == View.NO_ID ? "" : " id=" + view.getResources().getResourceEntryName(view.getId());
			String visibility = view.getVisibility() == View.VISIBLE ? "visible"
					: view.getVisibility() == View.GONE ? "gone" : "invisible";
			System.out.println(indent + view.getClass().getName() + id + " " + visibility);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					printView(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
