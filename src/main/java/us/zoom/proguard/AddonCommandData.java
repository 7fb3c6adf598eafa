/*
 * Holds a session id, a command and a params string, all fixed at construction and returned
 * unchanged; none is checked, so any of them may be null.
 */
package us.zoom.proguard;

public class AddonCommandData {
    private final String sessionId;
    private final String command;
    private final String params;

    public AddonCommandData(String sessionId, String command, String params) {
        this.sessionId = sessionId;
        this.command = command;
        this.params = params;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCommand() {
        return command;
    }

    public String getParams() {
        return params;
    }
}
