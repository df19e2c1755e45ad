/*
 * Takes a newly registered user through the four questionnaire pages under Robolectric and checks
 * each page's dialogs, the answer options, the score and plan shown on page four, and the plan the
 * server records. Page one checks both the empty-field prompt and the BMI verdict, page two the
 * illness summary, and page three that an answer picked again after its row is recycled still
 * counts. The test ends on the home screen with its tiles in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.selbetor.Home;
import com.selbetor.MainActivity;
import com.selbetor.Questionnaire_page1;
import com.selbetor.Questionnaire_page2;
import com.selbetor.Questionnaire_page3;
import com.selbetor.Questionnaire_page4;
import com.selbetor.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 900dp height keeps page 3's list rows laid out so their texts can be found and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class QuestionnaireTest {

	@Test
	public void newUserAnswersFourPagesAndGetsTheRecommendedPlan() {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, "QuestionnaireTest1");

		// page 1: an empty field asks for both values, then height and weight give the BMI verdict
		AppDriver.type(activity, R.id.questionnaire_page1_height_et, "170");
		AppDriver.tap(activity, "下一步");
		// With only a height entered, the page asks for both values and stays on page 1.
		assertEquals(List.of("请输入您的身高和体重", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		assertTrue(AppDriver.shown(activity) instanceof Questionnaire_page1);
		AppDriver.type(activity, R.id.questionnaire_page1_weight_person_et, "80");
		AppDriver.tap(activity, "下一步");
		// 170 cm and 80 kg give a BMI of about 27.7, whose verdict string is the first text of the
		// dialog.
		assertEquals(activity.getString(R.string.questionnaire_page1_BMI_32), AppDriver.dialogTexts().get(0));
		AppDriver.tapDialog("确定");

		// page 2: yes to hypertension, no to the rest
		assertTrue(AppDriver.shown(activity) instanceof Questionnaire_page2);
		AppDriver.tap(activity, "是");
		AppDriver.tap(activity, "下一步");
		// The summary starts with the illness answered yes, followed by 、, so the check only
		// matches that prefix.
		assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().get(0).contains("您患有：高血压、"));
		AppDriver.tapDialog("确定");

		// page 3: question 2 shows its own options; two answers with their notes, and a food of question 5
		// ticked again after its row scrolled out and back in (counted once)
		assertTrue(AppDriver.shown(activity) instanceof Questionnaire_page3);
		List<String> page3 = AppDriver.texts(activity);
		// The four options must follow question 2's heading directly, rather than another
		// question's options.
		assertEquals(List.of("吃得很少", "五六分饱", "七八分饱", "经常吃得过饱"), page3.subList(page3.indexOf("2. 您每餐吃饭的量？") + 1, page3.indexOf("2. 您每餐吃饭的量？") + 5));
		AppDriver.tap(activity, "不定时，常常不吃早餐");
		AppDriver.tap(activity, "七八分饱");
		ListView list = activity.findViewById(R.id.questionnair_page3_list);
		scrollTo(list, 4);
		AppDriver.tap(activity, "新鲜蔬菜");
		scrollTo(list, 0);
		scrollTo(list, 4);
		AppDriver.tap(activity, "新鲜蔬菜");
		AppDriver.tap(activity, "提交");
		AppDriver.tapDialog("查看结果");

		// page 4: score 50 (BMI 27.7) + 350 (one illness) + 45 (answers), plan 1 (hypertension) made on the server and kept
		assertTrue(AppDriver.shown(activity) instanceof Questionnaire_page4);
		// Page 4 creates the plan on the server, so the wait covers both the local plan id and the
		// server's user record.
		AppDriver.waitUntil(() -> "1".equals(activity.getDataManger().getRecommendID()) && HealthServer.users.values().stream()
				.anyMatch(u -> u.loginName.equals("QuestionnaireTest1") && u.planID == 1));
		int userID = activity.getDataManger().getUserID();
		// The plan's items must also exist on the server for this user.
		assertTrue(HealthServer.items.values().stream().anyMatch(it -> it.userID == userID && it.planID.equals("1")));
		List<String> page4 = AppDriver.texts(activity);
		// The first three texts are the score, the plan name and the result text.
		assertEquals(List.of("445", "高血压调理计划", activity.getString(R.string.questionaire_page4_result1)), page4.subList(0, 3));
		// The notes for the two answers chosen on page 3 appear, together with other plans' names.
		assertTrue(page4.toString(), page4.containsAll(List.of(activity.getString(R.string.questionaire_page3_item1_ex),
				activity.getString(R.string.questionaire_page3_item2_ex3), "健康维持计划", "科学减重计划")));
		AppDriver.tap(activity, "完成");
		assertTrue(AppDriver.shown(activity) instanceof Home);
		// The home screen shows exactly these six tiles in this order.
		assertEquals(List.of("每周计划", "健康咨询", "今日计划", "健康资讯", "健康报告", "消息"), AppDriver.texts(activity));
	}

	private static void scrollTo(ListView list, int row) {
		// Selecting a row scrolls it into view, and the one-second idle lets the list lay out and
		// recycle rows before the next tap.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
