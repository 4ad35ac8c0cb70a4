/*
 * Opens the login activity under Robolectric with native graphics, draws its whole window into a
 * PNG at target/screen.png, and prints the path and every visible text. The test passes when one
 * of the collected texts is exactly "登录".
 */
package cn.dranoren.app.tnwy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.dranoren.app.tnwy.login.LoginActivity;

import static org.junit.Assert.assertTrue;

/** The start: the launcher screen drawn to target/screen.png, its texts printed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void startShowsLoginScreen() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		// The decor view has a size only after setup().visible() has laid the window out. A zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		// The parent of "target/screen.png" is "target". It is created first so that
		// FileOutputStream does not fail when the folder is missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen " + file.getAbsolutePath() + " texts: " + texts);
		assertTrue(texts.toString(), texts.contains("登录"));
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// The text wins, and the hint is used only when the text is empty. For example, an
			// empty field with a hint adds the hint.
			if (text.length() > 0) {
				texts.add(text.toString());
			} else if (hint != null) {
				texts.add(hint.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
