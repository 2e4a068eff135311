/*
 * Drives a price widget end to end and prints what each stage shows, for a person to read. start
 * places a widget through the shadow AppWidgetManager and prints it. It then copies a JSON object
 * from a file into the widget_data preferences, has the provider redraw every widget and prints
 * again. Last, it clicks the root view and builds the activity that the click started. print walks
 * only the widget's top-level children and expects each to be a TextView.
 */
package pro.alphamax.projectalpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in Robolectric doing the home screen's part: places a price widget, stores the values of a
 * widget data file as the app would, refreshes the widget and taps it. Not a test: it prints, asserts nothing.
 * mvn -q test -Dtest=PlaceWidget [-Dwidget.data=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceWidget {

    /**
     * Default data file, resolved against the working directory, used when the widget.data system
     * property is not set.
     */
    private static final String SAMPLE = "src/test/java/pro/alphamax/projectalpha/widget_data.json";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget already runs the provider once, so the first printout shows the
        // placeholders drawn before any data exists.
        int widgetId = home.createWidget(PriceWidgetProvider.class, R.layout.widget_price);
        print("Placed widget " + widgetId, home.getViewFor(widgetId));

        String file = System.getProperty("widget.data", SAMPLE);
        // Reads the whole file as UTF-8 and parses one JSON object; a missing file or malformed
        // JSON throws out of start.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        SharedPreferences.Editor prefs = app.getSharedPreferences("widget_data", Context.MODE_PRIVATE).edit();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.get(key);
            // org.json yields Double for fractional numbers, narrowed here to float (3456.7
            // becomes 3456.7f), and Integer or Long for whole numbers depending on size; anything
            // else, such as booleans or nested objects, is stored as its toString text.
            if (value instanceof Double) prefs.putFloat(key, ((Double) value).floatValue());
            else if (value instanceof Integer) prefs.putInt(key, (Integer) value);
            else if (value instanceof Long) prefs.putLong(key, (Long) value);
            else prefs.putString(key, value.toString());
        }
        // commit writes synchronously, so the values are in place before updateAllWidgets reads
        // them.
        prefs.commit();
        PriceWidgetProvider.updateAllWidgets(app);
        // The view is looked up again after the redraw so the printout reflects the stored data.
        View widget = home.getViewFor(widgetId);
        print("After storing " + file + " and updateAllWidgets", widget);

        // The click fires the pending intent the provider attached to widget_root; Robolectric
        // records the started activity instead of showing it.
        widget.findViewById(R.id.widget_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("Tap on widget_root started: " + started);
        // The started component's class is loaded by name and taken through create, start and
        // resume by setup; asSubclass throws if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        System.out.println("Opened " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
    }

    private static void print(String heading, View widget) {
        System.out.println(heading + ":");
        // The widget root must be a ViewGroup whose direct children are all TextViews; any other
        // child type throws ClassCastException.
        ViewGroup root = (ViewGroup) widget;
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView view = (TextView) root.getChildAt(i);
            // Each row gives the view's resource entry name, its quoted text, its text color as
            // eight hex digits with alpha first, and VISIBLE or GONE, where INVISIBLE also prints
            // as GONE; for example widget_change "+2.50%" #FF26A69A VISIBLE.
            System.out.printf("  %-17s %-18s #%08X %s%n", view.getResources().getResourceEntryName(view.getId()),
                    "\"" + view.getText() + "\"", view.getCurrentTextColor(),
                    view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        }
    }
}
