package ralbetix.ecv.ecvmonitoring.cctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import ralbetix.ecv.ecvmonitoring.database.CctvConfigRepository;

/**
 * Starts the app's launcher activity with Robolectric as its host, pointed at the CCTV server
 * stand-in on 127.0.0.1 (port from -Dcctv.port, 8080 if none), prints what the screen shows and
 * writes it to target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any port the server really listens on can be passed; 8080 is used otherwise.
        String port = System.getProperty("cctv.port", "8080");
        CctvConfigRepository.saveConfig(CctvConfigRepository.fromCctvConfig(new ServerSettings("127.0.0.1", "admin", "admin", port)));
        CctvMainActivity activity = Robolectric.buildActivity(CctvMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup(); createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            // The dialog is drawn on the same canvas over the screen, starting from the canvas
            // origin.
            dialog.getWindow().getDecorView().draw(canvas);
            print(dialog.getWindow().getDecorView());
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality 100 is ignored; the target folder must exist, or
            // FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text, else the hint in parentheses, else nothing; an empty result prints
            // no line.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) System.out.println((view instanceof EditText ? "field: " : "text: ") + shown);
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("image: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
