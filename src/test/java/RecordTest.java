/*
 * Checks the weight, blood pressure and blood sugar record screens opened from today's plan, and
 * the health report charts, against readings held by the in-process HealthServer. A helper
 * registers a user with plan 1 and returns them to home; the record tests then submit values,
 * check dialogs and input limits, and find each item's done mark by climbing from its text to its
 * list row. The report test seeds readings on the server, then reads back the circles each
 * GridChart draws on a recording canvas, by colour, and compares their y positions with values
 * computed from the chart's own grid spacing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbetor.HealthReport;
import com.selbetor.MainActivity;
import com.selbetor.Plan_Day;
import com.selbetor.R;
import com.selbetor.widget.GridChart;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Weight, blood-pressure and blood-sugar records from today's plan, and the health report. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	/** A new user with plan 1 (made on the server as Questionnaire_page4 does), back on home. */
	private static MainActivity newUserWithPlan(String account) {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, account);
		String userID = String.valueOf(activity.getUserInfo().getUserId());
		HealthServer.userUpdateMyPlan(Map.of("userID", userID, "planID", "1"));
		HealthServer.planCreateUserPlan(Map.of("userID", userID, "recommendID", "1"));
		// The plan is created with direct server calls rather than through the app, so the app's
		// plan id is set here as well.
		activity.getDataManger().setRecommendID("1");
		AppDriver.openMenu(activity, "首页");
		return activity;
	}

	/** Waits until the day plan shows its list. */
	private static void waitForDayPlan(MainActivity activity) {
		// Both the screen type and the first row are awaited, because the list fills in after the
		// screen opens.
		AppDriver.waitUntil(() -> AppDriver.shown(activity) instanceof Plan_Day && AppDriver.find(activity.getWindow().getDecorView(), "06:30") != null);
	}

	/** Whether the day plan's row with this text carries the done mark. */
	private static boolean markedDone(MainActivity activity, String text) {
		// Expects the text to be on screen; the climb stops at the view whose parent is the
		// ListView, which is that text's row.
		View row = AppDriver.find(activity.getWindow().getDecorView(), text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ImageView mark = row.findViewById(R.id.planday_item);
		return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.playday_cellitem_bg_tag;
	}

	private static String value(MainActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void validRecordsShowSuccessAndMarkTheirItemsDone() {
		MainActivity activity = newUserWithPlan("RecordTest_ok");
		AppDriver.tap(activity, "今日计划");
		// Each entry holds the item's row text, a label its record screen must show, the first
		// value and the second value, or null when the screen takes a single value.
		String[][] records = { { "晨起排空后称体重", "体重", "62.5", null }, { "早餐后安静休息5分钟测量血压", "收缩压（高压）", "130", "85" },
				{ "起床后测量空腹血糖", "血糖值", "6.2", null } };
		for (String[] record : records) {
			waitForDayPlan(activity);
			AppDriver.tap(activity, record[0]);
			assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).contains(record[1]));
			AppDriver.type(activity, R.id.plan_day_record_row1_value_et, record[2]);
			// Only the blood pressure screen has a second field.
			if (record[3] != null) {
				AppDriver.type(activity, R.id.plan_day_record_row2_value_et, record[3]);
			}
			AppDriver.tap(activity, "提交");
			AppDriver.waitUntil(() -> AppDriver.dialogTexts().equals(Arrays.asList("记录成功！", "好的")));
			AppDriver.tapDialog("好的");
			waitForDayPlan(activity);
			assertTrue(record[0], markedDone(activity, record[0]));
		}
		// The untouched 06:30 item stays without the done mark.
		assertTrue(!markedDone(activity, "06:30"));
		int userID = activity.getUserInfo().getUserId();
		List<String> stored = new ArrayList<String>();
		for (HealthServer.Reading r : HealthServer.readings) {
			if (r.userID() == userID) {
				// Each reading is written as kind, a, b and date, so an empty b leaves two spaces.
				stored.add(r.kind() + " " + r.a() + " " + r.b() + " " + r.date());
			}
		}
		LocalDate today = LocalDate.now();
		// The server stores blood pressure as a = 85 and b = 130, the lower value first, and the
		// fasting sugar as BG1.
		assertEquals(Arrays.asList("W 62.5  " + today, "BP 85 130 " + today, "BG1 6.2  " + today), stored);
	}

	@Test
	public void emptyAndTooLargeValuesShowTheirDialogs() {
		MainActivity activity = newUserWithPlan("RecordTest_bad");
		AppDriver.tap(activity, "今日计划");
		// item, the field to fill, a value past the limit, what stays of it, its dialog
		Object[][] cases = { { "晨起排空后称体重", R.id.plan_day_record_row1_value_et, "201", "20", "请输入0～200之间的数值" },
				{ "早餐后安静休息5分钟测量血压", R.id.plan_day_record_row2_value_et, "2005", "200", "请输入0～200之间的数值" },
				{ "起床后测量空腹血糖", R.id.plan_day_record_row1_value_et, "25", "2", "请输入0～20之间的血糖值" } };
		for (Object[] c : cases) {
			waitForDayPlan(activity);
			AppDriver.tap(activity, (String) c[0]);
			AppDriver.tap(activity, "提交");
			// Submitting empty fields gives the same prompt on each record screen.
			assertEquals(Arrays.asList("请输入测量数值", "确定"), AppDriver.dialogTexts());
			AppDriver.tapDialog("确定");
			AppDriver.type(activity, (Integer) c[1], (String) c[2]);
			// Going past the limit shows the dialog and drops the last character typed: "201"
			// keeps "20", "2005" keeps "200", and "25" keeps "2".
			assertEquals(Arrays.asList(c[4], "确定"), AppDriver.dialogTexts());
			assertEquals(c[3], value(activity, (Integer) c[1]));
			AppDriver.tapDialog("确定");
			AppDriver.type(activity, (Integer) c[1], "."); // a decimal point typed first is no number yet
			assertEquals(Arrays.asList(c[4], "确定"), AppDriver.dialogTexts());
			assertEquals("", value(activity, (Integer) c[1]));
			AppDriver.tapDialog("确定");
			// The screen's own back button returns to the day plan for the next case.
			activity.findViewById(R.id.plan_day_record_back).performClick();
		}
		waitForDayPlan(activity);
		assertTrue(!markedDone(activity, "晨起排空后称体重"));
	}

	@Test
	public void aRecordLeftBeforeItsReplyIsKeptAndOneSubmittedTwiceShowsSuccess() throws Exception {
		MainActivity activity = newUserWithPlan("RecordTest_busy");
		AppDriver.tap(activity, "今日计划");
		waitForDayPlan(activity);
		AppDriver.tap(activity, "晨起排空后称体重");
		AppDriver.type(activity, R.id.plan_day_record_row1_value_et, "62.5");
		synchronized (HealthServer.class) { // the user goes back before the reply
			AppDriver.tap(activity, "提交");
			AppDriver.click(activity, R.id.plan_day_record_back);
		}
		Thread.sleep(500); // its reply and the day plan's are in before the screens handle either
		waitForDayPlan(activity);
		// The record sent before leaving is still stored, and its item is marked done without any
		// dialog appearing.
		assertTrue(markedDone(activity, "晨起排空后称体重"));
		assertEquals(Arrays.asList(), AppDriver.dialogTexts());

		AppDriver.tap(activity, "早餐后安静休息5分钟测量血压");
		AppDriver.type(activity, R.id.plan_day_record_row1_value_et, "130");
		AppDriver.type(activity, R.id.plan_day_record_row2_value_et, "85");
		synchronized (HealthServer.class) {
			AppDriver.tap(activity, "提交");
			// Two submits while the server is held still end in exactly one success dialog.
			AppDriver.tap(activity, "提交");
		}
		Thread.sleep(500);
		AppDriver.waitUntil(() -> !AppDriver.dialogTexts().isEmpty());
		assertEquals(Arrays.asList("记录成功！", "好的"), AppDriver.dialogTexts());
	}

	/** The y of a value on a chart of this full scale, counted from the top line as the chart's grid is drawn. */
	private static float y(GridChart chart, double value, int scale) {
		// The chart splits its full scale into 20 grid spacings, so a value v on scale s lies 20 -
		// 20v/s spacings below the top line, plus the top margin and 1. For example, 130 on a 200
		// scale is 7 spacings down, and 0 is 20 spacings down, on the bottom line.
		return (float) (chart.default_margin_top + 1 + chart.latitudeSpacing * (20 - value * 20 / scale));
	}

	/** The y of each dot the chart draws in this colour, Monday first. */
	private static List<Float> dots(GridChart chart, int color) {
		// Bitmap.createBitmap rejects zero sizes, so a chart not yet laid out is drawn onto a 1x1
		// bitmap.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		// Robolectric's legacy canvas shadow records each drawCircle call with its paint, so the
		// chart's dots can be read back in the order they were drawn.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<Float> out = new ArrayList<Float>();
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			if (drawn.getDrawnCircle(i).paint.getColor() == color) {
				out.add(drawn.getDrawnCircle(i).centerY);
			}
		}
		return out;
	}

	private static void assertDots(GridChart chart, int color, int scale, double... week) {
		List<Float> dots = dots(chart, color);
		// Every day of the week gets a dot, including days with no reading.
		assertEquals(7, dots.size());
		for (int day = 0; day < 7; day++) {
			assertEquals("day " + day, y(chart, week[day], scale), dots.get(day), 0.01f);
		}
	}

	@Test
	public void healthReportDrawsThisWeeksReadingsWithTodaysInItsSlot() {
		MainActivity activity = newUserWithPlan("RecordTest_report");
		int userID = activity.getUserInfo().getUserId();
		String id = String.valueOf(userID);
		LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
		// t is today's index, from 0 for Monday; other is Monday, or Tuesday when today is Monday,
		// so the two never clash.
		int t = today.getDayOfWeek().getValue() - 1, other = t == 0 ? 1 : 0;
		// earlier readings: one this week on another day, one last week
		for (LocalDate day : new LocalDate[] { monday.plusDays(other), monday.minusDays(7 - other) }) {
			String weight = day.isBefore(monday) ? "99" : "70";
			HealthServer.readings.add(new HealthServer.Reading(userID, day, "W", weight, ""));
			HealthServer.readings.add(new HealthServer.Reading(userID, day, "BP", "75", "120"));
			HealthServer.readings.add(new HealthServer.Reading(userID, day, "BG1", "5.5", ""));
			HealthServer.readings.add(new HealthServer.Reading(userID, day, "BG0", "7", ""));
		}
		// today's readings, recorded as the record screens send them
		HealthServer.answer("monitor_recordingweight", Map.of("userID", id, "weight", "62.5", "planItemID", "0"));
		HealthServer.answer("monitor_recordingbp", Map.of("userID", id, "min", "82.5", "max", "135", "planItemID", "0"));
		// The sugar sent with isGLUAC "1" is expected on the before-meal chart, and the one sent
		// with "0" on the after-meal chart.
		HealthServer.answer("monitor_recordingbg", Map.of("userID", id, "theValue", "6.25", "isGLUAC", "1", "planItemID", "0"));
		HealthServer.answer("monitor_recordingbg", Map.of("userID", id, "theValue", "9.5", "isGLUAC", "0", "planItemID", "0"));

		AppDriver.tap(activity, "健康报告");
		assertTrue(AppDriver.shown(activity) instanceof HealthReport);
		// The pressure chart draws max in red and min in blue; the other charts only use red.
		int red = activity.getResources().getColor(R.color.red), blue = activity.getResources().getColor(R.color.color_blue_health_chart);
		GridChart pressure = activity.findViewById(R.id.health_report_press_chart), before = activity.findViewById(R.id.health_report_sugar_before_chart),
				after = activity.findViewById(R.id.health_report_sugar_after_chart), weight = activity.findViewById(R.id.health_report_weight_chart);
		// The wait counts seven dots per series, so all four replies have been drawn before
		// positions are compared.
		AppDriver.waitUntil(() -> dots(pressure, blue).size() == 7 && dots(before, red).size() == 7 && dots(after, red).size() == 7 && dots(weight, red).size() == 7);
		assertDots(pressure, red, 200, week(t, 135, other, 120));
		assertDots(pressure, blue, 200, week(t, 82.5, other, 75));
		assertDots(before, red, 20, week(t, 6.25, other, 5.5));
		assertDots(after, red, 20, week(t, 9.5, other, 7));
		assertDots(weight, red, 200, week(t, 62.5, other, 70));
	}

	private static double[] week(int today, double value, int other, double otherValue) {
		// Days with no reading stay 0 and are expected on the chart's bottom line.
		double[] week = new double[7];
		week[today] = value;
		week[other] = otherValue;
		return week;
	}

	@Test
	@Config(shadows = AccountTest.ServerDown.class, instrumentedPackages = "org.apache.http.impl.conn")
	public void healthReportWithTheServerDownShowsEmptyCharts() {
		// Not AppDriver.start(): this sandbox's HealthServer must not take the ports (see AccountTest).
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.getDataManger().setUserID(1);
		AppDriver.tap(activity, "健康报告");
		// Gives the failing request three seconds of wall-clock time to end.
		long end = System.currentTimeMillis() + 3000;
		AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
		assertTrue(AppDriver.shown(activity) instanceof HealthReport);
		// With no data, the pressure chart draws no red dots at all.
		assertEquals(0, dots(activity.findViewById(R.id.health_report_press_chart), activity.getResources().getColor(R.color.red)).size());
	}
}
