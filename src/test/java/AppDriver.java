import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.selbetor.Login;
import com.selbetor.MainActivity;
import com.selbetor.Questionnaire_page1;
import com.selbetor.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a user would: start, find views by their text, tap, type, wait for answers. */
class AppDriver {

	/** Opens MainActivity and lets the logo fade run out. */
	static MainActivity start() {
		// The server is started before the activity is built, so it is already up when the
		// activity first runs.
		HealthServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A paused main looper runs no delayed work until its clock moves. idleFor advances it 3
		// s, so the fade's delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return activity;
	}

	/** Runs the main looper until the condition holds; the app's requests answer on their own threads. */
	static void waitUntil(BooleanSupplier condition) {
		// The deadline uses wall-clock time because the answers come from real threads, not from
		// the looper's clock. After 10 s of no match the wait fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever the response threads posted before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// This short pause lets the other threads make progress without spinning hot.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of all shown TextViews (buttons included) under the view, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out, null);
		return out;
	}

	static List<String> texts(MainActivity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The shown view whose text is exactly this, or null. */
	static TextView find(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, null, found);
		for (TextView view : found) {
			// When several shown views carry the same text, the first in layout order wins.
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * One depth-first walk serves both callers, and either list may be null. A view that is not
	 * VISIBLE hides its whole subtree. EditTexts and empty texts are never listed, so typed input
	 * does not show up among the texts.
	 */
	private static void collect(View view, List<String> texts, List<TextView> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			if (texts != null) texts.add(((TextView) view).getText().toString());
			if (views != null) views.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts, views);
			}
		}
	}

	/** Taps the shown view with this text in the activity's window. */
	static void tap(MainActivity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/**
	 * A view with a click listener takes the tap itself, a checkbox toggles; other text lands on the
	 * clickable view around it or, in a list, on its row.
	 */
	static void tap(View root, String text) {
		TextView view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
		}
		// performClick returns false when no listener ran. A CompoundButton still toggles in that
		// case, so it counts as handled and nothing above it is tried.
		if (!view.performClick() && !(view instanceof CompoundButton)) {
			View row = view;
			// Walks up to the nearest clickable ancestor, or stops at the direct child of an
			// AdapterView, which is the list row.
			while (!row.isClickable() && !(row.getParent() instanceof AdapterView)) {
				// Reaching a parent that is not a View means the window root was passed without
				// finding a taker.
				if (!(row.getParent() instanceof View)) {
					throw new AssertionError("\"" + text + "\" does nothing when tapped");
				}
				row = (View) row.getParent();
			}
			if (row.isClickable()) {
				row.performClick();
			} else {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				// performItemClick reaches the list's item listener with the row's position and
				// id.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
		// Runs whatever the click posted, so callers see the next screen at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view that shows no text (an image button). */
	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the side menu and taps one of its items. */
	static void openMenu(MainActivity activity, String item) {
		// Menu items are found only while shown, so the menu must be open before the tap.
		activity.getSlidingMenu().showMenu();
		tap(activity, item);
	}

	static void waitFor(MainActivity activity, String text) {
		waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
	}

	static void type(MainActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The texts of the dialog shown last, or an empty list when it is gone. */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog stays recorded after it is dismissed, so isShowing decides whether
		// there is one.
		if (dialog == null || !dialog.isShowing()) {
			return new ArrayList<String>();
		}
		return texts(dialog.getWindow().getDecorView());
	}

	/** Taps the button with this text in the dialog shown last. */
	static void tapDialog(String text) {
		// Needs a dialog to have been shown; with none, getLatestDialog gives null and this
		// throws.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/**
	 * Counts the accounts made in this class, so every account gets a distinct phone.
	 */
	private static int phones;

	/** Makes an account on the backend as the Register screen does (SMS code, then User_Reg); gives its id. */
	static String newAccount(String account, String password) {
		// %08d pads the count to 8 digits. The first call gives "13900000001", which is 11 digits.
		String phone = String.format("139%08d", ++phones);
		HealthServer.smsSend(Map.of("phone", phone));
		// The code is read only after smsSend has run. Map.of rejects null values, so a phone with
		// no code fails here.
		return HealthServer.userReg(Map.of("loginname", account, "password", password, "phone", phone, "code", HealthServer.smsCodes.get(phone)));
	}

	/** Types the account and password into the Login screen and taps 登录. */
	static void login(MainActivity activity, String account, String password) {
		type(activity, R.id.login_user_edit, account);
		type(activity, R.id.login_psw_edit, password);
		tap(activity, "登录");
	}

	/** Logs an existing account (password "pw123456") in through the Login screen and confirms the success dialog. */
	static void loginAs(MainActivity activity, String account) {
		// Switches straight to the Login screen instead of going through the menu.
		activity.switchContent(new Login());
		shadowOf(Looper.getMainLooper()).idle();
		login(activity, account, "pw123456");
		// The answer arrives on a request thread, so this waits for the success dialog.
		waitUntil(() -> dialogTexts().contains("登录成功"));
		tapDialog("确定");
	}

	/**
	 * Registers a new account on the backend (password "pw123456") and logs it in through the Login
	 * screen; a new user has no plan, so this ends on questionnaire page 1.
	 */
	static void loginNewUser(MainActivity activity, String account) {
		newAccount(account, "pw123456");
		loginAs(activity, account);
		waitUntil(() -> shown(activity) instanceof Questionnaire_page1);
	}

	/** The screen (fragment) in the content frame. */
	static Fragment shown(MainActivity activity) {
		// Gives null while no fragment is in the frame.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void screenshot(MainActivity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A frame drawn by hand runs animations at the window's drawing time: bring it to now.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// createBitmap rejects a zero width or height, so the decor must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect. The stream is closed even when
			// compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
