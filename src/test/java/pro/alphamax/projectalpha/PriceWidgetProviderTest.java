/*
 * Pins down the price widget's behavior by writing values into the widget_data preferences,
 * redrawing through PriceWidgetProvider.updateAllWidgets and reading back the text, text color and
 * visibility of the widget_price views. Each test places its own widgets through the shadow
 * AppWidgetManager. Before each redraw, a test edits the shared preferences file and commits the
 * change. The cases cover manifest registration, price and indicator formatting, placeholders for
 * unset keys, the widgetSettings JSON that hides optional rows, color thresholds and the tap
 * intent.
 */
package pro.alphamax.projectalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PriceWidgetProviderTest {

    /**
     * Expected text colors as fully opaque ARGB ints, compared directly with getCurrentTextColor.
     */
    private static final int GREEN = 0xFF26A69A, LIGHT_GREEN = 0xFF66BB6A, LIGHT_RED = 0xFFEF9A9A,
            RED = 0xFFEF5350, GREY = 0xFFAAAAAA, GOLD = 0xFFFFD700;

    /**
     * JUnit creates a new instance for each test, so these are looked up afresh every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final SharedPreferences prefs = app.getSharedPreferences("widget_data", Context.MODE_PRIVATE);

    private int place() {
        // Returns the new widget id; placing runs the provider once, which is why a fresh widget
        // shows placeholders.
        return widgets.createWidget(PriceWidgetProvider.class, R.layout.widget_price);
    }

    private View redraw(int widgetId) {
        // Redraws every placed widget from the current preferences and returns this one's new
        // view, so callers must commit their edits first.
        PriceWidgetProvider.updateAllWidgets(app);
        return widgets.getViewFor(widgetId);
    }

    private static void assertText(View widget, int viewId, String text, int color) {
        TextView view = widget.findViewById(viewId);
        assertEquals(text, view.getText().toString());
        assertEquals(color, view.getCurrentTextColor());
    }

    private static String text(View widget, int viewId) {
        return ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    private static int visibility(View widget, int viewId) {
        return widget.findViewById(viewId).getVisibility();
    }

    @Test
    public void placedWidgetShowsStoredValues() throws Exception {
        // Fixed epoch milliseconds; the expected HH:mm below is formatted in the same default time
        // zone, so the assertion holds in any zone.
        long lastUpdate = 1_700_000_000_000L;
        prefs.edit().putString("symbol", "ETHUSDT").putFloat("price", 3456.7f).putFloat("change24h", 2.5f)
                .putLong("lastUpdate", lastUpdate).putFloat("rsi", 75f).putFloat("longShortRatio", 1.6f)
                .putFloat("oiChange", 3.2f).putFloat("fundingRate", 0.06f).putInt("directionScore", 2)
                .putString("directionLabel", "BULLISH").putString("tradeInfo", "LONG 0.5 @ 3400").commit();

        // The home screen finds the provider and its first layout through the manifest
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // get(0) needs at least one receiver in this package that handles the update action; if
        // there are several, only the first is checked.
        ActivityInfo receiver = app.getPackageManager()
                .queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        XmlResourceParser info = receiver.loadXmlMetaData(app.getPackageManager(),
                AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances past the document start to the first start tag, the provider root whose
        // initialLayout attribute is read next.
        while (info.next() != XmlResourceParser.START_TAG) { }
        assertEquals(R.layout.widget_price,
                info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
        // The widget is created from the class the manifest names, so a wrong receiver name fails
        // here.
        View widget = widgets.getViewFor(widgets.createWidget(
                Class.forName(receiver.name).asSubclass(AppWidgetProvider.class), R.layout.widget_price));

        assertEquals("ETHUSDT", text(widget, R.id.widget_symbol));
        // 3456.7 rounds to whole dollars with a grouping comma, giving $3,457.
        assertEquals("$3,457", text(widget, R.id.widget_price));
        assertText(widget, R.id.widget_change, "+2.50%", GREEN);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(lastUpdate)), text(widget, R.id.widget_time));
        assertText(widget, R.id.widget_direction, "BULLISH", GREEN);
        // RSI 75 is red, while 25 is green and 50 grey in colourThresholds; funding 0.06 shows as
        // 0.060% in red, while 0.01 is grey and -0.02 green.
        assertText(widget, R.id.widget_rsi, "RSI 75", RED);
        assertText(widget, R.id.widget_ls_ratio, "L/S 1.60", GREEN);
        assertText(widget, R.id.widget_oi_change, "OI +3.2%", GREEN);
        assertText(widget, R.id.widget_funding, "FR 0.060%", RED);
        // A tradeInfo line starting with LONG is green; tradeLineThenBalance shows a SHORT line in
        // red.
        assertText(widget, R.id.widget_trade, "LONG 0.5 @ 3400", GREEN);
    }

    @Test
    public void updateAllWidgetsRedrawsEveryPlacedWidget() {
        // Two widgets are placed before any data is stored, so a redraw that reached only one id
        // would fail.
        int first = place(), second = place();
        prefs.edit().putString("symbol", "SOLUSDT").putFloat("price", 150.25f).commit();

        PriceWidgetProvider.updateAllWidgets(app);

        for (int widgetId : new int[] {first, second}) {
            View widget = widgets.getViewFor(widgetId);
            assertEquals("SOLUSDT", text(widget, R.id.widget_symbol));
            // Smaller prices keep cents: 150.25 shows as $150.25, while 3456.7 rounds to $3,457.
            assertEquals("$150.25", text(widget, R.id.widget_price));
        }
    }

    @Test
    public void tapOpensMainActivity() {
        widgets.getViewFor(place()).findViewById(R.id.widget_root).performClick();

        // Returns the oldest recorded activity start, here the one from the click.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus SINGLE_TOP; any extra flag fails the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    }

    @Test
    public void priceFormats() {
        int widgetId = place();
        assertEquals("Loading...", text(widgets.getViewFor(widgetId), R.id.widget_price));
        prefs.edit().putFloat("price", 64250.4f).commit();
        assertEquals("$64,250", text(redraw(widgetId), R.id.widget_price));
        prefs.edit().putFloat("price", 1.5f).commit();
        assertEquals("$1.50", text(redraw(widgetId), R.id.widget_price));
        prefs.edit().putFloat("price", 0.000123f).commit();
        // Tiny prices keep significant digits instead of collapsing to $0.00: 0.000123 shows as
        // $0.00012.
        assertEquals("$0.00012", text(redraw(widgetId), R.id.widget_price));
    }

    @Test
    public void unsetValuesShowPlaceholdersUntilSettingsHideThem() {
        int widgetId = place();
        View widget = widgets.getViewFor(widgetId);
        assertEquals("--:--", text(widget, R.id.widget_time));
        assertText(widget, R.id.widget_direction, "NEUTRAL", GOLD);
        assertEquals("RSI --", text(widget, R.id.widget_rsi));
        assertEquals("L/S --", text(widget, R.id.widget_ls_ratio));
        assertEquals("OI --", text(widget, R.id.widget_oi_change));
        assertEquals("FR --", text(widget, R.id.widget_funding));
        // The trade row is hidden rather than given a placeholder when neither tradeInfo nor
        // balance is stored.
        assertEquals(View.GONE, visibility(widget, R.id.widget_trade));

        int[] optional = {R.id.widget_direction, R.id.widget_rsi, R.id.widget_ls_ratio,
                R.id.widget_oi_change, R.id.widget_funding};
        // rsi is given a value so the row is hidden by its false setting, not by missing data.
        prefs.edit().putFloat("rsi", 50f).putString("widgetSettings",
                "{\"direction\":false,\"rsi\":false,\"lsRatio\":false,\"oiChange\":false,\"funding\":false}").commit();
        widget = redraw(widgetId);
        for (int viewId : optional) assertEquals(View.GONE, visibility(widget, viewId));

        // Settings text that is not valid JSON counts as no settings, so every optional row shows
        // again.
        prefs.edit().putString("widgetSettings", "{not json").commit();
        widget = redraw(widgetId);
        for (int viewId : optional) assertEquals(View.VISIBLE, visibility(widget, viewId));
    }

    @Test
    public void colourThresholds() {
        int widgetId = place();
        // Each row holds the key, the stored value, the view id and the expected color; Integer
        // values go through putInt and Float values through putFloat.
        Object[][] cases = {
                {"directionScore", 1, R.id.widget_direction, LIGHT_GREEN},
                {"directionScore", -1, R.id.widget_direction, LIGHT_RED},
                {"directionScore", -2, R.id.widget_direction, RED},
                {"change24h", -1.2f, R.id.widget_change, RED},
                {"rsi", 25f, R.id.widget_rsi, GREEN},
                {"rsi", 50f, R.id.widget_rsi, GREY},
                {"longShortRatio", 0.5f, R.id.widget_ls_ratio, RED},
                {"longShortRatio", 1.0f, R.id.widget_ls_ratio, GREY},
                {"oiChange", -4f, R.id.widget_oi_change, RED},
                {"fundingRate", -0.02f, R.id.widget_funding, GREEN},
                {"fundingRate", 0.01f, R.id.widget_funding, GREY},
        };
        // The cases share one widget and the preferences accumulate, so each case changes only its
        // own key; the failure message names it, for example rsi=50.0.
        for (Object[] c : cases) {
            if (c[1] instanceof Integer) prefs.edit().putInt((String) c[0], (Integer) c[1]).commit();
            else prefs.edit().putFloat((String) c[0], (Float) c[1]).commit();
            TextView view = redraw(widgetId).findViewById((Integer) c[2]);
            // (int) unboxes the stored Integer so the numeric overload of assertEquals is used.
            assertEquals(c[0] + "=" + c[1], (int) c[3], view.getCurrentTextColor());
        }
    }

    @Test
    public void tradeLineThenBalance() {
        int widgetId = place();
        // With only a balance stored, the trade row shows it in gold as BAL with a grouping comma
        // and two decimals.
        prefs.edit().putFloat("balance", 1234.5f).commit();
        assertText(redraw(widgetId), R.id.widget_trade, "BAL $1,234.50", GOLD);
        // Once tradeInfo is stored it takes the row over from the still-stored balance, and a
        // SHORT line is red.
        prefs.edit().putString("tradeInfo", "SHORT 2 @ 150").commit();
        assertText(redraw(widgetId), R.id.widget_trade, "SHORT 2 @ 150", RED);
    }
}
