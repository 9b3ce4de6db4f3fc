// Stand-in for the welcome-screen library com.honu.aloha, which no registry serves: it shows the
// pages in the order added, each with its heading (android.R.id.title), text (summary), image
// (icon) and background colour; the button (button1) goes on, and on the last page finishes the
// welcome for good.
package com.honu.aloha;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWelcomeActivity extends Activity {

    private final List<PageDescriptor> pages = new ArrayList<PageDescriptor>();
    private int current;

    private LinearLayout root;
    private TextView heading;
    private TextView text;
    private ImageView image;
    private Button next;

    public abstract void createPages();

    public void addPage(PageDescriptor page) {
        pages.add(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPages();

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        image = new ImageView(this);
        image.setId(android.R.id.icon);
        heading = new TextView(this);
        heading.setId(android.R.id.title);
        heading.setTextSize(24);
        text = new TextView(this);
        text.setId(android.R.id.summary);
        text.setTextSize(16);
        for (TextView view : new TextView[]{heading, text}) {
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
        }
        next = new Button(this);
        next.setId(android.R.id.button1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < pages.size() - 1) {
                    showPage(current + 1);
                } else {
                    WelcomeHelper.setWelcomeDone(BaseWelcomeActivity.this);
                    finish();
                }
            }
        });

        root.addView(image);
        root.addView(heading);
        root.addView(text);
        root.addView(next);
        setContentView(root);
        showPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", current);
    }

    private void showPage(int index) {
        current = index;
        PageDescriptor page = pages.get(index);
        root.setBackgroundColor(getResources().getColor(page.colour));
        image.setImageResource(page.image);
        heading.setText(page.heading);
        text.setText(page.text);
        next.setText(index < pages.size() - 1 ? "Next" : "Done");
    }
}
