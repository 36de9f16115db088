package galnenix.com.smk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import butterknife.internal.DebouncingOnClickListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import galnenix.com.smk.server.ReplacementServer;
import galnenix.com.smk.speedapp.LoginActivity;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.util.ConnectionHandler;
import galnenix.com.smk.util.SqlManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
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

    /** Starts a fresh server, points the app at it and clears what the last test left behind. */
    public static ReplacementServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ReplacementServer.start();
        ConnectionHandler.SERVER_HOST_NAME_URL = server.hostName();
        setStatic(ConnectionHandler.class, "URLWSDL", server.soapUrl());
        setStatic(SqlManager.class, "sharedObject", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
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

    /** Opens the login screen, signs in as a user would and returns the main screen it opens. */
    public static MainActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        ((TextView) login.findViewById(R.id.textfield_username)).setText(username);
        ((TextView) login.findViewById(R.id.textfield_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        settle();
        return follow(MainActivity.class);
    }

    /** The page the main screen shows. */
    public static android.app.Fragment page(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the first row of list that shows text. */
    public static void tapRow(ListView list, String text) {
        for (int row = 0; row < list.getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if (texts(view).contains(text)) {
                list.performItemClick(view, row, row);
                settle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Taps a row of the main screen's drawer. */
    public static void openDrawerRow(MainActivity main, int position) {
        ListView list = (ListView) main.mNavigationDrawerFragment.getView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Installs a system camera app that takes pictures for the app, as a phone has one. */
    public static void installCamera() {
        String name = "com.example.camera";
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.nonLocalizedLabel = "Camera";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName capture = new ComponentName(name, name + ".Capture");
        packages.addActivityIfNotPresent(capture);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(capture, filter);
    }

    /**
     * Plays the camera app for the picture that activity asked for last: writes picture where
     * the request says and hands the result back.
     */
    public static void takePhoto(Activity activity, Bitmap picture) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new AssertionError("the camera was not asked for");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        settle();
    }

    /** Turns the phone's location on at the given place. */
    public static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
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

    /** Turns the phone: the system makes activity anew, and the new one is returned. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T activity) {
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown != activity && shown.getClass() == activity.getClass()) {
                return (T) shown;
            }
        }
        throw new AssertionError(activity + " was not made anew");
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

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
