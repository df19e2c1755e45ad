import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.selbetor.Feedback;
import com.selbetor.Home;
import com.selbetor.MainActivity;
import com.selbetor.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: health search, news, messages, feedback and about us, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Types into the search box of the food or sport screen and taps the search button. */
	private static void search(MainActivity activity, String keyword) {
		AppDriver.type(activity, R.id.health_search_edit, keyword);
		activity.findViewById(R.id.health_search_bt).performClick();
	}

	@Test
	public void healthSearchBrowsesFoodSortsAndSportLevels() {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "健康查询");
		AppDriver.tap(activity, "疾病查询");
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

	@Test
	public void healthSearchFindsByKeywordAndAsksForAnEmptyOne() {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "健康查询");
		AppDriver.tap(activity, "食物查询");
		AppDriver.waitFor(activity, "谷薯类");
		search(activity, "  ");
		assertEquals(Arrays.asList("请输入搜索关键字", "确定"), AppDriver.dialogTexts());
		AppDriver.tapDialog("确定");
		search(activity, "米");
		AppDriver.waitFor(activity, "糙米饭");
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
		AppDriver.waitUntil(() -> AppDriver.texts(activity).size() == 3);
		List<String> article = AppDriver.texts(activity);
		assertEquals("糖尿病人如何科学运动", article.get(1));
		assertTrue(article.get(2), article.get(2).startsWith("餐后一小时开始运动较为适宜，每次30分钟左右。\n\n运动前后注意监测血糖"));
	}

	@Test
	public void messagesShowReadAndUnreadIconsAndOpenAMessage() {
		MainActivity activity = AppDriver.start();
		AppDriver.tap(activity, "消息");
		AppDriver.waitFor(activity, "本周健康提醒");
		assertEquals(Arrays.asList("返回", "欢迎使用健康管理", "本周健康提醒"), AppDriver.texts(activity));
		ListView list = (ListView) activity.findViewById(R.id.message_list);
		int[] icons = new int[2];
		for (int i = 0; i < 2; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.message_icon);
			icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.icon_message1, icons[0]);
		assertEquals(R.drawable.icon_message0, icons[1]);
		AppDriver.tap(activity, "本周健康提醒");
		assertEquals(Arrays.asList("返回", "本周健康提醒", "请按时测量血压、血糖并记录体重，坚持完成每日计划。"), AppDriver.texts(activity));
	}

	@Test
	public void feedbackAsksForTextThenStoresItAndGoesHome() {
		MainActivity activity = AppDriver.start();
		AppDriver.loginNewUser(activity, "InfoTest_fb");
		AppDriver.openMenu(activity, "首页");
		AppDriver.openMenu(activity, "在线服务");
		assertTrue(AppDriver.shown(activity) instanceof Feedback);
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
		assertTrue(HealthServer.feedback.stream().anyMatch(f -> f.userID().equals(userID) && f.message().equals("InfoTest 希望增加更多食物")));
	}

	@Test
	public void aboutUsShowsTheManifestVersion() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.openMenu(activity, "关于我们");
		String versionName = activity.getPackageManager().getPackageInfo("com.selbetor", 0).versionName;
		assertEquals("1.0", versionName);
		assertEquals(Arrays.asList("返回", "版本号：1.0"), AppDriver.texts(activity));
	}
}
