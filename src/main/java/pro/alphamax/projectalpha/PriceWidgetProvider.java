/*
 * Renders a home-screen price widget from a snapshot of values stored in the "widget_data" shared
 * preferences; nothing here fetches market data itself. The system path (onUpdate) and the app
 * path (updateAllWidgets) both go through updateWidget. updateWidget reads the snapshot, formats
 * each field into the widget_price RemoteViews, picks colors and visibility, attaches a tap intent
 * that opens MainActivity, and pushes the result to AppWidgetManager. Sentinel defaults mark
 * fields that have not been stored yet, and those fields render as placeholders.
 */
package pro.alphamax.projectalpha;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PriceWidgetProvider extends AppWidgetProvider {

    /**
     * Every key read in updateWidget comes from this one preferences file, so values only appear
     * if they were written under the same file name.
     */
    private static final String PREFS_NAME = "widget_data";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Each widget id gets its own try block, so an exception for one widget is logged and
            // the remaining ids are still updated.
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
                Log.e("PriceWidget", "Widget update failed", e);
            }
        }
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String symbol = prefs.getString("symbol", "BTCUSDT");
        float price = prefs.getFloat("price", 0f);
        float change24h = prefs.getFloat("change24h", 0f);
        long lastUpdate = prefs.getLong("lastUpdate", 0);
        // These defaults are sentinels for absent data: RSI -1 fails the rsi >= 0 check, L/S -1
        // fails > 0, and -999 fails the > -999 checks for OI and funding. A stored value of
        // exactly -999 therefore also shows as "--".
        float rsi = prefs.getFloat("rsi", -1f);
        float longShortRatio = prefs.getFloat("longShortRatio", -1f);
        float oiChange = prefs.getFloat("oiChange", -999f);
        float fundingRate = prefs.getFloat("fundingRate", -999f);
        int directionScore = prefs.getInt("directionScore", 0);
        String directionLabel = prefs.getString("directionLabel", "NEUTRAL");

        // Load widget visibility settings
        String settingsJson = prefs.getString("widgetSettings", "");
        // Every section starts visible. An empty or unparseable settings string leaves all five
        // flags true because the constructor's exception is swallowed, and optBoolean keeps true
        // for any missing key.
        boolean showRsi = true, showLsRatio = true, showOiChange = true, showFunding = true, showDirection = true;
        try {
            if (!settingsJson.isEmpty()) {
                JSONObject s = new JSONObject(settingsJson);
                showDirection = s.optBoolean("direction", true);
                showRsi = s.optBoolean("rsi", true);
                showLsRatio = s.optBoolean("lsRatio", true);
                showOiChange = s.optBoolean("oiChange", true);
                showFunding = s.optBoolean("funding", true);
            }
        } catch (Exception ignored) {}

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_price);

        // Symbol
        views.setTextViewText(R.id.widget_symbol, symbol);

        // Price
        if (price > 0) {
            DecimalFormat df;
            // Precision shrinks as price grows, e.g. 67250.4 gives "$67,250", 2.5 gives "$2.50",
            // 0.000123 gives "$0.00012". A price of zero or below shows "Loading...".
            if (price >= 1000) {
                df = new DecimalFormat("$#,##0");
            } else if (price >= 1) {
                df = new DecimalFormat("$#,##0.00");
            } else {
                df = new DecimalFormat("$#,##0.00000");
            }
            views.setTextViewText(R.id.widget_price, df.format(price));
        } else {
            views.setTextViewText(R.id.widget_price, "Loading...");
        }

        // 24h change
        DecimalFormat changeFmt = new DecimalFormat("+0.00;-0.00");
        // The pattern forces an explicit sign, e.g. 1.234 gives "+1.23%" and -0.5 gives "-0.50%";
        // zero prints "+0.00%".
        String changeText = changeFmt.format(change24h) + "%";
        views.setTextViewText(R.id.widget_change, changeText);
        // Zero counts as up and is colored teal, matching the "+" sign above.
        int changeColor = change24h >= 0 ? 0xFF26A69A : 0xFFEF5350;
        views.setTextColor(R.id.widget_change, changeColor);

        // Time
        if (lastUpdate > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            views.setTextViewText(R.id.widget_time, sdf.format(new Date(lastUpdate)));
        } else {
            views.setTextViewText(R.id.widget_time, "--:--");
        }

        // Direction indicator
        if (showDirection) {
            views.setViewVisibility(R.id.widget_direction, android.view.View.VISIBLE);
            views.setTextViewText(R.id.widget_direction, directionLabel);
            int dirColor;
            // Scores of 2 and above and -2 and below share the strong colors; only 0 reaches the
            // gold fallback.
            if (directionScore >= 2) dirColor = 0xFF26A69A;       // teal bullish
            else if (directionScore == 1) dirColor = 0xFF66BB6A;  // light green
            else if (directionScore == -1) dirColor = 0xFFEF9A9A; // light red bearish
            else if (directionScore <= -2) dirColor = 0xFFEF5350;  // red bearish
            else dirColor = 0xFFFFD700;                            // gold neutral
            views.setTextColor(R.id.widget_direction, dirColor);
        } else {
            views.setViewVisibility(R.id.widget_direction, android.view.View.GONE);
        }

        // RSI
        if (showRsi && rsi >= 0) {
            views.setViewVisibility(R.id.widget_rsi, android.view.View.VISIBLE);
            views.setTextViewText(R.id.widget_rsi, "RSI " + Math.round(rsi));
            int rsiColor;
            // Color uses the raw float while the label is rounded, so 70.4 reads "RSI 70" yet is
            // red because it exceeds 70. Exactly 70 or 30 stays gray.
            if (rsi > 70) rsiColor = 0xFFEF5350;
            else if (rsi < 30) rsiColor = 0xFF26A69A;
            else rsiColor = 0xFFAAAAAA;
            views.setTextColor(R.id.widget_rsi, rsiColor);
        } else {
            // This branch covers both a hidden section and missing data; when the section is
            // enabled but no value exists, it stays visible with a "--" placeholder.
            views.setViewVisibility(R.id.widget_rsi, showRsi ? android.view.View.VISIBLE : android.view.View.GONE);
            if (showRsi) views.setTextViewText(R.id.widget_rsi, "RSI --");
        }

        // Long/Short Ratio
        if (showLsRatio && longShortRatio > 0) {
            views.setViewVisibility(R.id.widget_ls_ratio, android.view.View.VISIBLE);
            DecimalFormat lsFmt = new DecimalFormat("0.00");
            views.setTextViewText(R.id.widget_ls_ratio, "L/S " + lsFmt.format(longShortRatio));
            int lsColor;
            // Ratios above 1.5 are teal, below 0.7 red, and 0.7 through 1.5 gray, e.g. 1.62 shows
            // "L/S 1.62" in teal.
            if (longShortRatio > 1.5f) lsColor = 0xFF26A69A;
            else if (longShortRatio < 0.7f) lsColor = 0xFFEF5350;
            else lsColor = 0xFFAAAAAA;
            views.setTextColor(R.id.widget_ls_ratio, lsColor);
        } else {
            views.setViewVisibility(R.id.widget_ls_ratio, showLsRatio ? android.view.View.VISIBLE : android.view.View.GONE);
            if (showLsRatio) views.setTextViewText(R.id.widget_ls_ratio, "L/S --");
        }

        // OI Change
        if (showOiChange && oiChange > -999) {
            views.setViewVisibility(R.id.widget_oi_change, android.view.View.VISIBLE);
            DecimalFormat oiFmt = new DecimalFormat("+0.0;-0.0");
            // One decimal with a forced sign, e.g. 3.456 gives "OI +3.5%", and zero is teal like
            // the 24h change.
            views.setTextViewText(R.id.widget_oi_change, "OI " + oiFmt.format(oiChange) + "%");
            int oiColor = oiChange >= 0 ? 0xFF26A69A : 0xFFEF5350;
            views.setTextColor(R.id.widget_oi_change, oiColor);
        } else {
            views.setViewVisibility(R.id.widget_oi_change, showOiChange ? android.view.View.VISIBLE : android.view.View.GONE);
            if (showOiChange) views.setTextViewText(R.id.widget_oi_change, "OI --");
        }

        // Funding
        if (showFunding && fundingRate > -999) {
            views.setViewVisibility(R.id.widget_funding, android.view.View.VISIBLE);
            DecimalFormat frFmt = new DecimalFormat("0.000");
            // The stored value is printed as-is with three decimals, e.g. 0.0123 gives "FR
            // 0.012%". Values above 0.05 are red, below -0.01 teal, and the band between is gray.
            views.setTextViewText(R.id.widget_funding, "FR " + frFmt.format(fundingRate) + "%");
            int frColor;
            if (fundingRate > 0.05f) frColor = 0xFFEF5350;
            else if (fundingRate < -0.01f) frColor = 0xFF26A69A;
            else frColor = 0xFFAAAAAA;
            views.setTextColor(R.id.widget_funding, frColor);
        } else {
            views.setViewVisibility(R.id.widget_funding, showFunding ? android.view.View.VISIBLE : android.view.View.GONE);
            if (showFunding) views.setTextViewText(R.id.widget_funding, "FR --");
        }

        // Trade/Balance info
        String tradeInfo = prefs.getString("tradeInfo", "");
        float balance = prefs.getFloat("balance", -1f);
        // Trade text takes priority; the balance is shown only when tradeInfo is empty and a
        // non-negative balance is stored, otherwise the row is removed.
        if (!tradeInfo.isEmpty()) {
            views.setViewVisibility(R.id.widget_trade, android.view.View.VISIBLE);
            views.setTextViewText(R.id.widget_trade, tradeInfo);
            // The contains check already covers startsWith, so any text containing "LONG" is teal
            // and everything else is red.
            boolean isLongTrade = tradeInfo.startsWith("LONG") || tradeInfo.contains("LONG");
            views.setTextColor(R.id.widget_trade, isLongTrade ? 0xFF26A69A : 0xFFEF5350);
        } else if (balance >= 0) {
            views.setViewVisibility(R.id.widget_trade, android.view.View.VISIBLE);
            DecimalFormat balFmt = new DecimalFormat("$#,##0.00");
            views.setTextViewText(R.id.widget_trade, "BAL " + balFmt.format(balance));
            views.setTextColor(R.id.widget_trade, 0xFFFFD700);
        } else {
            views.setViewVisibility(R.id.widget_trade, android.view.View.GONE);
        }

        // Tap opens app
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share the same PendingIntent.
        // FLAG_IMMUTABLE is needed because recent Android versions require an explicit mutability
        // flag.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pi);

        // The setters above only record actions on the RemoteViews; nothing on screen changes
        // until this call.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    // Forces an update of all placed widgets
    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, PriceWidgetProvider.class);
        // No placed widgets yields an empty array and the loop does nothing. Unlike onUpdate there
        // is no per-widget catch, so an exception ends the loop and reaches the caller.
        int[] ids = mgr.getAppWidgetIds(cn);
        for (int id : ids) {
            updateWidget(context, mgr, id);
        }
    }
}
