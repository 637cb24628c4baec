package com.garbero.whatsappautoreply.model;

/**
 * One saved reply message as a row of the on/off screen, and whether it is the chosen one.
 */
public class Status {

    public String title;
    public String message;
    public boolean isChecked;

    public Status(String title, String message, boolean isChecked) {
        this.title = title;
        this.message = message;
        this.isChecked = isChecked;
    }
}
