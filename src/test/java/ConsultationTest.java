/*
 * Robolectric tests drive MainActivity through AppDriver taps and typing, then check both the
 * texts on screen and the records HealthServer keeps. Helpers build up the common paths:
 * startLoggedIn registers and logs in a fresh account, ask fills and submits the question form,
 * confirmAsked expects the success dialog and then Home, and questionsOf reads back stored
 * questions by login name. Each test uses its own account name, so questionsOf sees only that
 * test's questions. Several tests make their taps while holding the HealthServer class monitor, so
 * that requests are sent before any server code that locks that class can answer them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbetor.ConsultationQestion;
import com.selbetor.Dr_Info;
import com.selbetor.Home;
import com.selbetor.Login;
import com.selbetor.MainActivity;
import com.selbetor.Question_List;
import com.selbetor.Question_reply;
import com.selbetor.Question_reply_add;
import com.selbetor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Consultation: the choice screen, free question, doctors and a question to one, the question list and replies. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

	/**
	 * The not-yet-open dialog as AppDriver.dialogTexts gives it: the message, then its only
	 * button. Comparing the whole list means no other text may appear in that dialog.
	 */
	private static final List<String> NOT_YET = Arrays.asList("功能暂时没有开通！", "知道了");

	/** Logs a new user in and goes home through the side menu. */
	private static MainActivity startLoggedIn(String account) {
		MainActivity activity = AppDriver.start();
		// loginNewUser ends on questionnaire page 1, because a new user has no plan. The side
		// menu's 首页 item then brings the user home, where 健康咨询 is tapped next.
		AppDriver.loginNewUser(activity, account);
		AppDriver.openMenu(activity, "首页");
		return activity;
	}

	/** On the question form: picks the department from the dialog list, describes and submits. */
	private static void ask(MainActivity activity, String depart, String text) {
		// select_depart_view opens a dialog that lists the departments. tapDialog picks the entry
		// whose text is exactly depart, so the name must match one of those entries.
		AppDriver.click(activity, R.id.select_depart_view);
		AppDriver.tapDialog(depart);
		AppDriver.type(activity, R.id.cons_des1, text);
		// The submit button shows no text, so it is clicked by id rather than found by text.
		AppDriver.click(activity, R.id.submit_bt);
	}

	/** Waits for the success dialog of a submitted question, confirms it and checks that home is shown. */
	private static void confirmAsked(MainActivity activity) {
		// The success dialog appears only after the request answers on another thread, so the test
		// waits for it instead of reading it at once. After 确定, the content frame must hold Home.
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("提交成功，请等待医生回复"));
		AppDriver.tapDialog("确定");
		assertTrue(AppDriver.shown(activity) instanceof Home);
	}

	/** The questions stored on the server for this account. */
	private static List<HealthServer.Question> questionsOf(String account) {
		List<HealthServer.Question> out = new ArrayList<HealthServer.Question>();
		// Every stored question is scanned and kept only when its userID maps to a user with this
		// login name. The result is in the map's iteration order, and it is empty when the account
		// has asked nothing.
		for (HealthServer.Question q : HealthServer.questions.values()) {
			if (HealthServer.users.get(q.userID).loginName.equals(account)) {
				out.add(q);
			}
		}
		return out;
	}

	/** Taps twice before the server answers and waits for the two dialogs of the answers. */
	private static void twice(Runnable tap) {
		// getShownDialogs holds every dialog shown so far in the test, not only the showing ones.
		// The wait is therefore on growth: with 4 dialogs before, it ends when there are 6, one
		// for each answer.
		int before = ShadowDialog.getShownDialogs().size();
		// Both taps run while this thread holds the HealthServer class monitor. Any server code
		// that locks that class waits until both requests have been sent.
		synchronized (HealthServer.class) {
			tap.run();
			tap.run();
		}
		AppDriver.waitUntil(() -> ShadowDialog.getShownDialogs().size() == before + 2);
	}

	@Test
	public void choiceShowsThreeButtonsAndTheThirdIsNotYetOpen() {
		// No login is needed here, because the telephone option gives the not-yet dialog before
		// any request is made.
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "健康咨询");
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("图文咨询", "找医生", "电话咨询")));
		AppDriver.tap(activity, "电话咨询");
		assertEquals(NOT_YET, AppDriver.dialogTexts());
		AppDriver.tapDialog("知道了");
		// Once 知道了 is tapped, the latest dialog is no longer showing, so dialogTexts returns an
		// empty list.
		assertTrue(AppDriver.dialogTexts().isEmpty());
	}

	@Test
	public void freeQuestionWithADepartmentIsStoredForTheUser() {
		MainActivity activity = startLoggedIn("ConsultationTest_free");
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "图文咨询");
		// A fresh form shows the free label and the department placeholder until a department is
		// chosen.
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("免费咨询", "点击选择科室")));
		AppDriver.type(activity, R.id.cons_des1, "头晕乏力");
		// Submitting with no department chosen gets a dialog right away. The check that nothing
		// was stored confirms that this case is refused before any question reaches the server.
		AppDriver.click(activity, R.id.submit_bt);
		assertEquals(Arrays.asList("请先选择科室", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		assertTrue(questionsOf("ConsultationTest_free").isEmpty());
		// With a department but an empty description, the failure dialog is awaited because it is
		// not shown at once.
		ask(activity, "内分泌科", "");
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("提交失败，请稍后重试"));
		AppDriver.tapDialog("确定");

		ask(activity, "内分泌科", "头晕乏力");
		// After a pick, the chosen department's name is shown on the form instead of the
		// placeholder.
		assertTrue(AppDriver.texts(activity).contains("内分泌科"));
		confirmAsked(activity);
		HealthServer.Question q = questionsOf("ConsultationTest_free").get(0);
		// The stored fields are compared as one list, doctor id then department id then
		// description, so a single assertion reports all three.
		assertEquals(Arrays.asList("0", "2", "头晕乏力"), Arrays.asList(q.drID, q.departmentID, q.description));
	}

	@Test
	public void freeQuestionLoggedOutAsksToLogIn() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "图文咨询");
		// The count is taken before asking, so the later check proves that a logged-out submit
		// adds nothing.
		int stored = HealthServer.questions.size();
		ask(activity, "内科", "咳嗽");
		// A logged-out user who submits gets the login prompt with two buttons, and 立即登录 switches
		// the content frame to Login.
		assertEquals(Arrays.asList("您还没有登录，请先登录", "取消", "立即登录"), AppDriver.dialogTexts());
		AppDriver.tapDialog("立即登录");
		assertTrue(AppDriver.shown(activity) instanceof Login);
		assertEquals(stored, HealthServer.questions.size());
	}

	@Test
	public void doctorListDoctorPageAndAQuestionToTheDoctor() {
		MainActivity activity = startLoggedIn("ConsultationTest_dr");
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "找医生");
		ListView doctors = (ListView) activity.findViewById(R.id.lv_dr_list);
		// The list fills only when the doctor request answers. Its four child views are the rows
		// the test then reads.
		AppDriver.waitUntil(() -> doctors.getChildCount() == 4);
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("张明华", "主任医师", "李婉清", "副主任医师",
				"擅长糖尿病、甲状腺疾病的诊治，注重患者的饮食与运动指导。")));
		// The second row's photo is awaited until its drawable is the one made from
		// R.drawable.nophoto, since it may be set after the list first appears.
		ImageView photo = (ImageView) doctors.getChildAt(1).findViewById(R.id.dr_icons);
		AppDriver.waitUntil(() -> photo.getDrawable() != null
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.nophoto);

		AppDriver.tap(activity, "李婉清");
		assertTrue(AppDriver.shown(activity) instanceof Dr_Info);
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("医生介绍", "李婉清", "副主任医师", "市中心医院",
				"擅长糖尿病、甲状腺疾病的诊治，注重患者的饮食与运动指导。")));
		// Both the telephone button and imageView5 on the doctor page give the same not-yet
		// dialog. Each dialog is dismissed before the next click.
		AppDriver.click(activity, R.id.online_tel_bt);
		assertEquals(NOT_YET, AppDriver.dialogTexts());
		AppDriver.tapDialog("知道了");
		AppDriver.click(activity, R.id.imageView5);
		assertEquals(NOT_YET, AppDriver.dialogTexts());
		AppDriver.tapDialog("知道了");

		// Asking from the doctor page opens the same question form, headed with the doctor's title
		// and name.
		AppDriver.click(activity, R.id.online_ask_button);
		assertTrue(AppDriver.shown(activity) instanceof ConsultationQestion);
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("在线咨询", "副主任医师--李婉清   为您服务")));
		ask(activity, "内分泌科", "血糖偏高怎么办");
		confirmAsked(activity);
		HealthServer.Question q = questionsOf("ConsultationTest_dr").get(0);
		// Unlike the free question, this one is stored with the doctor id "2". The department and
		// description are stored as before.
		assertEquals(Arrays.asList("2", "2", "血糖偏高怎么办"), Arrays.asList(q.drID, q.departmentID, q.description));
	}

	@Test
	public void aScreenRecreatedByTheSystemStartsAgainAtHome() {
		HealthServer.start();
		// The ActivityController is kept, instead of calling AppDriver.start, because recreate is
		// needed later. That is why the server start and the three-second idle are repeated here
		// by hand.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity activity = controller.get();
		AppDriver.loginNewUser(activity, "ConsultationTest_recreate");
		AppDriver.openMenu(activity, "首页");
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "找医生");
		AppDriver.waitFor(activity, "李婉清");
		AppDriver.tap(activity, "李婉清");
		assertTrue(AppDriver.shown(activity) instanceof Dr_Info);
		// recreate destroys the activity and builds a new one, as the system does on a
		// configuration change. controller.get() then returns the new instance, whose content
		// frame must hold Home, not Dr_Info.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(AppDriver.shown(controller.get()) instanceof Home);
	}

	@Test
	public void questionListRepliesAndAddingAReply() {
		MainActivity activity = startLoggedIn("ConsultationTest_q");
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "图文咨询");
		ask(activity, "营养科", "减肥怎么吃");
		confirmAsked(activity);
		// The stored question is read back for its server-made time and id, which later screens
		// and the reply record must match.
		HealthServer.Question q = questionsOf("ConsultationTest_q").get(0);

		AppDriver.openMenu(activity, "咨询记录");
		assertTrue(AppDriver.shown(activity) instanceof Question_List);
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("减肥怎么吃"));
		// A list row shows the department, 免费, the server's time string and 未解决. Once the list is
		// loaded, the progress view must be GONE.
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("营养科", "免费", q.time, "未解决")));
		assertEquals(View.GONE, activity.findViewById(R.id.question_progress).getVisibility());

		AppDriver.tap(activity, "减肥怎么吃");
		assertTrue(AppDriver.shown(activity) instanceof Question_reply);
		// The reply screen is read only after its list has at least one row, since the rows arrive
		// after a request.
		AppDriver.waitUntil(() -> ((ListView) activity.findViewById(R.id.questionreplylist)).getChildCount() > 0);
		assertTrue(AppDriver.texts(activity).containsAll(Arrays.asList("咨询回复", "营养科", q.time, "添加回复")));

		AppDriver.tap(activity, "添加回复");
		assertTrue(AppDriver.shown(activity) instanceof Question_reply_add);
		// Submitting an empty reply gives a dialog at once. The size taken here is the index the
		// next stored reply will get.
		int stored = HealthServer.replies.size();
		AppDriver.tap(activity, "提交");
		assertEquals(Arrays.asList("回复内容不能为空", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		AppDriver.type(activity, R.id.question_reply_add_edit, "谢谢医生");
		AppDriver.tap(activity, "提交");
		AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("提交成功"));
		AppDriver.tapDialog("确定");
		assertTrue(AppDriver.shown(activity) instanceof Question_reply);
		AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("谢谢医生"));
		// replies is read by position, so the new reply is the one at the old size: with 3 replies
		// before, it is at index 3. Its owner must be the question's user, and its isDr field must
		// be "0".
		HealthServer.Reply r = HealthServer.replies.get(stored);
		assertEquals(Arrays.asList(q.id, String.valueOf(q.userID), "0", "谢谢医生"), Arrays.asList(r.qid(), r.ownerID(), r.isDr(), r.reply()));
	}

	@Test
	public void leavingTheQuestionScreensBeforeTheAnswerKeepsTheAppRunning() {
		MainActivity activity = startLoggedIn("ConsultationTest_leave");
		// The question-list request is sent and the screen is left while the monitor is held, so
		// the answer can only come after the user has gone back.
		synchronized (HealthServer.class) {
			AppDriver.openMenu(activity, "咨询记录");
			AppDriver.click(activity, R.id.bBack_NewsList);
		}
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "图文咨询");
		synchronized (HealthServer.class) {
			// The same is done for a submitted question and, further on, for a submitted reply.
			// Each answer arrives after its screen is gone.
			ask(activity, "营养科", "减肥怎么吃");
			AppDriver.click(activity, R.id.header_bBack);
		}
		AppDriver.openMenu(activity, "咨询记录");
		AppDriver.waitFor(activity, "减肥怎么吃");
		AppDriver.tap(activity, "减肥怎么吃");
		AppDriver.tap(activity, "添加回复");
		AppDriver.type(activity, R.id.question_reply_add_edit, "谢谢医生");
		synchronized (HealthServer.class) {
			AppDriver.tap(activity, "提交");
			AppDriver.click(activity, R.id.header_bBack);
		}
		AppDriver.openMenu(activity, "咨询记录");
		AppDriver.waitFor(activity, "减肥怎么吃");
		// None of the late answers may leave a dialog showing over the list. The last stored reply
		// proves the submit still reached the server.
		assertTrue(AppDriver.dialogTexts().isEmpty());
		assertEquals("谢谢医生", HealthServer.replies.get(HealthServer.replies.size() - 1).reply());
	}

	@Test
	public void aQuestionOrAReplySentTwiceIsConfirmedBothTimes() {
		MainActivity activity = startLoggedIn("ConsultationTest_twice");
		AppDriver.tap(activity, "健康咨询");
		AppDriver.tap(activity, "图文咨询");
		AppDriver.click(activity, R.id.select_depart_view);
		AppDriver.tapDialog("营养科");
		AppDriver.type(activity, R.id.cons_des1, "减肥怎么吃");
		// The second submit is made before the first answer, so the question is sent twice.
		// confirmAsked then waits for the success dialog shown last.
		twice(() -> AppDriver.click(activity, R.id.submit_bt));
		confirmAsked(activity);
		AppDriver.openMenu(activity, "咨询记录");
		AppDriver.waitFor(activity, "减肥怎么吃");
		AppDriver.tap(activity, "减肥怎么吃");
		AppDriver.tap(activity, "添加回复");
		AppDriver.type(activity, R.id.question_reply_add_edit, "谢谢医生");
		twice(() -> AppDriver.tap(activity, "提交"));
		// A reply sent twice also ends with the success dialog showing as the latest one.
		assertEquals(Arrays.asList("提交成功", "确定"), AppDriver.dialogTexts());
	}
}
