import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.calrotia.wojiaomt2.AppTestSupport;
import com.calrotia.wojiaomt2.activity.LoginActivity;
import com.garnorio.material.demo.activity.MainActivity;

import firegames.wqafb.minecraftmod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, on Robolectric with the server replacement: the launcher opens
 * the splash, the splash opens the main screen. Prints what the main screen shows and saves a
 * picture of it as main-screen.png in the build folder. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the manifest's normal permissions, which the platform grants at install
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, LoginActivity.class))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		LoginActivity splash = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("Splash opened: " + next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView drawer = main.findViewById(R.id.left_drawer1);
		AppTestSupport.waitFor(() -> drawer.getAdapter() != null && guideList(main) != null
				&& guideList(main).getAdapter().getCount() > 0);
		// the drawer opens by itself after 2 s: let it slide out before the picture
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(new Canvas(bitmap));
			Thread.sleep(20);
		}

		System.out.println("Title: " + ((TextView) main.findViewById(R.id.tv)).getText());
		System.out.println("Drawer:");
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("  " + texts(drawer.getAdapter().getView(i, null, drawer)));
		}
		System.out.println("Guides:");
		ListView list = guideList(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
		}

		File png = new File("target", "main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}

	/** The list the content frame's fragment shows, once it has one. */
	private static ListView guideList(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.aa);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView1);
	}

	/** The texts a row shows, joined with " | ". */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (t.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		}
		return sb.toString();
	}
}
