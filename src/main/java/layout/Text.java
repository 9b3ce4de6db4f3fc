/*
 * Fragment that plays a loaded text one word at a time, showing each word as a left part, a red
 * center letter and a right part, with a seek bar and a position counter. A java.util.Timer runs a
 * WordScheduler at an interval of 60000 divided by the speed setting. Each tick hops to the UI
 * thread, asks the shared text object for the next word, updates the views, and ends playback when
 * no word comes back. The speed buttons, seek bar, start button, menu actions and an optional tap
 * on the text all flip the shared play flag and reschedule or cancel the task. setBookInfo has to
 * be called before the view is created, and pausing, detaching and destruction write the reading
 * position back through the BookInfo.
 */
package layout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.misabex.speedreader.R;
import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreader.library.settings.TextSettings;
import com.misabex.speedreader.library.sharedPreferenceWorker.WritableCounter;
import com.misabex.speedreader.library.textWorker.BookInfo;
import com.misabex.speedreader.library.textWorker.Word;

import java.util.Timer;
import java.util.TimerTask;

public class Text extends Fragment {

    /**
     * Inflated layout. Every view lookup in initializeComponents and the background color in
     * onResume go through it.
     */
    private View rootView;

    private SeekBar seekBar;
    private Button speedMinus, speedPlus;
    private ImageButton startStopImage;
    private TextView vertical;
    private LinearLayout layoutWithVerticalLine;
    private RelativeLayout layoutWithWord;
    private LinearLayout linearWithText;

    private TextView horizontal;
    private TextView centerLetter, leftPart, rightPart, speed, textProgress;
    private TextView horizontal2;


    /**
     * Whether playback is running. The start/stop icon, the drag handling and the scheduling all
     * read or flip it, and a task is only scheduled while it is true.
     */
    private boolean play = false;
    /**
     * Milliseconds between words, 60000 divided by the speed setting. At speed 120 it is 500 ms.
     */
    private int currentDelay;
    /**
     * Current tick task. A cancelled TimerTask can't be scheduled again, so every start or speed
     * change replaces it with a new one.
     */
    private WordScheduler timerTask;
    /**
     * One timer is created with the view, and only when the text loaded.
     */
    private Timer timer;

    /**
     * Loaded text and its cursor. The seek bar, the counter and the saved position read its
     * position, and each tick asks it for the next word.
     */
    private com.misabex.speedreader.library.textWorker.Text allText;

    /**
     * Book to open and to save the position into. It must be set before onCreateView, otherwise no
     * text loads.
     */
    private BookInfo bookInfo;

    public Text() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_text, container, false);

        // The banner is requested whether or not the book loads.
        MobileAds.initialize(getContext(), getResources().getString(R.string.banner_text));
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Settings are read first because the delay computed below uses the speed value.
        TextSettings.refreshSettings();
        initializeComponents();

        // A missing BookInfo and a failed load both leave allText null. Then only a toast is shown
        // and no listeners, timer or task are created, which is why later methods check allText or
        // timerTask for null.
        allText = bookInfo == null ? null : com.misabex.speedreader.library.textWorker.Text.newInstance(getContext(), bookInfo.getName());
        if (allText == null) {
            Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
        } else {
            initializeListeners();

            // The seek bar has one step per word: with 500 words its range is 0 to 499, and it
            // starts at the saved position.
            seekBar.setMax(allText.getWords().length - 1);
            seekBar.setProgress(allText.getCurrentPosition());
            // A word is shown right away so the screen isn't empty before playback starts.
            Word nextWord = allText.getWord(3);
            if (nextWord != null) {
                refreshWordText(nextWord);
                refreshCurrentPositionValue();
            }
            currentDelay = (int) (60000.0 / TextSettings.getTextSpeed());
            timer = new Timer();
            timerTask = new WordScheduler();
            getActivity().setTitle(bookInfo.getName());
        }
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any pending tick and saves the cursor minus one, clamped at zero: cursor 5 saves
        // 4, cursor 0 saves 0. Failures, such as a null book or text, go to ExceptionSender
        // instead of crashing.
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            bookInfo.writeNewPosition(allText.getCurrentPosition() - 1 < 0 ? 0 : allText.getCurrentPosition() - 1);
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer made with the view ends here; the next view makes a new one.
        if (timer != null) {
            timer.cancel();
        }
        try {
            // Same save as in onDetach and onPause, so the position is written in whichever of
            // these callbacks runs.
            bookInfo.writeNewPosition(allText.getCurrentPosition() - 1 < 0 ? 0 : allText.getCurrentPosition() - 1);
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Settings are read again so changes made while the fragment was paused take effect on
            // return: speed, size, night mode and tap behavior.
            TextSettings.refreshSettings();
            // speed is null only before onCreateView has found the views, so the whole refresh is
            // skipped then.
            if (speed != null) {
                speed.setText(TextSettings.getTextSpeed() + "");

                centerLetter.setTextSize(TextSettings.getTextSize());
                leftPart.setTextSize(TextSettings.getTextSize());
                rightPart.setTextSize(TextSettings.getTextSize());


                if (allText == null) {
                    Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
                } else {
                    // At a nonzero position the current word is drawn again with the new text
                    // size. At position 0 the word shown by onCreateView stays.
                    if (allText.getCurrentPosition() != 0) {
                        Word nextWord = allText.getWord(1);
                        while (nextWord == null) {
                            nextWord = allText.getWord(3);
                        }
                        refreshWordText(nextWord);
                    }


                    // Night mode swaps black and white for the text, lines, background and button
                    // art. The center letter stays red in both modes.
                    if (TextSettings.isNightMode()) {
                        leftPart.setTextColor(Color.WHITE);
                        rightPart.setTextColor(Color.WHITE);
                        centerLetter.setTextColor(Color.RED);
                        rootView.setBackgroundColor(Color.BLACK);
                        textProgress.setTextColor(Color.WHITE);

                        horizontal.setBackgroundColor(Color.WHITE);
                        horizontal2.setBackgroundColor(Color.WHITE);
                        vertical.setBackgroundColor(Color.WHITE);
                        speed.setTextColor(Color.WHITE);
                        startStopImage.setBackgroundResource(R.drawable.button_start_pause_nigth);
                    } else {
                        leftPart.setTextColor(Color.BLACK);
                        rightPart.setTextColor(Color.BLACK);
                        centerLetter.setTextColor(Color.RED);
                        rootView.setBackgroundColor(Color.WHITE);
                        textProgress.setTextColor(Color.BLACK);

                        horizontal.setBackgroundColor(Color.BLACK);
                        horizontal2.setBackgroundColor(Color.BLACK);
                        vertical.setBackgroundColor(Color.BLACK);
                        speed.setTextColor(Color.BLACK);
                        startStopImage.setBackgroundResource(R.drawable.button_start_pause_day);
                    }

                    // With this setting, tapping the text area toggles playback like the start
                    // button. Otherwise the listener is cleared, so turning the setting off takes
                    // effect.
                    if (TextSettings.isStartStopAfterClick()) {
                        linearWithText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePlay();
                            }
                        });
                    } else {
                        linearWithText.setOnClickListener(null);
                    }

                    // The margins are recomputed each time the fragment comes back, with a
                    // coefficient of 0.9.
                    calculateRightMargin(0.9);
                }
            }
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Pausing the fragment always stops playback and resets the button icon, so returning
            // to it starts paused. It also ends a pause started before leaving (Settings), so the
            // seek bar updates of later ticks don't move the text again.
            play = false;
            isSeekBarEnter = false;
            refreshStartStopImage();
            if (allText != null) {
                // Saved only when the text loaded, with the same cursor-minus-one clamp as the
                // other callbacks.
                bookInfo.writeNewPosition(allText.getCurrentPosition() - 1 < 0 ? 0 : allText.getCurrentPosition() - 1);
            }
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    /**
     * Writes the three parts of a word into their views. A null word leaves the previous word on
     * screen.
     */
    private void refreshWordText(Word nextWord) {
        if (nextWord != null) {
            centerLetter.setText(nextWord.getCenterLetter());
            leftPart.setText(nextWord.getLeftPart());
            rightPart.setText(nextWord.getRightPart());
        }
    }

    /**
     * Looks up every view by id. It must run after inflation and before any listener or refresh
     * method touches a view.
     */
    private void initializeComponents() {
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        speedMinus = (Button) rootView.findViewById(R.id.speed_minus_button);
        speedPlus = (Button) rootView.findViewById(R.id.speed_plus_button);
        startStopImage = (ImageButton) rootView.findViewById(R.id.start_pause_button);
        horizontal = (TextView) rootView.findViewById(R.id.textView4);
        horizontal2 = (TextView) rootView.findViewById(R.id.textView6);
        vertical = (TextView) rootView.findViewById(R.id.textView2);
        centerLetter = (TextView) rootView.findViewById(R.id.center_letter);
        leftPart = (TextView) rootView.findViewById(R.id.left_part);
        rightPart = (TextView) rootView.findViewById(R.id.right_part);
        speed = (TextView) rootView.findViewById(R.id.textView3);
        textProgress = (TextView) rootView.findViewById(R.id.text_progress);
        linearWithText = (LinearLayout) rootView.findViewById(R.id.linear_with_text);

        layoutWithVerticalLine = (LinearLayout) rootView.findViewById(R.id.layout_with_vertical_line);
        layoutWithWord = (RelativeLayout) rootView.findViewById(R.id.layout_with_word);

    }


    /**
     * Wires the speed buttons, seek bar and start button. It is only called once the text has
     * loaded, since the handlers use allText.
     */
    private void initializeListeners() {
        speedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed only drops while above 10. Each change is saved, and a running task is
                // rescheduled with the new delay.
                if (TextSettings.getTextSpeed() > 10) {
                    TextSettings.speedMinus();
                    TextSettings.refreshAndWriteSpeed();
                    refreshSpeedValueAndSchedule();
                }

            }
        });
        speedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below 200 the speed rises. At 200 or more a dialog offers another app in the
                // store instead.
                if (TextSettings.getTextSpeed() < 200) {
                    TextSettings.speedPlus();
                    TextSettings.refreshAndWriteSpeed();
                    refreshSpeedValueAndSchedule();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getResources().getString(R.string.pro_version))
                            .setMessage(R.string.get_pro_version)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The store page opens through an ACTION_VIEW intent. If
                                        // no app handles it, the exception is reported instead of
                                        // crashing.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("market://details?id=com.example.speedreaderpro"));
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        ExceptionSender.sendExceptionToDeveloper(e, getContext());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(getResources().getDrawable(R.mipmap.buy_pro_version))
                            .show();
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The timer also calls setProgress, which fires this callback. The flag limits
                // cursor moves to user drags, between the start and the stop of touch tracking.
                if (isSeekBarEnter) {
                    allText.setCurrentPosition(i);
                    // The word at the new position is fetched and the counter updated, so dragging
                    // previews the text.
                    Word nextWord = allText.getWord(3);
                    refreshWordText(nextWord);
                    refreshCurrentPositionValue();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startOfPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endOfPause();
            }
        });
        startStopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlay();
            }
        });
    }

    /**
     * isSeekBarEnter is true while a seek bar drag is in progress. isWasPlay remembers whether
     * playback ran before the drag, so endOfPause can resume it.
     */
    boolean isSeekBarEnter, isWasPlay;

    /**
     * Runs at the start of a drag and stops playback for its duration, cancelling the task so
     * ticks don't overwrite the user's position.
     */
    public void startOfPause() {
        isSeekBarEnter = true;
        isWasPlay = play;
        if (play) {
            play = false;
            timerTask.cancel();
            refreshStartStopImage();
        }
    }

    /**
     * Runs at the end of a drag and resumes only if playback ran before it, building a new task at
     * the current speed. If it was paused and the cursor is at or past the word count, the
     * end-of-text handling runs.
     */
    public void endOfPause() {
        isSeekBarEnter = false;
        if (isWasPlay) {
            play = true;
            refreshStartStopImage();
            refreshSpeedValueAndSchedule();
        } else {
            if (allText == null) {
                Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
            } else {
                if (allText.getCurrentPosition() >= allText.getWords().length) {
                    textEnd();
                }
            }
        }
    }

    /**
     * Shows the position against the total, for example 120 / 500.
     */
    private void refreshCurrentPositionValue() {
        textProgress.setText(allText.getCurrentPosition() + " / " + allText.getWords().length);
    }

    /**
     * Starting builds and schedules a new task, and stopping cancels the current one. The icon
     * follows either way.
     */
    public void changePlay() {
        play = !play;
        if (play) {
            refreshSpeedValueAndSchedule();
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
        refreshStartStopImage();
    }


    /**
     * Moving the bar here doesn't move the cursor, because isSeekBarEnter is false outside a drag.
     */
    private void refreshSeekBarValue() {
        seekBar.setProgress(allText.getCurrentPosition());
    }

    private void refreshStartStopImage() {
        if (play) {
            startStopImage.setImageResource(R.drawable.pause);
        } else {
            startStopImage.setImageResource(R.drawable.play);
        }
    }

    /**
     * Updates the speed label and the delay in every case, but touches the timer only while
     * playing. The old task is cancelled and replaced, since a cancelled task can't be scheduled
     * again.
     */
    private void refreshSpeedValueAndSchedule() {
        speed.setText(TextSettings.getTextSpeed() + "");
        currentDelay = (int) (60000.0 / TextSettings.getTextSpeed());
        if (play) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new WordScheduler();
            // At position 0 the bar and the first word are reset and the first tick waits 1000 ms.
            // Elsewhere the first tick waits one full delay, such as 500 ms at speed 120.
            if (allText.getCurrentPosition() == 0) {
                refreshSeekBarValue();
                Word nextWord = allText.getWord(2);
                refreshWordText(nextWord);
                timer.schedule(timerTask, 1000, currentDelay);
            } else {
                timer.schedule(timerTask, currentDelay, currentDelay);
            }
        }
    }


    /**
     * Task for one tick. It runs on the timer's background thread, so all view and text work is
     * posted to the UI thread.
     */
    class WordScheduler extends TimerTask {
        Word nextWord;

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    nextWord = allText.getWord(3);
                    // A null word means no word is left, which ends playback.
                    if (nextWord != null) {
                        refreshWordText(nextWord);
                        refreshSeekBarValue();
                        refreshCurrentPositionValue();
                    } else {

                        textEnd();
                    }


                }
            });
        }
    }


    /**
     * Gives the vertical-line layout and the word layout the same right margin, from the display
     * width: margin = width × (1 − c) / (1 + c). With width 1080 and c = 0.9 that is 1080 × 0.1 /
     * 1.9 ≈ 56.8, cast to 56 px. Equal margins keep the two layouts aligned.
     */
    private void calculateRightMargin(double coefficientOfIncrease) {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

        int width = size.x;
        int resultMargin = (int) ((width * (1.0 - coefficientOfIncrease)) / (1.0 + coefficientOfIncrease));


        LinearLayout.LayoutParams paramsVL = (LinearLayout.LayoutParams) layoutWithVerticalLine.getLayoutParams();
        paramsVL.setMargins(0, 0, resultMargin, 0);
        layoutWithVerticalLine.setLayoutParams(paramsVL);

        LinearLayout.LayoutParams paramsWW = (LinearLayout.LayoutParams) layoutWithWord.getLayoutParams();
        paramsWW.setMargins(0, 0, resultMargin, 0);
        layoutWithWord.setLayoutParams(paramsWW);
    }


    /**
     * Jumps to the first word. Any exception, such as a text that never loaded, is reported
     * instead of thrown.
     */
    public void moveToStartMenuClick() {
        try {
            allText.setCurrentPosition(0);
            refreshSeekBarValue();
            refreshWordText(allText.getWord(2));
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    /**
     * Jumps to the last index, which is the seek bar's maximum.
     */
    public void moveToEndMenuClick() {
        try {
            allText.setCurrentPosition(allText.getWords().length - 1);
            refreshSeekBarValue();
            refreshWordText(allText.getWord(2));
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    /**
     * Menu version of the start button, guarded for a text that failed to load.
     */
    public void startPauseMenuClick() {
        if (allText == null) {
            Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
        } else {
            changePlay();
        }
    }


    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * Runs when no word is left. It stops the task, rewinds the cursor to 0 so the next start
     * begins again, and may ask for a rating.
     */
    private void textEnd() {
        Toast.makeText(getContext(), R.string.end_of_text, Toast.LENGTH_SHORT).show();
        timerTask.cancel();
        allText.setCurrentPosition(0);
        play = false;
        refreshStartStopImage();
        showDoYouWantRateThisAppDialog();
    }

    private void showDoYouWantRateThisAppDialog() {
        // The counter is kept in shared preferences under its key. Each text end adds one to its
        // total and saves it before isShow, set up with setShowEachRun(2), decides whether the
        // dialog appears.
        final WritableCounter counter = WritableCounter.newInstance("rate_this_app", getContext());
        counter.setShowEachRun(2);
        counter.setTotalCount(counter.getTotalCount() + 1);
        counter.refreshSharedPreference();

        if (counter.isShow()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.rate_app)
                    .setIcon(R.mipmap.rate_this_app)
                    .setMessage(R.string.like_this_app)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        // Agreeing leads to a second dialog that asks how the user rates the app.
                        public void onClick(DialogInterface dialog, int which) {
                            showRateThisAppTypeDialog();
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Declining turns the counter off and saves it. "Later" leaves the
                            // counter unchanged, so the count keeps running.
                            counter.setWork(false);
                            counter.refreshSharedPreference();
                        }
                    })
                    .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }


    }

    /**
     * A good rating goes to the store page, and a bad one opens an email draft.
     */
    private void showRateThisAppTypeDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.rate_app)
                .setIcon(R.mipmap.rate_this_app)
                .setMessage(R.string.how_you_rate_this_app)
                .setPositiveButton(R.string.good_rate, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        rateInGooglePlay();
                    }
                })
                .setNegativeButton(R.string.bad_rate, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@fastreader.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fast Reader " + getContext().getString(R.string.problem));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.problem_in) + " Fast Reader app.\n\n");
                        // This second setType replaces text/plain, so the chooser lists apps for
                        // message/rfc822.
                        emailIntent.setType("message/rfc822");
                        try {
                            startActivity(Intent.createChooser(emailIntent, getContext().getString(R.string.send_email_using)));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), R.string.no_email_installed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();


    }

    /**
     * Opens the store app for this package. NO_HISTORY keeps it out of the back stack, and
     * NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task. With no store app installed, the
     * same page opens as a web address.
     */
    private void rateInGooglePlay() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }


}
