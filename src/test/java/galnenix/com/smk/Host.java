package galnenix.com.smk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part in a run of the app under Robolectric: it starts the replacement server and
 * points the app at it, runs the app's background tasks, starts the activities the app asks for
 * and writes out what the screen shows.
 */
public final class Host {

    private static ReplacementServer server;
    private static PausedExecutorService background;

    private Host() {
    }

    /** Starts the server once per run, points the app at it and clears what one test leaves behind. */
    public static ReplacementServer start() throws Exception {
        if (server == null) {
            server = ReplacementServer.start();
        }
        ConnectionHandler.SERVER_HOST_NAME_URL = server.hostName();
        setStatic(ConnectionHandler.class, "URLWSDL", server.soapUrl());
        setStatic(SqlManager.class, "sharedObject", null);
        Crouton.cancelAllCroutons();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA", "android.permission.CALL_PHONE");
        return server;
    }

    /** Runs the app's background tasks and the main looper until both are quiet. */
    public static void settle() {
        for (int i = 0; i < 100; i++) {
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (ran == 0 && !background.hasQueuedTasks()) {
                return;
            }
        }
    }

    /** Starts the activity that the app last asked for, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The texts of the visible views below view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The texts of the dialog the app showed last, or "" when none is showing. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** Writes the activity's screen to target/screens/name.png (where it can be drawn) and name.txt. */
    public static void writeScreen(Activity activity, String name) throws Exception {
        File folder = new File("target/screens");
        folder.mkdirs();
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(folder, name + ".txt"), "UTF-8")) {
            out.print(activity.getClass().getSimpleName() + "\n" + texts(root));
            String dialog = dialogTexts();
            if (!dialog.isEmpty()) {
                out.print("-- dialog --\n" + dialog);
            }
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
