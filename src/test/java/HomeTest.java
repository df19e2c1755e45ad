/*
 * One test starts the app as a guest, checks the home screen's six button texts in layout order,
 * then checks the side menu of a guest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetor.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void startShowsSixHomeButtonsAndTheMenuOfAGuest() {
		MainActivity activity = AppDriver.start();
		List<String> home = AppDriver.texts(activity);
		// assertEquals on the whole list pins both the set of home buttons and their layout order.
		assertEquals(Arrays.asList("每周计划", "健康咨询", "今日计划", "健康资讯", "健康报告", "消息"), home);

		activity.getSlidingMenu().showMenu();
		List<String> menu = AppDriver.texts(activity);
		// containsAll allows other shown texts besides the menu items. A guest's menu must show
		// 未登录 and must not offer 退出登录.
		assertTrue(menu.toString(), menu.containsAll(Arrays.asList("未登录", "首页", "咨询记录", "健康查询", "在线服务", "关于我们")));
		assertTrue(!menu.contains("退出登录"));
	}
}
