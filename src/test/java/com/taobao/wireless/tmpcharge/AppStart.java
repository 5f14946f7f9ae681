/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER activities in the
 * app's own package, so no activity class is named in the code. After setup, a real one-second
 * sleep and an idle of the main looper let start-up threads post their results before the decor
 * view is drawn. print then walks the view tree depth-first, adding two spaces of indent per
 * level.
 */
package com.taobao.wireless.tmpcharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (not part of the plain test run): starts the gateway replacement, then the
 * manifest's application and launcher activity under Robolectric, writes target/main-screen.png
 * and prints what the screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity and throws if the manifest declares no launcher
        // activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // The component is set explicitly, so the activity receives an intent that names its own
        // class.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // visible() attaches the window so the decor view gets a measured size; without it the
        // width and height stay 0 and createBitmap throws.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // The sleep gives background threads time to finish; the idle then runs whatever they
        // posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + " with server " + NetServiceProvider.server_url
                + "; screen " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
        print(root, "");
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + v.getClass().getSimpleName();
        // EditText extends TextView, so an EditText line shows its text first and then its hint.
        if (v instanceof TextView) {
            line += " \"" + ((TextView) v).getText() + "\"";
            if (v instanceof EditText) {
                line += " hint \"" + ((TextView) v).getHint() + "\"";
            }
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
