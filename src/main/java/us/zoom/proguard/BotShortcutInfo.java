package us.zoom.proguard;

/**
 * A robot's shortcut with its action number; its picture is the robot's.
 */
public class BotShortcutInfo extends ChatItemModel {
    private final String robotJid;
    private final int action;

    public BotShortcutInfo(String robotJid, String label, int action) {
        // The action number is also the row id, so getId equals getAction.
        super(action, label);
        this.robotJid = robotJid;
        this.action = action;
        // The icon always shows; the adapter picks the robot's picture, since the row has no icon
        // resource.
        setShowIcon(true);
    }

    public String getRobotJid() {
        return robotJid;
    }

    public int getAction() {
        return action;
    }
}
