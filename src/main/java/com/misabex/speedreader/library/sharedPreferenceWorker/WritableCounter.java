/*
 * Keeps a named counter in a private SharedPreferences file that bears the counter's name and
 * decides when something is due: show is true only when the counter is working, its total is
 * non-zero and the total is a multiple of showEachRun. newInstance restores saved state, callers
 * change the total through setters, and refreshSharedPreference recomputes show and commits all
 * four values. The first constructor starts a fresh counter without reading or writing storage.
 */
package com.misabex.speedreader.library.sharedPreferenceWorker;

import android.content.Context;
import android.content.SharedPreferences;

public class WritableCounter {

    public static final String SHOW_EACH_RUN = "show_each_run";
    public static final String TOTAL_COUNT = "total_count";
    public static final String IS_WORK = "is_work";
    public static final String SHOW = "show";
    /**
     * Period used when no value has been saved for the counter.
     */
    public static final int DEFAULT_SHOW_EACH_RUN = 2;

    private int showEachRun;
    private int totalCount;
    private boolean show;
    private String nameOfCounter;
    private boolean isWork;

    private Context context;

    /**
     * Nothing is read from storage; a later refreshSharedPreference overwrites any values saved
     * earlier under this name.
     */
    public WritableCounter(Context context, String nameOfCounter, int showEachRun) {
        setContext(context);
        setNameOfCounter(nameOfCounter);
        setShowEachRun(showEachRun);
        setTotalCount(0);
        setShow(false);
        setWork(true);
    }

    /**
     * Takes every value as given and does not recompute show.
     */
    public WritableCounter(Context context, String nameOfCounter, int showEachRun, int totalCount, boolean show, boolean isWork) {
        setContext(context);
        this.nameOfCounter = nameOfCounter;
        this.showEachRun = showEachRun;
        this.totalCount = totalCount;
        this.show = show;
        this.isWork = isWork;
    }

    /**
     * Missing keys default to a period of 2, a total of 0, show off and working on.
     */
    public static WritableCounter newInstance(String nameOfCounter, Context context) {
        SharedPreferences counter = context.getSharedPreferences(nameOfCounter, Context.MODE_PRIVATE);
        return new WritableCounter(context, nameOfCounter,
                counter.getInt(SHOW_EACH_RUN, DEFAULT_SHOW_EACH_RUN),
                counter.getInt(TOTAL_COUNT, 0),
                counter.getBoolean(SHOW, false),
                counter.getBoolean(IS_WORK, true));
    }

    public void refreshSharedPreference() {
        SharedPreferences counter = getContext().getSharedPreferences(nameOfCounter, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = counter.edit();
        editor.putInt(SHOW_EACH_RUN, showEachRun);
        editor.putInt(TOTAL_COUNT, totalCount);
        // With a period of 2, totals 2, 4 and 6 give true, while 3 and 0 give false. When working
        // is off or the total is 0 the modulo is skipped; a period of 0 with a non-zero total
        // throws ArithmeticException.
        show = isWork && (totalCount != 0) && totalCount % showEachRun == 0;
        editor.putBoolean(SHOW, show);
        editor.putBoolean(IS_WORK, isWork);
        // commit writes to storage before this method returns.
        editor.commit();
    }

    public int getShowEachRun() {
        return showEachRun;
    }

    public void setShowEachRun(int showEachRun) {
        this.showEachRun = showEachRun;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isShow() {
        // Recomputed on each call the same way refreshSharedPreference does, and it replaces any
        // value given to setShow.
        this.show = isWork && (totalCount != 0) && totalCount % showEachRun == 0;
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getNameOfCounter() {
        return nameOfCounter;
    }

    public void setNameOfCounter(String nameOfCounter) {
        this.nameOfCounter = nameOfCounter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isWork() {
        return isWork;
    }

    /**
     * Turning work off makes show false at the next isShow or refreshSharedPreference, whatever
     * the total.
     */
    public void setWork(boolean work) {
        isWork = work;
    }
}
