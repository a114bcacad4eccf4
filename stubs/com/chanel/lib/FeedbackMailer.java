/*
 * Stand-in for com.chanel.lib.FeedbackMailer, the feedback mailer from the maker's own library
 * (not available). sendFeedback composes a mail (address, subject, body) in the user's mail app;
 * isDone/setDone is the "rate/feedback flow finished" flag that RateHelper raises when its prompt
 * closes and that MainActivity polls before it finishes.
 */
package com.chanel.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.utility.DebugLog;

public class FeedbackMailer {

    /**
     * Kept for the life of the process. The callers pass no Context, and a flag left over from an
     * earlier run would end a later rate flow at once, so it is not written to disk.
     */
    private static volatile boolean done = false;

    public static boolean isDone() {
        return done;
    }

    public static void setDone(boolean value) {
        done = value;
    }

    /**
     * Opens a mail composer addressed to email. A "mailto:" ACTION_SENDTO is used when a mail app
     * handles it; otherwise an ACTION_SEND of a message/rfc822 in the system chooser.
     */
    public static void sendFeedback(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("message/rfc822");
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_TEXT, body);
            intent = Intent.createChooser(send, subject);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }
}
