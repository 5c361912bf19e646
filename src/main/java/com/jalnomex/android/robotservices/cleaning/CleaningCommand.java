package com.jalnomex.android.robotservices.cleaning;

/** A cleaning command the watch asks the phone to send to a robot. */
public enum CleaningCommand {
    /**
     * The watch can ask for only these two commands.
     */
    START,
    STOP
}
