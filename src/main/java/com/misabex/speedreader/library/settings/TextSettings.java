/*
 * Holds the reader's display settings in static fields backed by the default SharedPreferences.
 * Callers must pass a non-null context to setContext and then call refreshSettings, which opens
 * the preferences and loads each value through its setter. Every setter commits its value before
 * returning, so any setter called before refreshSettings has set sp throws a NullPointerException.
 * speedMinus and speedPlus change only the in-memory speed, and refreshAndWriteSpeed persists it.
 */
package com.misabex.speedreader.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class TextSettings {
    private static volatile int textSpeed;

    private static int textSize;

    private static int textColor;

    private static int centerLetterColor;

    private static boolean nightMode;

    private static String lastBookName;

    private static boolean startStopAfterClick;

    /**
     * Null until setContext succeeds; refreshSettings returns false while it is null.
     */
    private static Context context;

    private static SharedPreferences.Editor editor;

    private static SharedPreferences sp;

    /**
     * A null argument keeps any earlier context and returns false.
     */
    public static boolean setContext(Context _context) {
        if (_context != null) {
            context = _context;
            return true;
        } else return false;
    }

    /**
     * Missing keys take defaults: speed 60, size 20, black text, red centre letter, night mode
     * off, last book "RSVP method", start and stop on click on. Because each setter commits, the
     * first call writes these defaults back, so every key exists afterwards.
     */
    public static boolean refreshSettings() {
        if (context != null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);

            setTextSpeed(sp.getInt("text_speed", 60));

            setTextSize(sp.getInt("text_size", 20));

            setTextColor(sp.getInt("text_color", Color.BLACK));

            setCenterLetterColor(sp.getInt("center_letter_color", Color.RED));

            setNightMode(sp.getBoolean("is_night_mode",false));

            setLastBookName(sp.getString("last_book","RSVP method"));

            setStartStopAfterClick(sp.getBoolean("start_stop_as_click",true));
            return true;
        } else return false;
    }

    /**
     * Steps down and rounds toward zero to a multiple of 10, never below 10: 65 becomes 55 then
     * 50, and 15 becomes 5, then 0, then 10.
     */
    public static void speedMinus() {
        textSpeed -= 10;
        textSpeed = (textSpeed / 10) * 10;

        if (textSpeed < 10) {
            textSpeed = 10;
        }
    }

    /**
     * Steps up and rounds down to a multiple of 10, never above 200: 65 becomes 75 then 70, and
     * 195 becomes 205, then 200.
     */
    public static void speedPlus() {
        textSpeed += 10;
        textSpeed = (textSpeed / 10) * 10;

        if (textSpeed > 200) {
            textSpeed = 200;
        }
    }


    /**
     * Needs sp from refreshSettings; callers use it to persist a speed changed by speedMinus or
     * speedPlus.
     */
    public static void refreshAndWriteSpeed() {
        editor = sp.edit();

        editor.putInt("text_speed", textSpeed);

        editor.commit();
    }

    public static int getTextSpeed() {
        return textSpeed;
    }

    public static int getTextSize() {
        return textSize;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getCenterLetterColor() {
        return centerLetterColor;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /**
     * Stores the speed as given, without the 10 to 200 limits or rounding of speedMinus and
     * speedPlus, and commits it at once.
     */
    public static void setTextSpeed(int textSpeed) {
        TextSettings.textSpeed = textSpeed;
        refreshAndWriteSpeed();
    }

    public static void setTextSize(int textSize) {
        editor = sp.edit();

        editor.putInt("text_size", textSize);

        editor.commit();

        TextSettings.textSize = textSize;
    }

    public static void setTextColor(int textColor) {
        editor = sp.edit();

        editor.putInt("text_color", textColor);

        editor.commit();

        TextSettings.textColor = textColor;
    }

    public static void setCenterLetterColor(int centerLetterColor) {
        editor = sp.edit();

        editor.putInt("center_letter_color", centerLetterColor);

        editor.commit();

        TextSettings.centerLetterColor = centerLetterColor;
    }

    public static void setNightMode(boolean nightMode) {
        editor = sp.edit();

        editor.putBoolean("is_night_mode", nightMode);

        editor.commit();

        TextSettings.nightMode = nightMode;
    }

    public static String getLastBookName() {
        return lastBookName;
    }

    public static void setLastBookName(String lastBookName) {
        editor = sp.edit();

        editor.putString("last_book", lastBookName);

        editor.commit();

        TextSettings.lastBookName = lastBookName;
    }

    public static boolean isStartStopAfterClick() {
        return startStopAfterClick;
    }

    public static void setStartStopAfterClick(boolean startStopAfterClick) {
        editor = sp.edit();

        editor.putBoolean("start_stop_as_click", startStopAfterClick);

        editor.commit();

        TextSettings.startStopAfterClick = startStopAfterClick;
    }
}
