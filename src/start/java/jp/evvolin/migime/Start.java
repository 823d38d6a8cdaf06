/*
 * Launches Righteye once under Robolectric and prints what the launch left behind to standard
 * output as plain text. This covers the view tree from the window's decor view down, the dialogs
 * shown, every queued activity start and all log lines.
 */
package jp.evvolin.migime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: builds Righteye in Robolectric, the host here, as the launcher does
 * (create, start, resume), and prints what is then on screen. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Righteye righteye = Robolectric.buildActivity(Righteye.class).setup().get();
		System.out.println("== Righteye's screen");
		print(righteye.getWindow().getDecorView(), "");
		System.out.println("== open dialogs");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println(dialog.getClass().getName() + " showing=" + dialog.isShowing());
		}
		System.out.println("== started activities");
		Application application = RuntimeEnvironment.getApplication();
		Intent started;
		// getNextStartedActivity removes each intent as it returns it, so the loop drains the
		// queue and ends on null.
		while ((started = shadowOf(application).getNextStartedActivity()) != null) {
			System.out.println(started);
		}
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}

	/**
	 * Prints one line per view: class name, resource entry name when the view has an id,
	 * visibility and size. It then recurses into the children two spaces deeper.
	 */
	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " id=" + view.getResources().getResourceEntryName(view.getId());
		// Any value other than VISIBLE or GONE is printed as INVISIBLE.
		String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
		System.out.println(indent + view.getClass().getSimpleName() + id + " " + visibility + " "
				+ view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
