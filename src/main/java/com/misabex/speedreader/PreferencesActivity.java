/*
 * Binds three controls to TextSettings. Each control starts from the stored value and writes back
 * on every change, with no save step. The bar's progress is an offset from MIN_TEXT_SIZE, so a
 * stored size and a progress value convert by adding or subtracting it. The activity itself holds
 * nothing, and the label beside the bar is read again from TextSettings after each write.
 */
package com.misabex.speedreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misabex.speedreader.library.settings.TextSettings;

/**
 * Edits what the reader applies on resume: night mode, text size and tapping the text to start or
 * pause. Each change is stored at once through TextSettings, in the default preferences.
 */
public class PreferencesActivity extends AppCompatActivity {

    /**
     * The text size bar runs from MIN_TEXT_SIZE to MIN_TEXT_SIZE + TEXT_SIZE_STEPS.
     */
    private static final int MIN_TEXT_SIZE = 10;
    /**
     * With MIN_TEXT_SIZE 10 and 50 steps, progress 0..50 stands for sizes 10..60.
     */
    private static final int TEXT_SIZE_STEPS = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // The context is set before refreshSettings and before any getter, so the controls below
        // start from the stored values.
        TextSettings.setContext(getBaseContext());
        TextSettings.refreshSettings();

        CheckBox nightMode = (CheckBox) findViewById(R.id.night_mode_check);
        // setChecked runs before the listener is attached, so showing the stored value writes
        // nothing back.
        nightMode.setChecked(TextSettings.isNightMode());
        nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextSettings.setNightMode(isChecked);
            }
        });

        CheckBox startStopAsClick = (CheckBox) findViewById(R.id.start_stop_check);
        startStopAsClick.setChecked(TextSettings.isStartStopAfterClick());
        startStopAsClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextSettings.setStartStopAfterClick(isChecked);
            }
        });

        final TextView textSizeValue = (TextView) findViewById(R.id.text_size_value);
        textSizeValue.setText(getString(R.string.text_size) + ": " + TextSettings.getTextSize());
        SeekBar textSize = (SeekBar) findViewById(R.id.text_size_seek);
        textSize.setMax(TEXT_SIZE_STEPS);
        // A stored size of 24 puts the bar at 14. As with the check boxes, the listener is
        // attached only after this, so no write happens here.
        textSize.setProgress(TextSettings.getTextSize() - MIN_TEXT_SIZE);
        textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label reads the size back from TextSettings rather than using progress.
                // Progress 14 writes 24 and shows 24.
                TextSettings.setTextSize(MIN_TEXT_SIZE + progress);
                textSizeValue.setText(getString(R.string.text_size) + ": " + TextSettings.getTextSize());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
