/*
 * Robolectric tests walk MainActivity's health search, news, messages, feedback and about screens
 * through AppDriver. Most of them compare the exact texts each screen shows, in layout order. The
 * Held shadow makes requests to a chosen address wait, so openTwoWhileHeld can have two requests
 * to one endpoint answer together after the user has moved on. Other tests hold the HealthServer
 * class monitor around taps for the same purpose. Tests needing an account register a fresh one
 * with loginNewUser, while the server-down case stores a user locally and uses AccountTest's
 * shadow without starting the server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.Feedback;
import com.selbetor.Home;
import com.selbetor.MainActivity;
import com.selbetor.R;
import com.selbetor.dm.User;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Health search, news, messages, feedback and about us, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Types into the search box of the food or sport screen and taps the search button. */
	private static void search(MainActivity activity, String keyword) {
		AppDriver.type(activity, R.id.health_search_edit, keyword);
		// The button is clicked directly, and unlike AppDriver.tap the main looper is not idled.
		// Any request result shows up only when a later wait idles the looper.
		activity.findViewById(R.id.health_search_bt).performClick();
	}

	@Test
	public void healthSearchBrowsesFoodSortsAndSportLevels() {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "健康查询");
		AppDriver.tap(activity, "疾病查询");
		// Each assertion lists the exact texts in order. For example, the food detail gives name,
		// energy, four figures and a tip, after the 返回 and 记录 buttons.
		assertEquals(Arrays.asList("返回", "疾病查询", "食物查询", "运动查询"), AppDriver.texts(activity));

		AppDriver.tap(activity, "食物查询");
		AppDriver.waitFor(activity, "谷薯类");
		assertEquals(Arrays.asList("返回", "食物大全", "谷薯类", "肉蛋奶类", "蔬菜类", "水果类"), AppDriver.texts(activity));
		AppDriver.tap(activity, "蔬菜类");
		AppDriver.waitFor(activity, "西兰花");
		assertEquals(Arrays.asList("返回", "蔬菜类", "西兰花", "菠菜", "黄瓜", "番茄"), AppDriver.texts(activity));
		AppDriver.tap(activity, "西兰花");
		AppDriver.waitFor(activity, "36千卡/100克");
		assertEquals(Arrays.asList("返回", "记录", "西兰花", "36千卡/100克", "4.3", "0.6", "1.6", "4.1", "富含维生素C，宜焯水后快炒。"), AppDriver.texts(activity));

		// Three 返回 taps step back from the detail through the sort list and the category screen to
		// the screen offering 运动查询.
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "运动查询");
		AppDriver.waitFor(activity, "低强度");
		assertEquals(Arrays.asList("返回", "运动大全", "低强度", "中等强度", "高强度"), AppDriver.texts(activity));
		AppDriver.tap(activity, "中等强度");
		AppDriver.waitFor(activity, "快走");
		assertEquals(Arrays.asList("返回", "中等强度", "快走", "骑自行车", "广场舞"), AppDriver.texts(activity));
		AppDriver.tap(activity, "快走");
		AppDriver.waitFor(activity, "150千卡");
		assertEquals(Arrays.asList("返回", "记录", "快走", "150千卡", "中等强度", "30分钟", "步速较快，微微出汗为宜。"), AppDriver.texts(activity));
	}

	/** A request whose address ends in held waits until held is cleared; done counts the answered. */
	@Implements(className = "org.apache.http.impl.client.AbstractHttpClient", isInAndroidSdk = false)
	public static class Held {
		/**
		 * volatile, because the app's request threads read this field while the test thread sets
		 * and clears it. Null lets every request through.
		 */
		static volatile String held;
		static final AtomicInteger done = new AtomicInteger();
		@RealObject private AbstractHttpClient client;

		@Implementation
		protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws Exception {
			// The request thread polls every 20 ms while its URI ends with held. Clearing held
			// releases every waiting request at the same time.
			while (held != null && request.getRequestLine().getUri().endsWith(held)) {
				Thread.sleep(20);
			}
			try {
				// The reflector call with @Direct runs AbstractHttpClient's own doExecute, not
				// this shadow again. The finally block counts a request as done even when it
				// throws.
				return reflector(Client.class, client).doExecute(target, request, context);
			} finally {
				done.incrementAndGet();
			}
		}

		@ForType(AbstractHttpClient.class)
		interface Client {
			@Direct
			CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context);
		}
	}

	/** Opens first, goes back before its reply, opens second; both replies are in before the handlers run. */
	private static void openTwoWhileHeld(MainActivity activity, String request, String first, String second) throws Exception {
		// held is set before the first tap, so both requests to this endpoint wait. The first
		// screen is left before its answer.
		Held.held = request;
		AppDriver.tap(activity, first);
		AppDriver.tap(activity, "返回");
		AppDriver.waitFor(activity, second);
		AppDriver.tap(activity, second);
		// The target is taken only after both requests are sent, so it is two more than the count
		// at that moment.
		int answered = Held.done.get() + 2;
		Held.held = null;
		// The main looper is not idled in these waits. Whatever both answers post to the main
		// thread stays queued until the next AppDriver wait runs it. The extra 200 ms covers
		// request-thread work after doExecute returns.
		while (Held.done.get() < answered) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	@Test
	@Config(shadows = Held.class, instrumentedPackages = "org.apache.http.impl.client")
	public void healthSearchScreensLeftBeforeTheirReplyLeaveTheNextOneItsOwn() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "健康查询");
		AppDriver.tap(activity, "食物查询");
		AppDriver.waitFor(activity, "水果类");
		openTwoWhileHeld(activity, "Foods_GetListBySort.aspx", "蔬菜类", "水果类");
		AppDriver.waitFor(activity, "猕猴桃");
		// The second opened sort, 水果类, must show its own items, not the vegetables from the reply
		// that came back for the screen left earlier.
		assertEquals(Arrays.asList("返回", "水果类", "苹果", "香蕉", "橙子", "猕猴桃"), AppDriver.texts(activity));
		openTwoWhileHeld(activity, "Foods_GetFoodInfo.aspx", "苹果", "香蕉");
		AppDriver.waitFor(activity, "93千卡/100克");
		assertTrue(AppDriver.texts(activity).contains("含钾丰富，糖尿病人宜少量。"));

		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "运动查询");
		AppDriver.waitFor(activity, "中等强度");
		AppDriver.tap(activity, "中等强度");
		AppDriver.waitFor(activity, "骑自行车");
		openTwoWhileHeld(activity, "Exercise_GetInfo.aspx", "快走", "骑自行车");
		AppDriver.waitFor(activity, "180千卡");
		assertTrue(AppDriver.texts(activity).contains("保持匀速，注意交通安全。"));
	}

	@Test
	public void healthSearchFindsByKeywordAndAsksForAnEmptyOne() {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "健康查询");
		AppDriver.tap(activity, "食物查询");
		AppDriver.waitFor(activity, "谷薯类");
		// A keyword of spaces only counts as empty and gets the prompt dialog, with no result
		// screen.
		search(activity, "  ");
		assertEquals(Arrays.asList("请输入搜索关键字", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		search(activity, "米");
		AppDriver.waitFor(activity, "糙米饭");
		// The search result screen lists only the matching food under its own 搜索结果 title.
		assertEquals(Arrays.asList("返回", "搜索结果", "糙米饭"), AppDriver.texts(activity));
		AppDriver.tap(activity, "糙米饭");
		AppDriver.waitFor(activity, "111千卡/100克");
		assertTrue(AppDriver.texts(activity).contains("保留谷皮，B族维生素含量高。"));

		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "返回");
		AppDriver.tap(activity, "运动查询");
		AppDriver.waitFor(activity, "低强度");
		search(activity, "跑");
		AppDriver.waitFor(activity, "慢跑");
		assertEquals(Arrays.asList("返回", "搜索结果", "慢跑"), AppDriver.texts(activity));
		AppDriver.tap(activity, "慢跑");
		AppDriver.waitFor(activity, "250千卡");
		assertTrue(AppDriver.texts(activity).contains("前脚掌着地，跑后拉伸。"));
	}

	@Test
	public void newsListsTitlesAndShowsAnArticleAsText() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "健康资讯");
		AppDriver.waitFor(activity, "春季养生小常识");
		assertEquals(Arrays.asList("返回", "高血压患者的日常饮食原则", "糖尿病人如何科学运动", "春季养生小常识"),
				AppDriver.texts(activity));
		AppDriver.tap(activity, "糖尿病人如何科学运动");
		// An article screen shows exactly three texts: 返回, the title and the body. Its body is
		// checked by prefix, and the paragraph break inside it is kept.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).size() == 3);
		List<String> article = AppDriver.texts(activity);
		assertEquals("糖尿病人如何科学运动", article.get(1));
		assertTrue(article.get(2), article.get(2).startsWith("餐后一小时开始运动较为适宜，每次30分钟左右。\n\n运动前后注意监测血糖"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void newsArticleLeftBeforeItsReplyThenReopenedShowsItsTitleAtItsSize() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "健康资讯");
		AppDriver.waitFor(activity, "春季养生小常识");
		// The first article is opened and left while the monitor is held. Its late answer must not
		// set the title or title size of the article opened next.
		synchronized (HealthServer.class) {
			AppDriver.tap(activity, "春季养生小常识");
			AppDriver.tap(activity, "返回");
		}
		AppDriver.waitFor(activity, "糖尿病人如何科学运动");
		AppDriver.tap(activity, "糖尿病人如何科学运动");
		AppDriver.waitUntil(() -> AppDriver.texts(activity).size() == 3);
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		assertEquals("糖尿病人如何科学运动", title.getText().toString());
		assertEquals(activity.getResources().getDimension(R.dimen.news_title_small_text_size), title.getTextSize(), 0.5f);
	}

	@Test
	public void messagesAreTheLoggedInUsers() {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, "InfoTest_msg");
		String userID = String.valueOf(activity.getUserInfo().getUserId());
		// The message is added under the same monitor, so it does not change while other code that
		// locks HealthServer is reading the data. It belongs to this user's id only.
		synchronized (HealthServer.class) {
			HealthServer.messages.add(new HealthServer.Msg("90", userID, "InfoTest 私信", "只发给这位用户", "0", "2014-03-09"));
		}
		AppDriver.openMenu(activity, "首页");
		AppDriver.tap(activity, "消息");
		AppDriver.waitFor(activity, "InfoTest 私信");
		// The list shows the two messages already there plus the one addressed to this user, in
		// that order.
		assertEquals(Arrays.asList("返回", "欢迎使用健康管理", "本周健康提醒", "InfoTest 私信"), AppDriver.texts(activity));
	}

	@Test
	public void messagesShowReadAndUnreadIconsAndOpenAMessage() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "消息");
		AppDriver.waitFor(activity, "本周健康提醒");
		assertEquals(Arrays.asList("返回", "欢迎使用健康管理", "本周健康提醒"), AppDriver.texts(activity));
		ListView list = (ListView) activity.findViewById(R.id.message_list);
		// Each row's icon is read by the resource it was created from. The first row must carry
		// icon_message1 and the second icon_message0.
		int[] icons = new int[2];
		for (int i = 0; i < 2; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.message_icon);
			icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.icon_message1, icons[0]);
		assertEquals(R.drawable.icon_message0, icons[1]);
		AppDriver.tap(activity, "本周健康提醒");
		assertEquals(Arrays.asList("返回", "本周健康提醒", "请按时测量血压、血糖并记录体重，坚持完成每日计划。"), AppDriver.texts(activity));

		// Going home pops "list → message" and brings the list back for a moment: its request thread must not die.
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			// Ten rounds of home, list and message repeat the back-stack pop, giving a request
			// thread more chances to fail.
			for (int round = 0; round < 10; round++) {
				AppDriver.openMenu(activity, "首页");
				AppDriver.tap(activity, "消息");
				AppDriver.waitFor(activity, "欢迎使用健康管理");
				AppDriver.tap(activity, "欢迎使用健康管理");
			}
			AppDriver.openMenu(activity, "首页");
			AppDriver.tap(activity, "消息");
			AppDriver.waitFor(activity, "欢迎使用健康管理");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing against the string form makes a failure print the collected exceptions.
		assertEquals("[]", died.toString());
	}

	@Test
	public void feedbackAsksForTextThenStoresItAndGoesHome() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, "InfoTest_fb");
		AppDriver.openMenu(activity, "首页");
		AppDriver.openMenu(activity, "在线服务");
		assertTrue(AppDriver.shown(activity) instanceof Feedback);
		// Submitting with an empty box gives a dialog at once, and the screen stays on Feedback.
		activity.findViewById(R.id.submit_img).performClick();
		assertEquals(Arrays.asList("请输入您要反馈的内容", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		assertTrue(AppDriver.shown(activity) instanceof Feedback);

		AppDriver.type(activity, R.id.online_server_et, "InfoTest 希望增加更多食物");
		activity.findViewById(R.id.submit_img).performClick();
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("提交成功"));
		AppDriver.tapDialog("确定");
		assertTrue(AppDriver.shown(activity) instanceof Home);
		String userID = String.valueOf(activity.getUserInfo().getUserId());
		// The stored entry is matched on both the user id and the message, so feedback from other
		// tests cannot satisfy this check.
		assertTrue(HealthServer.feedback.stream().anyMatch(f -> f.userID().equals(userID) && f.message().equals("InfoTest 希望增加更多食物")));

		// Sent, then left before the reply: it is stored all the same and the app goes on.
		AppDriver.openMenu(activity, "在线服务");
		AppDriver.type(activity, R.id.online_server_et, "InfoTest 提交后返回");
		synchronized (HealthServer.class) {
			activity.findViewById(R.id.submit_img).performClick();
			AppDriver.tap(activity, "返回");
		}
		AppDriver.waitUntil(() -> HealthServer.feedback.stream().anyMatch(f -> f.message().equals("InfoTest 提交后返回")));
		// After the feedback is stored, the pause gives its answer time to reach the main thread.
		// The idle runs it, and Home must still be shown.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDriver.shown(activity) instanceof Home);
	}

	@Test
	@Config(shadows = AccountTest.ServerDown.class, instrumentedPackages = "org.apache.http.impl.conn")
	public void feedbackWhileTheServerIsDownSaysItWasNotSent() {
		// Not AppDriver.start(): this sandbox's HealthServer must not take the ports should it come first.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The user with id 7 is stored in the app's data manager directly, because no server runs
		// here to log in against.
		User user = new User();
		user.setUserId(7);
		activity.getDataManger().storeUserInfo(user);
		AppDriver.openMenu(activity, "在线服务");
		AppDriver.type(activity, R.id.online_server_et, "InfoTest 服务器停了");
		activity.findViewById(R.id.submit_img).performClick();
		// When the request fails, the network-failure dialog appears and the screen stays on
		// Feedback.
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("网络连接失败，请稍后再试"));
		assertTrue(AppDriver.shown(activity) instanceof Feedback);
	}

	@Test
	public void aboutUsShowsTheManifestVersion() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "关于我们");
		// The version read from the package manager must be "1.0", and the about screen must show
		// exactly that in its version text.
		String versionName = activity.getPackageManager().getPackageInfo("com.selbetor", 0).versionName;
		assertEquals("1.0", versionName);
		assertEquals(Arrays.asList("返回", "版本号：1.0"), AppDriver.texts(activity));
	}
}
