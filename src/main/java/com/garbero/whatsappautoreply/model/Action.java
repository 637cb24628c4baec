package com.garbero.whatsappautoreply.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A notification's reply action: the intent that delivers a reply to the app that posted it.
 */
public class Action {

    private PendingIntent pendingIntent;
    private RemoteInput[] remoteInputs;

    public Action(Notification.Action action) {
        this.pendingIntent = action.actionIntent;
        this.remoteInputs = action.getRemoteInputs();
    }

    // sends text as the answer to every input of the action, as if typed into the notification
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        for (RemoteInput remoteInput : remoteInputs) {
            bundle.putCharSequence(remoteInput.getResultKey(), text);
        }
        RemoteInput.addResultsToIntent(remoteInputs, intent, bundle);
        pendingIntent.send(context, 0, intent);
    }
}
