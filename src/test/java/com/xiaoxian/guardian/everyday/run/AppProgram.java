/*
 * Plays the system around the app: it starts the local server, launches the welcome screen as from
 * the launcher, then reads commands line by line and shows the screen after each one. The Activity
 * stack, the single resumed controller and the services map are shared by start, follow, back and
 * launch. settle() runs the main looper in 100 ms slices and calls follow() after each, so
 * Activities and services started, and ones finished, are handled during any wait. show() settles,
 * prints the views of the top Activity, its dialog and popup, plus new toasts and notifications,
 * and saves a PNG.
 */
package com.xiaoxian.guardian.everyday.run;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.igexin.sdk.PushManager;
import com.pelraria.busniess.welcome.WelcomeActivity;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (no *Test name): the body that {@link AppRunner#main} runs in Robolectric's sandbox. It plays the
 * host's part: boots the Application of the manifest, launches the launcher Activity, follows the Activities the
 * app starts, prints the screen and saves a PNG after each step, and reads typed commands from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppProgram {
    /**
     * Controllers of the running Activities, bottom first; the last is the top one that top(),
     * dialog() and view() use.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per Service class name, created on the first start and reused for later
     * starts.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** the Activity that is resumed: only the one on top, as the system does */
    private ActivityController<? extends Activity> resumed;
    /**
     * Compared by identity; holds the requests already answered, so a second allow or deny moves
     * on to another unanswered request.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** what was listed of each notification (tag/id), and the last listing, whose Nth `open N` taps */
    private final Map<String, String> notified = new HashMap<>();
    private List<Notification> notifications = new ArrayList<>();
    /**
     * step numbers the printed headings and PNG files; toasts is the toast count at the last show,
     * so only newer toasts are printed.
     */
    private int step;
    private int toasts;

    @Test
    public void run() throws Exception {
        // started in the sandbox, as the tests do: Robolectric's security providers serve both ends
        LocalServer.start();
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        System.out.println("commands: tap ID [N] | type ID TEXT | back | allow | deny | launch | location LAT LNG | bridge JSON | push JSON | open N | wait SECONDS | screen | quit");
        String line;
        while ((line = in.readLine()) != null) {
            // The split keeps at most three words so TEXT keeps its spaces: "type ed_phone 138
            // 0000" gives "type", "ed_phone" and "138 0000".
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            try {
                switch (w[0]) {
                    case "quit": return;
                    // N counts from 1 among visible views with that id, in print order.
                    case "tap": view(w[1], w.length > 2 ? Integer.parseInt(w[2].trim()) : 1).performClick(); break;
                    case "type": ((EditText) view(w[1], 1)).setText(w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "allow": answerPermissions(true); break;
                    case "deny": answerPermissions(false); break;
                    case "launch": launch(); break;
                    case "wait": settle(Long.parseLong(w[1]) * 1000); break;
                    case "location": location(Double.parseDouble(w[1]), Double.parseDouble(w[2].trim())); break;
                    // bridge and push take the rest of the raw line after the command word, so
                    // JSON containing spaces stays whole; "bridge" is six characters and "push"
                    // four.
                    case "bridge": bridge(line.trim().substring(6).trim()); break;
                    case "push": PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), line.trim().substring(4).trim().getBytes("UTF-8")); break;
                    // N counts from 1 in the last listing that printed new notifications.
                    case "open": notifications.get(Integer.parseInt(w[1]) - 1).contentIntent.send(); break;
                    case "screen": break;
                    // continue skips show(), so an unknown word prints nothing more.
                    default: System.out.println("unknown command: " + w[0]); continue;
                }
            } catch (Exception e) {
                // A failed command is reported, and the screen is still shown after it.
                System.out.println("failed: " + e);
            }
            show();
        }
    }

    /** A page's script posting a bridge message: prints the sync reply, then the callback the app ran in the page. */
    private void bridge(String json) throws Exception {
        // A WebView in the dialog on top is used first; otherwise one in the top Activity.
        android.webkit.WebView web = dialog() == null ? null : webView(dialog().getWindow().getDecorView());
        if (web == null && (web = webView(top().getWindow().getDecorView())) == null) throw new IllegalStateException("no page on screen");
        // postMessage(String) on the object registered under "JSToNative" is called reflectively,
        // as the page's script would.
        Object js = shadowOf(web).getJavascriptInterface("JSToNative");
        java.lang.reflect.Method post = js.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // The last evaluated script is read before and after the wait; if the same string object
        // is still there, no callback ran and "(none)" is printed.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        System.out.println("reply: " + post.invoke(js, json));
        settle(1500);
        String after = shadowOf(web).getLastEvaluatedJavascript();
        System.out.println("callback: " + (after == before ? "(none)" : after));
    }

    /**
     * Searches children depth first before the view itself and returns the first WebView found, or
     * null when there is none.
     */
    private static android.webkit.WebView webView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
    }

    /** A tap on the app's icon: the launcher Activity in a new task. */
    private void launch() throws Exception {
        // The launcher action, category and new-task flag make the intent look like an icon tap;
        // setClass fixes WelcomeActivity as its target.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(WelcomeActivity.class, intent);
        show();
    }

    private void back() {
        Dialog d = dialog();
        // A showing dialog takes the back press; otherwise the top Activity does.
        if (d != null && d.isShowing()) d.onBackPressed(); else top().onBackPressed();
    }

    /** The system's permission dialog: grants or denies the latest unanswered request, to the Activity that asked. */
    private void answerPermissions(boolean grant) {
        Activity a = null;
        ShadowActivity.PermissionsRequest r = null;
        // Goes from the top Activity down and looks only at each one's latest request, skipping
        // any already answered; an older request hidden behind an answered one is never reached.
        for (int i = stack.size() - 1; i >= 0 && r == null; i--) {
            a = stack.get(i).get();
            r = shadowOf(a).getLastRequestedPermission();
            if (answered.contains(r)) r = null;
        }
        if (r == null) throw new IllegalStateException("no permission request");
        answered.add(r);
        int[] results = new int[r.requestedPermissions.length];
        // The app's permission state is changed before the callback, so checks made inside it
        // already see the answer; every requested permission gets the same result.
        if (grant) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        else shadowOf(a.getApplication()).denyPermissions(r.requestedPermissions);
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /**
     * Sends one GPS fix through the location manager's shadow, stamped with the current wall-clock
     * time.
     */
    private void location(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Lets the app's threads, the server's replies and timers run about as long as a person would wait. */
    private void settle(long millis) throws InterruptedException {
        // Each 100 ms slice advances Robolectric's main-looper clock and also sleeps as long in
        // real time, so background threads and the server can run too. settle(1500) makes 15
        // slices, and any value from 1 to 100 still makes one.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            follow();
        }
    }

    /** Starts the Services and Activities the app asked for and drops the finished ones, as the system does. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // A service is created the first time its class is started; each start passes the number
        // of service classes created so far as the start id.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                String name = next.getComponent().getClassName();
                ServiceController<? extends Service> s = services.get(name);
                if (s == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    services.put(name, s = Robolectric.buildService(cls, next).create());
                }
                s.withIntent(next).startCommand(0, services.size());
            } catch (Exception e) {
                System.out.println("service not started: " + next + " (" + e + ")");
            }
        }
        // Intents without a component, such as system settings screens, are only printed.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("system screen: " + next);
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                start(cls, next);
            } catch (Exception e) {
                System.out.println("not started: " + next + " (" + e + ")");
            }
        }
        // Finished Activities are removed from the top down; the resumed one is paused and stopped
        // before being destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) continue;
            ActivityController<? extends Activity> gone = stack.remove(i);
            if (gone == resumed) {
                gone.pause().stop();
                resumed = null;
            }
            gone.destroy();
        }
        // When the resumed Activity went away, the new top is restarted and resumed, as on a
        // return from the screen above it.
        if (resumed == null && !stack.isEmpty()) (resumed = stack.get(stack.size() - 1)).restart().resume();
    }

    /** Starts an Activity over the one on top, which stops, as the system does. */
    private void start(Class<? extends Activity> cls, Intent intent) {
        // The previous top is paused and stopped before the new one is set up; setup() brings the
        // new one up to resumed.
        if (resumed != null) resumed.pause().stop();
        stack.add(resumed = Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity on screen");
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog showing over the Activity on top, if any. */
    private Dialog dialog() {
        // Newest shown dialog first; only a showing dialog whose context unwraps to the top
        // Activity counts.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && owner(d.getContext()) == top()) return d;
        }
        return null;
    }

    /** The popup window showing over the Activity on top, if any. */
    private PopupWindow popup() {
        // Only Robolectric's latest popup is checked, and its owner is read from the private
        // mContext field.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && owner((Context) field(p, "mContext")) == top() ? p : null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached; a context inside no Activity
     * ends as its innermost base context, which is never equal to top().
     */
    private static Context owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The Nth shown view with that id, in print order, of the popup, else the dialog, else the Activity. */
    private View view(String idName, int n) {
        Activity a = top();
        // Looks the name up in the app's package, then in android's, so "button1" finds
        // android.R.id.button1 when the app has no id of that name.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
        List<View> found = new ArrayList<>();
        PopupWindow p = popup();
        Dialog d = dialog();
        // Popup, then dialog, then Activity: the first place with any match wins, so a same-id
        // view behind a dialog is out of reach.
        if (p != null) shown(p.getContentView(), id, found);
        if (found.isEmpty() && d != null) shown(d.getWindow().getDecorView(), id, found);
        if (found.isEmpty()) shown(a.getWindow().getDecorView(), id, found);
        // An id of 0 means neither package has that name.
        if (id == 0 || found.size() < n) throw new IllegalArgumentException("no view #" + idName + (n > 1 ? " " + n : "") + " on screen");
        return found.get(n - 1);
    }

    private static void shown(View v, int id, List<View> found) {
        // A view that is not visible is skipped together with all its children, whatever their own
        // visibility.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private void show() throws Exception {
        settle(1500);
        step++;
        if (stack.isEmpty()) {
            System.out.println("== step " + step + ": the app has no activity (home screen)");
            return;
        }
        Activity a = top();
        System.out.println("== step " + step + ": " + a.getClass().getSimpleName());
        String toast = ShadowToast.getTextOfLatestToast();
        // The latest toast is printed only when the shown count grew since the last show.
        if (toast != null && ShadowToast.shownToastCount() > toasts) System.out.println(" toast: " + toast);
        toasts = ShadowToast.shownToastCount();
        View root = a.getWindow().getDecorView();
        dump(root, 1);
        Dialog d = dialog();
        if (d != null) {
            System.out.println(" -- on top: " + d.getClass().getSimpleName());
            dump(d.getWindow().getDecorView(), 1);
            // While a dialog shows, the PNG is drawn from its decor view instead of the
            // Activity's.
            root = d.getWindow().getDecorView();
        }
        PopupWindow p = popup();
        if (p != null) {
            System.out.println(" -- popup:");
            dump(p.getContentView(), 1);
        }
        NotificationManager nm = (NotificationManager) a.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = new ArrayList<>();
        // notified keeps the last text per tag and id; put returns the previous text, so only new
        // or changed notifications are listed.
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            String text = shadowOf(n.getNotification()).getContentTitle() + " / " + shadowOf(n.getNotification()).getContentText();
            if (text.equals(notified.put(n.getTag() + "/" + n.getId(), text))) continue;
            posted.add(n.getNotification());
            System.out.println(" notification " + posted.size() + ": " + text);
        }
        // The numbering for open N is replaced only when something new was listed.
        if (!posted.isEmpty()) notifications = posted;
        // The folder comes from the app.shots system property, target/shots by default.
        File dir = new File(System.getProperty("app.shots", "target/shots"));
        dir.mkdirs();
        File png = new File(dir, "step-" + step + ".png");
        // A root not yet laid out has zero size and gets no PNG.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (OutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(" saved " + png);
        }
    }

    /** What the map stand-in holds: markers, lines and circles. */
    private static void dumpMap(AMap map, String indent) {
        // Reads the map's private lists of markers, polylines and circles by reflection; markers
        // that are not visible are skipped.
        for (Object m : (List<?>) field(map, "markers")) {
            Object title = field(m, "title");
            if (((Marker) m).isVisible()) System.out.println(indent + "marker " + at(((Marker) m).getPosition()) + (title == null ? "" : " \"" + title + "\""));
        }
        for (Object l : (List<?>) field(map, "polylines")) {
            List<?> pts = (List<?>) field(l, "points");
            // Prints, for example, "line of 3 points from (30.2, 120.1) to (30.3, 120.2)", or only
            // the count for an empty line.
            System.out.println(indent + "line of " + pts.size() + " points" + (pts.isEmpty() ? "" : " from " + at((LatLng) pts.get(0)) + " to " + at((LatLng) pts.get(pts.size() - 1))));
        }
        for (Object c : (List<?>) field(map, "circles")) {
            System.out.println(indent + "circle at " + at((LatLng) field(c, "center")) + " radius " + field(c, "radius") + " m");
        }
    }

    private static String at(LatLng p) {
        return p == null ? "(none)" : "(" + p.latitude + ", " + p.longitude + ")";
    }

    /**
     * Reads a field declared on the object's own class only; a field inherited from a superclass
     * is not found and ends as IllegalStateException.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry name is left out of the line.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Leaf views with no id that are not TextViews are not printed.
        if (v instanceof ViewGroup || v.getId() != View.NO_ID || v instanceof TextView) System.out.println(sb);
        // replaceAll keeps the leading indent and replaces the rest with four spaces, so the map's
        // lines sit under the map view.
        if (v instanceof MapView) dumpMap(((MapView) v).getMap(), sb.toString().replaceAll("\\S.*", "    "));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
