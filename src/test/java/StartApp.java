import com.selbetor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): opens MainActivity under Robolectric past the logo fade, writes
 * target/screen.png and prints the texts on the screen. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.screenshot(activity, "target/screen.png");
		System.out.println("The screen shows:");
		for (String text : AppDriver.texts(activity)) {
			System.out.println("  " + text);
		}
	}
}
