/*
 * Drives the week plan, day plan and plan item screens under Robolectric against the in-process
 * HealthServer, and checks what each screen shows against the server's own records. Each test
 * starts the activity and logs in a fresh account whose plan items the server creates, then moves
 * between screens by tapping visible texts. The helpers find a user's item by weekday and time,
 * open it from today's plan or a week bar, and run the shared check that an item is marked done
 * only once and only on its day. Several tests hold the HealthServer.class lock across two UI
 * actions, so that, as their comments say, both actions happen before either reply is handled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbetor.Login;
import com.selbetor.MainActivity;
import com.selbetor.Plan_Day;
import com.selbetor.Plan_Day_info;
import com.selbetor.Plan_Day_record_blood_pressure;
import com.selbetor.Plan_Day_record_blood_sugar;
import com.selbetor.Plan_Day_record_weight;
import com.selbetor.Plan_day_info_food_descrip;
import com.selbetor.R;
import com.selbetor.plan_day_info_sport_descrip;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 900dp height lets the day plan's ListView lay out all twelve rows as child views, because a
 * ListView only creates views for visible rows; the row loop in the day plan test counts on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PlanTest {
	/**
	 * Day plan titles indexed from Monday = 0, so the title for weekday d is DAYS[d - 1].
	 */
	static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	/**
	 * Week screen progress bars, Monday first, indexed the same way as DAYS.
	 */
	static final int[] BARS = { R.id.pbar_week1, R.id.pbar_week2, R.id.pbar_week3, R.id.pbar_week4, R.id.pbar_week5, R.id.pbar_week6, R.id.pbar_week7 };
	/**
	 * ISO day of week, 1 for Monday to 7 for Sunday, read once when the class loads.
	 */
	static final int TODAY = LocalDate.now().getDayOfWeek().getValue();
	/**
	 * The next weekday, wrapping after Sunday: TODAY 3 gives 4, and TODAY 7 gives 7 % 7 + 1 = 1,
	 * so it never equals TODAY.
	 */
	static final int OTHER_DAY = TODAY % 7 + 1;
	/** Registers an account whose plan is made on the server, logs it in through the Login screen; gives its id. */
	static int login(MainActivity activity, String account, String plan) {
		String id = AppDriver.newAccount(account, "pw123456");
		// The server first records the user's plan, then builds this user's dated plan items from
		// it; item() looks up those items.
		HealthServer.userUpdateMyPlan(Map.of("userID", id, "planID", plan));
		HealthServer.planCreateUserPlan(Map.of("userID", id, "recommendID", plan));
		AppDriver.loginAs(activity, account);
		// Waiting for the data manager to hold the plan id means the app has finished its
		// post-login fetch before the test taps anything.
		AppDriver.waitUntil(() -> plan.equals(activity.getDataManger().getRecommendID()));
		return Integer.parseInt(id);
	}

	/** The user's item at this time on this weekday (1 = Monday) of this week. */
	static HealthServer.Item item(int user, int weekday, String time) {
		// Steps back from today by the gap in weekdays: with TODAY 5 and weekday 2 it goes 3 days
		// back, to Tuesday; a later weekday gives a negative count, so minusDays moves forward
		// within the same week.
		LocalDate day = LocalDate.now().minusDays(TODAY - weekday);
		// get() throws NoSuchElementException when the server has no such item, which fails the
		// test right here.
		return HealthServer.items.values().stream().filter(it -> it.userID == user && it.date.equals(day) && it.time.equals(time)).findFirst().get();
	}

	/** Opens the item at this time from the day plan of the weekday (today through 今日计划, else through its week bar). */
	static void openItem(MainActivity activity, int weekday, String time) {
		// Today's plan opens from its home tile; any other day is reached through the week screen
		// and that day's bar, at index weekday - 1.
		if (weekday == TODAY) {
			AppDriver.tap(activity, "今日计划");
		} else {
			AppDriver.tap(activity, "每周计划");
			activity.findViewById(BARS[weekday - 1]).performClick();
		}
		// The time only appears once the day's list reply is shown, so the tap that follows hits a
		// real row.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains(time));
		AppDriver.tap(activity, time);
	}

	static void back(MainActivity activity) {
		// Idling the main looper lets the back transition and any work it posts finish before the
		// next step.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests sent so far answer. */
	static void settle() {
		// Waits half a second of wall-clock time through waitUntil, so replies already requested
		// have time to arrive before the caller checks for their effects.
		long end = System.currentTimeMillis() + 500;
		AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sets the reminder time to 9:05 in the time dialog. */
	static void setRemindTime(MainActivity activity) {
		activity.findViewById(R.id.remind_time_bt).performClick();
		// The time dialog is the most recent dialog, so its picker is found there and not in the
		// activity.
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
		picker.setHour(9);
		picker.setMinute(5);
		AppDriver.tapDialog("确定");
		// The screen writes the time with no zero padding, so 9:05 appears as "9:5".
		AppDriver.waitUntil(() -> text(activity, R.id.remind_time_tv).equals("9:5"));
	}

	/** Marks the item done on its day, again, and the same item of another day. */
	static void markDoneOnceAndOnlyOnItsDay(MainActivity activity, int user, String time, String doneText) {
		// The first tap must show the congratulation dialog and set the server item's isCompleted
		// to "1"; a second tap on the same screen only shows the already-done prompt.
		AppDriver.tap(activity, doneText);
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("恭喜您，已完成该项计划！"));
		assertEquals("1", item(user, TODAY, time).isCompleted);
		AppDriver.tapDialog("好的");
		AppDriver.tap(activity, doneText);
		assertEquals(List.of("提示", "该计划项已完成，无需重复标记", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		// Two back presses leave the item screen and then the day plan, so openItem can reach the
		// other day through the week screen.
		back(activity);
		back(activity);
		openItem(activity, OTHER_DAY, time);
		// On another day's copy of the item, the tap is refused and that item stays "0". The
		// refusal dialog is left open, so callers close it with 确定.
		AppDriver.tap(activity, doneText);
		assertEquals(List.of("提示", "只能在计划当天标记完成", "确定"), AppDriver.dialogTexts());
		assertEquals("0", item(user, OTHER_DAY, time).isCompleted);
	}

	@Test
	public void weekPlanShowsEachDaysShareAndChangesThePlan() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "每周计划");
		// Before login, the week plan tile shows the login warning with a cancel and a login
		// button.
		assertEquals(List.of(activity.getString(R.string.login_warnning), "取消", "立即登录"), AppDriver.dialogTexts());
		AppDriver.tapDialog("取消");
		int user = login(activity, "PlanTestWeek", "1");
		// Completing three items directly on the server gives today 3 of its 12 items, which the
		// week screen shows as 25%.
		for (String time : new String[] { "06:30", "07:00", "07:10" }) {
			HealthServer.planCompleteItem(Map.of("ID", String.valueOf(item(user, TODAY, time).id)));
		}

		AppDriver.tap(activity, "每周计划");
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("25%"));
		assertEquals("高血压调理计划", text(activity, R.id.plan_week_recommond_plan_tv));
		for (int d = 1; d <= 7; d++) {
			// Only today's bar carries the share; every other day's bar stays at 0.
			assertEquals(d == TODAY ? 25 : 0, ((ProgressBar) activity.findViewById(BARS[d - 1])).getProgress());
		}

		AppDriver.tap(activity, "更换方案");
		AppDriver.waitUntil(() -> !AppDriver.dialogTexts().isEmpty());
		List<String> names = new ArrayList<String>();
		// The change dialog must list the server's recommended plans in the server's order,
		// followed by the cancel entry.
		HealthServer.planGetRecommend().forEach(row -> names.add(row.get("name")));
		names.add("取消");
		assertEquals(names, AppDriver.dialogTexts());
		AppDriver.tapDialog("糖尿病控制计划");
		// The change must reach the data manager, the server's user record and the week title, and
		// drop the 25% because the new plan's items start uncompleted.
		AppDriver.waitUntil(() -> "3".equals(activity.getDataManger().getRecommendID()) && HealthServer.users.get(user).planID == 3
				&& text(activity, R.id.plan_week_recommond_plan_tv).equals("糖尿病控制计划") && !AppDriver.texts(activity).contains("25%"));
		// Every item the user owns now belongs to plan 3, so the old plan's items were replaced
		// and not kept beside the new ones.
		assertTrue(HealthServer.items.values().stream().filter(it -> it.userID == user).allMatch(it -> it.planID.equals("3")));
		assertEquals(0, ((ProgressBar) activity.findViewById(BARS[TODAY - 1])).getProgress());
	}

	@Test
	public void weekPlanKeepsEachReplyAndAPlanChangeGoesOnAfterLeaving() throws Exception {
		MainActivity activity = AppDriver.start();
		int user = login(activity, "PlanTestWeekBusy", "1");
		// One done item out of 12 is about 8.3%, which the week screen shows as 8%.
		HealthServer.planCompleteItem(Map.of("ID", String.valueOf(item(user, TODAY, "06:30").id)));
		synchronized (HealthServer.class) { // the plan list is asked for while the week is loading
			AppDriver.tap(activity, "每周计划");
			AppDriver.tap(activity, "更换方案");
		}
		Thread.sleep(500); // both replies are in before the screen handles either
		// The wait needs both the week share and the plan list, so neither reply was lost while
		// the other was handled.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("8%") && AppDriver.dialogTexts().contains("糖尿病控制计划"));
		synchronized (HealthServer.class) { // the user leaves before the change is answered
			AppDriver.tapDialog("糖尿病控制计划");
			back(activity);
		}
		// Even though the user has left the week screen, the plan change still ends with plan 3 in
		// the data manager and on the server.
		AppDriver.waitUntil(() -> {
			synchronized (HealthServer.class) {
				return "3".equals(activity.getDataManger().getRecommendID())
						&& HealthServer.items.values().stream().anyMatch(it -> it.userID == user && it.planID.equals("3"));
			}
		});
	}

	@Test
	public void dayPlanListsItemsByTimeMarksDoneOnesAndOpensEachTypesScreen() {
		MainActivity activity = AppDriver.start();
		int user = login(activity, "PlanTestDay", "1");
		// Completing 07:00 on the server gives exactly one row that must carry the done
		// background.
		HealthServer.planCompleteItem(Map.of("ID", String.valueOf(item(user, TODAY, "07:00").id)));

		AppDriver.tap(activity, "今日计划");
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("07:00"));
		assertEquals(DAYS[TODAY - 1], text(activity, R.id.title_PlanDay));
		ListView list = (ListView) activity.findViewById(R.id.lv_plan_day);
		List<String> times = new ArrayList<String>();
		// For each laid-out row, the time label and the resource its image was created from are
		// read; only the done row uses the tagged background.
		for (int i = 0; i < list.getChildCount(); i++) {
			String time = ((TextView) list.getChildAt(i).findViewById(R.id.planDay_item_time)).getText().toString();
			int image = shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.planday_item)).getDrawable()).getCreatedFromResId();
			assertEquals(time, time.equals("07:00") ? R.drawable.playday_cellitem_bg_tag : R.drawable.playday_cellitem_bg, image);
			times.add(time);
		}
		// The rows must appear sorted by time, with all twelve of plan 1's items present.
		assertEquals(List.of("06:30", "07:00", "07:10", "07:30", "08:00", "10:30", "12:00", "14:00", "15:30", "17:30", "18:30", "19:30"), times);

		// Pairs a row's time with the screen its item type should open; 07:00 and 14:00 both lead
		// to the blood sugar record screen.
		Object[][] screens = { { "06:30", plan_day_info_sport_descrip.class }, { "07:00", Plan_Day_record_blood_sugar.class },
				{ "07:10", Plan_Day_record_weight.class }, { "07:30", Plan_Day_info.class }, { "08:00", Plan_Day_record_blood_pressure.class },
				{ "14:00", Plan_Day_record_blood_sugar.class } };
		for (Object[] screen : screens) {
			AppDriver.tap(activity, (String) screen[0]);
			assertEquals(screen[1], AppDriver.shown(activity).getClass());
			back(activity);
			// Waiting for the last row, 19:30, makes sure the list has reloaded before the next
			// row is tapped.
			AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("19:30"));
		}

		// Leaves today's plan, then checks a food item of another day, which opens the generic
		// info screen; returning shows that day's own title.
		back(activity);
		openItem(activity, OTHER_DAY, "12:00");
		assertEquals(Plan_Day_info.class, AppDriver.shown(activity).getClass());
		back(activity);
		assertEquals(DAYS[OTHER_DAY - 1], text(activity, R.id.title_PlanDay));
	}

	@Test
	@Config(shadows = AccountTest.ServerDown.class, instrumentedPackages = "org.apache.http.impl.conn")
	public void dayPlanWhileTheServerIsDownShowsTheNetworkErrorAndNotAnEarlierDay() {
		// Not AppDriver.start(): this sandbox's HealthServer must not take the ports should it come first.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the activity's startup work up to three seconds to run before the test acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A user id set directly lets the day plan load without a login, which the unreachable
		// server could not complete.
		activity.getDataManger().setUserID(1);
		// the reply an earlier day's plan left in the day screens' shared field
		ReflectionHelpers.setStaticField(Plan_Day.class, "JSONResult", "{\"result\":[{\"ID\":\"1\",\"time\":\"06:30\","
				+ "\"PlanItemType\":\"8\",\"PlanItemTypeName\":\"运动\",\"planContent\":\"慢跑\",\"contentIDs\":\"1\",\"contentValues\":\"30\","
				+ "\"isRemind\":\"0\",\"remindTime\":\"06:30\",\"isCompleted\":\"0\"}]}");
		AppDriver.tap(activity, "今日计划");
		AppDriver.waitUntil(() -> !AppDriver.dialogTexts().isEmpty());
		// A failed request must end in the network error dialog alone.
		assertEquals(List.of("网络连接失败，请稍后再试", "确定"), AppDriver.dialogTexts());
		// The stale reply stored in the shared field must not be shown as today's list.
		assertFalse(AppDriver.texts(activity).contains("06:30"));
	}

	@Test
	public void foodItemShowsFoodsAndSumsKeepsItsReminderChangesMenuAndShowsAFood() throws InterruptedException {
		MainActivity activity = AppDriver.start();
		int user = login(activity, "PlanTestFood", "1");
		HealthServer.Item meal = item(user, TODAY, "12:00");
		openItem(activity, TODAY, "12:00");
		// The expected menu comes from the server's own detail for this meal.
		Map<String, String> detail = HealthServer.planGetPlanDetailFood(Map.of("id", String.valueOf(meal.id))).get(0);
		// The three fields are comma-separated lists aligned by index, so entry i of each
		// describes the same food.
		String[] names = detail.get("foodNames").split(","), energy = detail.get("energy").split(","), weight = detail.get("weight").split(",");
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains(names[0]));
		List<String> texts = AppDriver.texts(activity);
		// From the third text on, the screen shows each food as a name followed by its "energy 卡 |
		// weight 克" line, so food i sits at 2 + 2i and 3 + 2i.
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], texts.get(2 + 2 * i));
			assertEquals(energy[i] + " 卡  |  " + weight[i] + " 克", texts.get(3 + 2 * i));
		}
		// The sums are shown with two decimals, for example "12.5" shows as "12.50"; setScale(2)
		// with no rounding mode throws if the server's value has more than two decimals.
		assertEquals(new BigDecimal(detail.get("sum_carbohydrate")).setScale(2).toString(), text(activity, R.id.food_carbohydrate_value));
		assertEquals(new BigDecimal(detail.get("sum_protein")).setScale(2).toString(), text(activity, R.id.food_protein_value));
		// With no reminder set, the reminder time shows the item's own time.
		assertEquals("12:00", text(activity, R.id.remind_time_tv));

		AppDriver.tap(activity, "午餐提醒");
		settle();
		// meal is the server's live record, so its fields show what the app's requests changed.
		assertEquals("1", meal.isRemind);
		setRemindTime(activity);
		assertEquals("9:5", meal.remindTime);
		back(activity);
		// Reopening the meal from the list must read back the stored time and the ticked box, not
		// the defaults.
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("12:00"));
		AppDriver.tap(activity, "12:00");
		AppDriver.waitUntil(() -> text(activity, R.id.remind_time_tv).equals("9:5"));
		assertTrue(((CheckBox) activity.findViewById(R.id.remind_time_cb)).isChecked());

		AppDriver.tap(activity, "换一换");
		AppDriver.waitUntil(() -> !AppDriver.texts(activity).contains(names[0]));
		// The server's new menu for the meal is read after the change and compared with the first
		// three food names shown.
		String[] changed = HealthServer.planGetPlanDetailFood(Map.of("id", String.valueOf(meal.id))).get(0).get("foodNames").split(",");
		assertEquals(List.of(changed[0], changed[1], changed[2]), List.of(AppDriver.texts(activity).get(2), AppDriver.texts(activity).get(4), AppDriver.texts(activity).get(6)));

		AppDriver.tap(activity, changed[1]);
		assertEquals(Plan_day_info_food_descrip.class, AppDriver.shown(activity).getClass());
		// The meal's contentIDs are now those of the new menu, so index 1 matches the food tapped
		// at changed[1].
		Map<String, String> food = HealthServer.foodsGetFoodInfo(Map.of("ID", meal.contentIDs[1])).get(0);
		AppDriver.waitUntil(() -> text(activity, R.id.food_name).equals(changed[1]));
		// The detail screen shows energy per 100 grams, then carbohydrate, fat, cellulose, protein
		// and the description, each as the server gives it.
		assertEquals(List.of(food.get("energy") + "千卡/100克", food.get("carbohydrate"), food.get("fat"), food.get("cellulose"), food.get("protein"),
				food.get("description")), List.of(text(activity, R.id.food_energy), text(activity, R.id.food_carbohydrate_value),
						text(activity, R.id.food_fat_value), text(activity, R.id.food_cellulose_value), text(activity, R.id.food_protein),
						text(activity, R.id.food_instruct)));

		back(activity); // the meal comes back with its foods, its ticked reminder and no dialog
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains(changed[0]));
		// Settling and checking again makes sure no late reply changes the menu, clears the tick
		// or opens a dialog.
		settle();
		assertTrue(AppDriver.texts(activity).contains(changed[0]));
		assertTrue(((CheckBox) activity.findViewById(R.id.remind_time_cb)).isChecked());
		assertEquals(List.of(), AppDriver.dialogTexts());

		synchronized (HealthServer.class) { // back before the food's reply
			AppDriver.tap(activity, changed[0]);
			back(activity);
		}
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains(changed[0]));
		synchronized (HealthServer.class) { // a reminder toggle and a menu change in flight at once
			AppDriver.tap(activity, "午餐提醒");
			AppDriver.tap(activity, "换一换");
		}
		Thread.sleep(500); // both have answered before either reply is handled
		// The second toggle turns the reminder off on the server, and the second menu change
		// replaces changed[0].
		AppDriver.waitUntil(() -> "0".equals(meal.isRemind) && !AppDriver.texts(activity).contains(changed[0]));
		settle();
		assertEquals(List.of(), AppDriver.dialogTexts());
	}

	@Test
	public void foodItemIsMarkedDoneOnceAndOnlyOnItsDay() {
		MainActivity activity = AppDriver.start();
		// Plan 2's 07:30 item is a food item that has the 标记完成 button.
		int user = login(activity, "PlanTestFoodDone", "2");
		openItem(activity, TODAY, "07:30");
		// The fat value fills in only once the food detail has arrived, so the done button is not
		// tapped too early.
		AppDriver.waitUntil(() -> !text(activity, R.id.food_fat_value).isEmpty());
		markDoneOnceAndOnlyOnItsDay(activity, user, "07:30", "标记完成");
		// Closes the "only on its day" dialog that the shared check leaves open.
		AppDriver.tapDialog("确定");
		back(activity);
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("07:30"));
		HealthServer.planCreateUserPlan(Map.of("userID", String.valueOf(user), "recommendID", "2")); // the plan is made anew elsewhere
		AppDriver.tap(activity, "07:30"); // the server has no detail for the shown item any more
		settle();
		// With no detail for the old item, the screen stays open and shows no error dialog.
		assertEquals(Plan_Day_info.class, AppDriver.shown(activity).getClass());
		assertEquals(List.of(), AppDriver.dialogTexts());
	}

	@Test
	public void sportItemShowsTheExerciseKeepsItsReminderAndIsMarkedDoneOnceOnItsDay() {
		MainActivity activity = AppDriver.start();
		int user = login(activity, "PlanTestSport", "1");
		HealthServer.Item sport = item(user, TODAY, "06:30");
		// The expected exercise is the server's entry for the item's first content id.
		Map<String, String> exercise = HealthServer.exerciseGetInfo(Map.of("ID", sport.contentIDs[0])).get(0);
		openItem(activity, TODAY, "06:30");
		AppDriver.waitUntil(() -> text(activity, R.id.sport_name).equals(exercise.get("name")));
		// The sport screen appends 千卡 to the energy and 分钟 to the time; the level and description
		// are shown as given.
		assertEquals(List.of(exercise.get("energy") + "千卡", exercise.get("level"), exercise.get("time") + "分钟", exercise.get("description")),
				List.of(text(activity, R.id.sport_energy), text(activity, R.id.sport_level_tv), text(activity, R.id.sport_time), text(activity, R.id.sport_instruct)));
		// A new sport item starts with the reminder unticked and its time set to the item's time.
		assertFalse(((CheckBox) activity.findViewById(R.id.remind_time_cb)).isChecked());
		assertEquals("06:30", text(activity, R.id.remind_time_tv));

		AppDriver.tap(activity, "提醒");
		settle();
		// Ticking 提醒 must turn the reminder on in the server's record for this item.
		assertEquals("1", sport.isRemind);
		setRemindTime(activity);
		assertEquals("9:5", sport.remindTime);
		back(activity);
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("06:30"));
		AppDriver.tap(activity, "06:30");
		AppDriver.waitUntil(() -> text(activity, R.id.sport_name).equals(exercise.get("name")));
		// Reopening the item must show the saved reminder, both ticked and at 9:5.
		assertTrue(((CheckBox) activity.findViewById(R.id.remind_time_cb)).isChecked());
		assertEquals("9:5", text(activity, R.id.remind_time_tv));

		markDoneOnceAndOnlyOnItsDay(activity, user, "06:30", "标记完成");
		AppDriver.tapDialog("确定");
		back(activity);
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("06:30"));
		synchronized (HealthServer.class) { // back before the exercise's reply
			AppDriver.tap(activity, "06:30");
			back(activity);
		}
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("06:30"));
		// After the early back, the late exercise reply must not open any dialog on the day plan.
		settle();
		assertEquals(List.of(), AppDriver.dialogTexts());
	}
}
