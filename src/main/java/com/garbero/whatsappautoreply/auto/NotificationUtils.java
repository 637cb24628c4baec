package com.garbero.whatsappautoreply.auto;

import android.app.Notification;

import com.garbero.whatsappautoreply.model.Action;

/**
 * Finds the parts of a posted notification that the service answers through.
 */
public class NotificationUtils {

    /**
     * The notification's first action that takes typed input, or null when it has none.
     * packageName, the replying app's own package, is not needed to find it.
     */
    public static Action getQuickReplyAction(Notification notification, String packageName) {
        if (notification.actions == null) {
            return null;
        }
        for (Notification.Action action : notification.actions) {
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                return new Action(action);
            }
        }
        return null;
    }
}
