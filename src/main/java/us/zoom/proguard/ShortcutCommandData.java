/*
 * Holds the fields of one shortcut command, each set once in the constructor and read through a
 * getter. No argument is checked, so any field may be null.
 */
package us.zoom.proguard;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutCommandData {
    private final String sessionId;
    private final String robotJid;
    private final String commandId;
    private final String messageId;
    /**
     * The one mutable part: the given AtomicBoolean is stored as is, so the caller and this object
     * share its state.
     */
    private final AtomicBoolean pendingState;
    private final String appId;
    private final String threadId;
    private final String params;
    private final String extra;

    public ShortcutCommandData(String sessionId, String robotJid, String commandId, String messageId,
        AtomicBoolean pendingState, String appId, String threadId, String params, String extra) {
        this.sessionId = sessionId;
        this.robotJid = robotJid;
        this.commandId = commandId;
        this.messageId = messageId;
        this.pendingState = pendingState;
        this.appId = appId;
        this.threadId = threadId;
        this.params = params;
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRobotJid() {
        return robotJid;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns that same AtomicBoolean instance, so a change made through it is seen by every
     * holder of the reference.
     */
    public AtomicBoolean getPendingState() {
        return pendingState;
    }

    public String getAppId() {
        return appId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getParams() {
        return params;
    }

    public String getExtra() {
        return extra;
    }
}
