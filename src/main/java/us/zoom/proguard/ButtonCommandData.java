/*
 * Immutable bundle of the identifiers a message button command carries: the chat session, the
 * message, the action, the robot, the button's value and the thread. The constructor stores each
 * value unchanged and nothing checks them, so any of them may be null.
 */
package us.zoom.proguard;

public class ButtonCommandData {
    private final String sessionId;
    private final String messageId;
    private final String actionId;
    private final String robotJid;
    private final String value;
    private final String threadId;

    public ButtonCommandData(String sessionId, String messageId, String actionId, String robotJid, String value,
        String threadId) {
        this.sessionId = sessionId;
        this.messageId = messageId;
        this.actionId = actionId;
        this.robotJid = robotJid;
        this.value = value;
        this.threadId = threadId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getRobotJid() {
        return robotJid;
    }

    public String getValue() {
        return value;
    }

    public String getThreadId() {
        return threadId;
    }
}
