/*
 * Defines the intro pages that Main starts when WelcomeHelper reports them as required.
 * createPages adds four pages one after another, and each pairs a heading string with a body
 * string, an image and a background color.
 */
package com.misabex.speedreader;

import com.honu.aloha.BaseWelcomeActivity;
import com.honu.aloha.PageDescriptor;

public class WelcomeActivity extends BaseWelcomeActivity {

    @Override
    public void createPages() {
        addPage(new PageDescriptor(R.string.screen_first_head, R.string.screen_first,
                R.drawable.read_everywhere, R.color.first));
        addPage(new PageDescriptor(R.string.screen_second_head, R.string.screen_second,
                R.drawable.read_fast, R.color.second));
        addPage(new PageDescriptor(R.string.screen_third_head, R.string.screen_third,
                R.drawable.easy_book_add, R.color.third));
        addPage(new PageDescriptor(R.string.screen_four_head, R.string.screen_four,
                R.drawable.fast_book_adding, R.color.four));
    }
}
