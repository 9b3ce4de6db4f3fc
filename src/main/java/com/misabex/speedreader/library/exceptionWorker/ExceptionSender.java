/*
 * Builds a mail intent whose body is the exception's printed stack trace, wraps it in a chooser
 * and starts it from the given context. If no app can take the chooser, a toast says so. The
 * method is static, keeps no state and sends its own failures only to the log.
 */
package com.misabex.speedreader.library.exceptionWorker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.misabex.speedreader.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Offers to mail a caught exception's stack trace to the support address. Callers pass base
 * contexts, so the chooser starts as a new task.
 */
public class ExceptionSender {

    public static void sendExceptionToDeveloper(Exception exception, Context context) {
        try {
            StringWriter stackTrace = new StringWriter();
            // printStackTrace writes the full trace, causes included, into the writer, which
            // becomes the mail body.
            exception.printStackTrace(new PrintWriter(stackTrace));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that send mail rather than every app that can
            // share text.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@speedreader.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fast Reader " + context.getString(R.string.error_report));
            emailIntent.putExtra(Intent.EXTRA_TEXT, stackTrace.toString());

            Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.send_email_using));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(chooser);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.no_email_installed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("ExceptionSender", "Could not report " + exception, e);
        }
    }
}
