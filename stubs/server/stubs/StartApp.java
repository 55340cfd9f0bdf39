/*
 * THE START, with Robolectric as the Android host: starts the clips-server stand-in with its data,
 * launches NakalApp through its launcher intent, lets the first-run download finish, prints the
 * categories and clips the screen shows and saves a picture of the screen as
 * target/nakalapp-start.png. Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.zaltavan.nakalappindia.CategoryItem;
import com.zaltavan.nakalappindia.R;
import com.zaltavan.nakalappindia.database.audioClipInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ClipsServer server = ClipsServer.start(new File("target/clips-server"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
			launcher.setClassName(context, info.activityInfo.name);
			Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

			int serverClips = server.table("clips").length();
			for (int i = 0; i < 600 && audioClipInfoProvider.getInstance(context).getAudioListCursor().getCount() < serverClips; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();

			Adapter categories = ((android.widget.AdapterView<?>) activity.findViewById(R.id.horizontalListViewId)).getAdapter();
			for (int i = 0; categories != null && i < categories.getCount(); i++)
				System.out.println("category: " + ((CategoryItem) categories.getItem(i)).cTitle);
			Adapter clips = ((android.widget.AdapterView<?>) activity.findViewById(R.id.audioListId)).getAdapter();
			for (int i = 0; clips != null && i < clips.getCount(); i++) {
				View row = clips.getView(i, null, null);
				System.out.println("clip: " + ((TextView) row.findViewById(R.id.titleId)).getText()
						+ " (" + ((TextView) row.findViewById(R.id.subtitleId)).getText() + ")");
			}

			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/nakalapp-start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved as target/nakalapp-start.png");
		} finally {
			server.stop();
		}
	}
}
