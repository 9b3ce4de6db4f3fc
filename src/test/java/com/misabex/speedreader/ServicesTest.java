/*
 * Runs two parts of the app that work without a screen: the service registered for instance-ID
 * token events, and the report that mails an exception. The first resolves the service from the
 * manifest by intent, builds and starts it, and reads the messaging log. The second turns on
 * activity checking so a store link with no handler throws, then checks the mail chooser carrying
 * the stack trace. Removing the chooser afterwards makes ExceptionSender fall back to a toast.
 */
package com.misabex.speedreader;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;

import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTokenRefreshSubscribesToTheChatTopic() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // The service is found by its intent rather than by class name; get(0) fails if the
        // manifest registers none.
        ResolveInfo info = app.getPackageManager().queryIntentServices(event, 0).get(0);
        Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), event)
                .create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.contains("chat_engage"));
    }

    @Test
    public void aFailedStoreLinkOffersTheStackTraceByMailOrSaysNoMailAppIsThere() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        // With checking on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which is what makes the store link fail.
        shadowOf(app).checkActivities(true);
        // A chooser component with a filter for ACTION_CHOOSER gives the mail report somewhere to
        // go.
        ComponentName chooser = new ComponentName("android", "android.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter mailApp = new IntentFilter(Intent.ACTION_CHOOSER);
        mailApp.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, mailApp);

        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.buy_pro_version));
        // Read from the application's record of started activities, and it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, offer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mail = offer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@speedreader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text is the stack trace: it starts with the exception's class name and includes
        // a frame from Main.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("android.content.ActivityNotFoundException"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("at com.misabex.speedreader.Main"));

        // With the chooser gone nothing handles the mail intent, so sending a report shows the
        // no-mail toast instead.
        shadowOf(app.getPackageManager()).removeActivity(chooser);
        ExceptionSender.sendExceptionToDeveloper(new IllegalStateException("boom"), app);
        assertEquals(app.getString(R.string.no_email_installed), ShadowToast.getTextOfLatestToast());
    }
}
