/*
 * Drives the app under Robolectric as a user would, through touch drags, taps, typed text and
 * dialog buttons, against the HealthServer test backend, whose users and smsCodes maps the tests
 * read and change directly. Each test starts MainActivity, opens the side menu with a rightward
 * drag, moves between Login, Register, FindPSW, Personal_Info and Home, and checks the shown
 * fragment, the visible texts and the server's stored records. Two tests shadow the Apache
 * connection operator so every connection is refused, which lets them check the network-error
 * dialog.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selbetor.FindPSW;
import com.selbetor.Home;
import com.selbetor.Login;
import com.selbetor.MainActivity;
import com.selbetor.Personal_Info;
import com.selbetor.Personal_Info_modify;
import com.selbetor.Questionnaire_page1;
import com.selbetor.R;
import com.selbetor.Register;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Side menu, register, login, logout, find password and personal info, driven as a new user. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A finger dragging from the left edge to the right, through the window. */
	private static void dragRight(MainActivity activity) {
		// All three events share the down time t and are 50 ms apart in event time; x goes 10,
		// 100, 200 at y 300, so the drag starts 10 px from the left edge.
		long t = SystemClock.uptimeMillis();
		int[] xs = { 10, 100, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// The last argument is the meta state, 0 for no modifier keys.
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 300, 0);
			activity.dispatchTouchEvent(event);
			// Returns the event to the pool after dispatch; it must not be used after this.
			event.recycle();
		}
		// Runs the queued main-looper work so the menu change is visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void okDialog(String text) {
		// Waits because the reply arrives from a background thread, then presses the dialog's OK
		// button.
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains(text));
		AppDriver.tapDialog("确定");
	}

	/** Opens Login from the header of the guest's menu. */
	private static MainActivity openLogin(MainActivity activity) {
		dragRight(activity);
		// A guest's menu header shows the not-logged-in text; tapping it opens Login.
		AppDriver.tap(activity, "未登录");
		assertTrue(AppDriver.shown(activity) instanceof Login);
		return activity;
	}

	@Test
	public void dragShowsTheGuestMenuWhoseConsultationAndServiceAskToLogIn() {
		MainActivity activity = AppDriver.start();
		// The header text is absent before the drag, which shows that the drag is what reveals the
		// menu.
		assertFalse(AppDriver.texts(activity).contains("未登录"));
		dragRight(activity);
		List<String> menu = AppDriver.texts(activity);
		assertTrue(menu.toString(), menu.containsAll(asList("未登录", "首页", "咨询记录", "健康查询", "在线服务", "关于我们")));
		assertFalse(menu.contains("退出登录"));
		// Both items must raise the same login prompt, with the message, the cancel button and the
		// log-in button in that order.
		for (String item : new String[] { "在线服务", "咨询记录" }) {
			AppDriver.tap(activity, item);
			assertEquals(asList("您还没有登录，请先登录", "取消", "立即登录"), AppDriver.dialogTexts());
		}
		// Answering the prompt must show Login and close the menu, so the guest header leaves the
		// visible texts.
		AppDriver.tapDialog("立即登录");
		assertTrue(AppDriver.shown(activity) instanceof Login);
		assertFalse(AppDriver.texts(activity).contains("未登录"));
	}

	/**
	 * Each register test requests a code first, so HealthServer.smsCodes holds one for the phone
	 * before the form is sent.
	 */
	private static MainActivity openRegister(String phone) {
		MainActivity activity = openLogin(AppDriver.start());
		AppDriver.tap(activity, "注册新用户");
		assertTrue(AppDriver.shown(activity) instanceof Register);
		// The phone is typed before the tap because the code request posts only that field.
		AppDriver.type(activity, R.id.register_phone_edit, phone);
		AppDriver.tap(activity, "获取验证码");
		okDialog("验证码已发送，请查收短信");
		return activity;
	}

	private static void register(MainActivity activity, String account, String code) {
		AppDriver.type(activity, R.id.register_user_edit, account);
		AppDriver.type(activity, R.id.register_psw_edit, "pw654321");
		AppDriver.type(activity, R.id.register_code_edit, code);
		AppDriver.tap(activity, "注册");
	}

	@Test
	public void registerWithTheCodeSentToThePhone() {
		MainActivity activity = openRegister("13612340001");
		// Sends the code the server recorded for this phone, as the user would read it from the
		// SMS.
		register(activity, "AccountTest_reg", HealthServer.smsCodes.get("13612340001"));
		okDialog("注册成功，请登录");
		// The success dialog's OK leaves Register, and the screen shown afterwards must be Login.
		assertTrue(AppDriver.shown(activity) instanceof Login);
		assertTrue(HealthServer.users.values().stream().anyMatch(u -> u.loginName.equals("AccountTest_reg")
				&& u.password.equals("pw654321") && u.phone.equals("13612340001")));
	}

	@Test
	public void registerFailsWithAWrongCodeOrATakenName() {
		// An existing account for the taken-name case to collide with.
		AppDriver.newAccount("AccountTest_taken", "pw123456");
		MainActivity activity = openRegister("13612340002");
		String code = HealthServer.smsCodes.get("13612340002");
		// Picks a code certain to differ from the real one: when the real code is 000000 it sends
		// 111111, otherwise 000000.
		register(activity, "AccountTest_new", code.equals("000000") ? "111111" : "000000");
		okDialog("验证码错误，请重新输入");
		// Same screen, now with the real code but a taken name; the -1 answer maps to the
		// name-taken text.
		register(activity, "AccountTest_taken", code);
		okDialog("该账号已被注册，请换一个账号");
		// Neither failure leaves Register, since only a positive result switches screens.
		assertTrue(AppDriver.shown(activity) instanceof Register);
		assertTrue(HealthServer.users.values().stream().noneMatch(u -> u.loginName.equals("AccountTest_new")));
	}

	@Test
	public void loginShowsTheAccountInTheMenuAndOpensTheQuestionnaire() {
		AppDriver.newAccount("AccountTest_in", "pw123456");
		MainActivity activity = openLogin(AppDriver.start());
		AppDriver.login(activity, "AccountTest_in", "pw123456");
		okDialog("登录成功");
		// After login, the app's preferences must hold no "psw" entry.
		assertNull(activity.getSharedPreferences("SelbeTor", 0).getString("psw", null));
		// The questionnaire opens only after the login reply, so the test waits for it.
		AppDriver.waitUntil(() -> AppDriver.shown(activity) instanceof Questionnaire_page1);
		dragRight(activity);
		List<String> menu = AppDriver.texts(activity);
		assertTrue(menu.toString(), menu.containsAll(asList("AccountTest_in", "退出登录")));
		assertFalse(menu.contains("未登录"));
		// Closes the menu first so the back press goes to the content, which must return to Home.
		activity.getSlidingMenu().showContent();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDriver.shown(activity) instanceof Home);
	}

	@Test
	public void loginWithAWrongPasswordFails() {
		AppDriver.newAccount("AccountTest_wrong", "pw123456");
		MainActivity activity = openLogin(AppDriver.start());
		AppDriver.login(activity, "AccountTest_wrong", "pw000000");
		okDialog("登录失败，账号或密码错误");
		assertTrue(AppDriver.shown(activity) instanceof Login);
	}

	/** The backend is down: every connection to it is refused. */
	@Implements(className = "org.apache.http.impl.conn.DefaultClientConnectionOperator", isInAndroidSdk = false)
	public static class ServerDown {
		/**
		 * Every connection attempt through the Apache client throws HttpHostConnectException;
		 * instrumentedPackages lets Robolectric shadow this non-SDK class.
		 */
		@Implementation
		protected void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context,
				HttpParams params) throws IOException {
			throw new HttpHostConnectException(new ConnectException("Connection refused"), target);
		}
	}

	@Test
	@Config(shadows = ServerDown.class, instrumentedPackages = "org.apache.http.impl.conn")
	public void loginWhileTheServerIsDownShowsTheNetworkError() {
		// Not AppDriver.start(): this sandbox's HealthServer must not take the ports should it come first.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets start-up work run for three seconds of looper time before the menu is dragged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		openLogin(activity);
		// The login post is refused, so no reply body exists and the network-error dialog must
		// appear.
		AppDriver.login(activity, "AccountTest_down", "pw123456");
		okDialog("网络连接失败，请稍后再试");
		assertTrue(AppDriver.shown(activity) instanceof Login);
	}

	@Test
	public void logoutFromTheMenuLeavesAGuest() {
		MainActivity activity = AppDriver.start();
		// Creates an account and logs it in through the UI.
		AppDriver.loginNewUser(activity, "AccountTest_out");
		dragRight(activity);
		AppDriver.tap(activity, "退出登录");
		// Logging out asks for confirmation first.
		assertTrue(AppDriver.dialogTexts().contains("确定要退出登录吗？"));
		AppDriver.tapDialog("确定");
		List<String> menu = AppDriver.texts(activity);
		assertTrue(menu.toString(), menu.contains("未登录") && !menu.contains("AccountTest_out"));
		assertFalse(menu.contains("退出登录"));
		AppDriver.tap(activity, "首页");
		// Once logged out, both plan entries on Home must prompt for login; each prompt is
		// cancelled before the next tap.
		for (String plan : new String[] { "每周计划", "今日计划" }) {
			AppDriver.tap(activity, plan);
			assertEquals(asList("您还没有登录，请先登录", "取消", "立即登录"), AppDriver.dialogTexts());
			AppDriver.tapDialog("取消");
		}
	}

	@Test
	public void findPasswordOpensWithItsTitleAndBackReturns() {
		MainActivity activity = openLogin(AppDriver.start());
		AppDriver.tap(activity, "忘记密码？");
		assertTrue(AppDriver.shown(activity) instanceof FindPSW);
		assertTrue(AppDriver.texts(activity).contains("找回密码"));
		AppDriver.tap(activity, "返回");
		assertTrue(AppDriver.shown(activity) instanceof Login);
	}

	@Test
	public void personalInfoShowsTheServersDataAndSavesItsEdit() throws InterruptedException {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, "AccountTest_info");
		// Edits the server-side record directly, so the next profile fetch returns these values.
		HealthServer.User user = HealthServer.users.values().stream().filter(u -> u.loginName.equals("AccountTest_info")).findFirst().get();
		user.realName = "张三";
		user.sex = "男";
		user.age = "40";
		user.bank = "25";
		user.coupon = "10";
		dragRight(activity);
		AppDriver.tap(activity, "AccountTest_info");
		// The balance text appears only once the fetched profile is bound, so waiting for it waits
		// for the fetch.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("25元"));
		assertTrue(AppDriver.shown(activity) instanceof Personal_Info);
		List<String> info = AppDriver.texts(activity);
		assertTrue(info.toString(), info.containsAll(asList("个人中心", "账号：AccountTest_info", "姓名：张三", "性别：男", "年龄：40",
				"手机号码：" + user.phone, "25元", "10元")));

		AppDriver.tap(activity, "修改资料");
		AppDriver.type(activity, R.id.person_modify_user_name_et, "李四");
		// Sex is chosen from a dialog that opens when the label is clicked, not typed.
		activity.findViewById(R.id.person_modify_sex_tx).performClick();
		AppDriver.tapDialog("女");
		AppDriver.type(activity, R.id.person_modify_age_et, "35");
		AppDriver.type(activity, R.id.person_modify_phonenumber_et, "13811112222");
		AppDriver.type(activity, R.id.person_modify_address_et, "幸福路1号");
		AppDriver.tap(activity, "提交");
		okDialog("提交成功");
		dragRight(activity);
		AppDriver.tap(activity, "AccountTest_info");
		// Reopening fetches the profile again; waiting for the new age shows that the edit reached
		// the server before this fetch.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("年龄：35"));
		info = AppDriver.texts(activity);
		assertTrue(info.toString(), info.containsAll(asList("姓名：李四", "性别：女", "手机号码：13811112222", "25元", "10元")));
		// Also checks the server record, so the screen is not only echoing the local input.
		assertEquals(asList("李四", "女", "35", "13811112222", "幸福路1号"), asList(user.realName, user.sex, user.age, user.phone, user.address));

		// Going back before the answer: the edit is still saved and its result shown.
		AppDriver.tap(activity, "修改资料");
		AppDriver.type(activity, R.id.person_modify_age_et, "36");
		AppDriver.type(activity, R.id.person_modify_phonenumber_et, "13811112222");
		// The submit, a 300 ms pause and the back click all run while this thread holds the
		// HealthServer class lock, so server code that synchronizes on that class cannot finish
		// the reply before the back click.
		synchronized (HealthServer.class) {
			AppDriver.tap(activity, "提交");
			Thread.sleep(300);
			AppDriver.click(activity, R.id.header_bBack);
		}
		okDialog("提交成功");
		// The age was saved even though the screen was left before the answer arrived.
		assertEquals("36", user.age);
	}

	@Test
	@Config(shadows = ServerDown.class, instrumentedPackages = "org.apache.http.impl.conn")
	public void personalInfoWhileTheServerIsDownShowsTheNetworkErrorNotAnEarlierAnswer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The answers an earlier fetch and submit (maybe another user's) left in the screens' reply slots.
		ReflectionHelpers.setStaticField(Personal_Info.class, "JSONResult", "{\"result\":[{\"loginName\":\"other\",\"realName\":\"王五\","
				+ "\"sex\":\"男\",\"age\":\"50\",\"phone\":\"13900000000\",\"bank\":\"0\",\"coupon\":\"0\"}]}");
		ReflectionHelpers.setStaticField(Personal_Info_modify.class, "JSONResult", "{\"result\":\"1\"}");
		activity.switchContent(new Personal_Info());
		okDialog("网络连接失败，请稍后再试");
		// The seeded profile must not be bound to the screen.
		assertFalse(AppDriver.texts(activity).contains("账号：other"));
		AppDriver.tap(activity, "修改资料");
		AppDriver.tap(activity, "提交");
		// The seeded "1" must not be shown as a successful submit.
		okDialog("网络连接失败，请稍后再试");
	}
}
