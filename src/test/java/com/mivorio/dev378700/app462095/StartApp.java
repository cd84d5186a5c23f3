/*
 * Runs the app from its launcher activity under Robolectric, and acts as the host for what
 * Robolectric leaves undone. A local HTTP server serves the stations' stream, tone and feed. Every
 * manifest service is built and its binder registered before the activity starts. Started-service
 * intents are taken from the shadow queue and handed to the services by hand. Each activity shown
 * has its visible view tree printed and its window drawn to a PNG under target/start. When the
 * system property start.tap holds a grid position, that entry is clicked and the activity it
 * starts is shown as well.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): runs the app from its launcher under Robolectric, prints the screen and writes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server starts before any activity exists, so requests made during setup find it
        // running.
        HttpServer server = serveStationData(app);
        // The device's media player: every source plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Bindings are registered before setup because the activity may bind to services while it
        // is created.
        bindServices(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Uses the first launcher match; get(0) throws if the manifest declares none.
        ResolveInfo info = found.get(0);
        // Makes the intent explicit, as a launch from the home screen would be.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        show(activity, "start");
        // For example, -Dstart.tap=3 clicks grid position 3 and saves the result as tap3.png.
        String tap = System.getProperty("start.tap");
        if (tap != null) {
            AdapterView<?> grid = findAdapterView(activity.getWindow().getDecorView());
            int position = Integer.parseInt(tap);
            // The position is passed as the id too; getChildAt returns null for a position with no
            // laid-out child.
            grid.performItemClick(grid.getChildAt(position), position, position);
            // StartUiTest shows that a tap starts nothing until the main looper runs, so the
            // looper is idled before reading the started activity.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("tap " + position + " starts " + next);
            if (next != null) {
                Activity station = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Runs the services the station activity started before it is drawn, so their
                // results can show in the screenshot.
                runStartedServices(app);
                ShadowLooper.idleMainLooper();
                show(station, "tap" + position);
            }
        }
        // Runs any commands that are still queued, including those the launcher activity started
        // when no tap was made.
        runStartedServices(app);
        server.stop(0);
    }

    /** The stations' data names http://127.0.0.1:8765/: its stream, its tone and its feed are served here for the run. */
    private static HttpServer serveStationData(Application app) throws Exception {
        // The same tone bytes are served for both /stream and /tone.wav; the feed's enclosure
        // points back at /tone.wav.
        InputStream in = app.getAssets().open("Radio93693/radio_playlist_462095_378700_93693/tone.wav");
        byte[] tone = in.readAllBytes();
        in.close();
        byte[] feed = ("<rss><channel><item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:8765/tone.wav\" type=\"audio/wav\"/>"
                + "</item></channel></rss>").getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        for (String path : new String[] {"/stream", "/tone.wav", "/feed.xml"}) {
            byte[] body = path.equals("/feed.xml") ? feed : tone;
            // Each handler captures its own path and body from the current loop pass and sends a
            // fixed-length 200 response with a matching content type.
            server.createContext(path, x -> {
                x.getResponseHeaders().set("Content-Type", path.equals("/feed.xml") ? "application/rss+xml" : "audio/wav");
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
        }
        server.start();
        return server;
    }

    /**
     * Service instances keyed by manifest class name; runStartedServices finds the target of each
     * started intent here by its component class name.
     */
    private static final Map<String, Service> SERVICES = new HashMap<>();

    /** The host's part of binding: each service of the manifest is created and hands its binder to bindService. */
    private static void bindServices(Application app) throws Exception {
        // GET_SERVICES is needed for pkg.services to be filled in.
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        List<ServiceController<? extends Service>> created = new ArrayList<>();
        for (ServiceInfo s : pkg.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls);
            created.add(controller);
            SERVICES.put(s.name, controller.get());
            Intent intent = new Intent(app, cls);
            // Registers the instance's binder for an explicit intent naming its class, so
            // bindService with such an intent connects to this service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), controller.get().onBind(intent));
        }
        // The stations bind AudioService with its START action.
        Intent start = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start, new ComponentName(app, AudioService.class), SERVICES.get(AudioService.class.getName()).onBind(start));
        // onCreate runs for each service only after every binder is registered.
        for (ServiceController<? extends Service> controller : created) controller.create();
    }

    /** The host's part of startService: the service runs the command (an IntentService handles it at once). */
    private static void runStartedServices(Application app) throws Exception {
        Intent started;
        // Takes intents one at a time until the queue is empty, so services started while handling
        // a command are run in the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric records bindService intents too; the app starts each service with an action.
            if (started.getAction() == null) continue;
            System.out.println("service started: " + started);
            Service service = SERVICES.get(started.getComponent().getClassName());
            if (service instanceof IntentService) {
                // onHandleIntent is protected, so it is found on the service's own class and made
                // accessible. It is invoked on the test thread, so the command completes before
                // the loop goes on.
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, started);
            } else {
                // Called with flags 0 and start id 1.
                service.onStartCommand(started, 0, 1);
            }
            // Runs work the command posted to the main thread before taking the next intent.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first, in child order; returns the first AdapterView found, or null when there is
     * none.
     */
    private static AdapterView<?> findAdapterView(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = findAdapterView(((ViewGroup) v).getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(root, "");
        File dir = new File("target/start");
        dir.mkdirs();
        // Clamped to 1 because an unlaid-out root reports zero size, which createBitmap rejects.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The class runs in native graphics mode, so drawing produces real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids get a name; views without an id have NO_ID, which is -1.
        String id = v.getId() > 0 ? idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
