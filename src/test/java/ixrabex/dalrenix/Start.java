/*
 * Finds the launcher activity's class by name from the launch intent's component and builds it
 * with setup, which runs create, start and resume. It then advances the main looper by five
 * seconds of fake time so that delayed work runs. Next it walks the decor view, and the latest
 * dialog if it is still showing, with printTexts. Finally it draws the decor view into a bitmap,
 * which is only meaningful because the class runs in NATIVE graphics mode.
 */
package ixrabex.dalrenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the launcher activity under Robolectric as the
 * launcher would, prints the texts the screen shows (and those of a dialog it opens) and writes a
 * picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves this intent from the manifest's launcher entry; its
        // component names the activity class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent it would get from the
        // launcher.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper is paused under Robolectric, so tasks posted with a delay run only when
        // the clock is advanced. Here that means anything due within five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(root);
        // getLatestDialog returns the last dialog created, even one already dismissed, so
        // isShowing is checked as well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // createBitmap rejects a width or height of zero, which a decor view that was never laid
        // out would report, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The relative path resolves against the working directory; mkdirs creates the target
        // directory when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk. isShown is false when the view or any ancestor is not visible, so a hidden
     * subtree is skipped as a whole. Empty texts are not printed, and every text gets the same
     * two-space indent whatever its depth.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
