package us.zoom.proguard;

/**
 * A chat app's shortcut; its picture is the app's icon.
 */
public class AppShortcutInfo extends ChatItemModel {
    private final String appId;

    public AppShortcutInfo(String appId, String label) {
        // The row id is always 0 for app shortcuts, so tell them apart by appId.
        super(0, label);
        this.appId = appId;
        setShowIcon(true);
    }

    public String getAppId() {
        return appId;
    }
}
