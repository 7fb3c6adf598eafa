/*
 * Mutable row model that BaseListAdapter.getView reads to choose the label, the colour and the
 * icon. The no-argument and two-argument constructors leave the icon hidden with iconRes -1. The
 * four-argument constructor turns showIcon on, and subclasses may also set it themselves.
 */
package us.zoom.proguard;

import androidx.annotation.Nullable;

/**
 * One row of a chat list or menu: its id, label, text colour (0: the default) and icon (-1: none).
 */
public class ChatItemModel {
    private int id;
    @Nullable
    private String label;
    private int textColor;
    /**
     * Any value not above 0, such as this -1, makes the adapter treat the row as having no icon
     * resource and ask for a shortcut picture instead.
     */
    private int iconRes = -1;
    private boolean showIcon;
    @Nullable
    private String iconContentDescription;

    public ChatItemModel() {
    }

    public ChatItemModel(int id, @Nullable String label) {
        this.id = id;
        this.label = label;
    }

    public ChatItemModel(int id, @Nullable String label, int textColor, int iconRes) {
        // Sets showIcon to true even when iconRes is -1. In that case the row shows a shortcut
        // picture or, if there is none, an empty image.
        this(id, label);
        this.textColor = textColor;
        this.iconRes = iconRes;
        this.showIcon = true;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Nullable
    public String getIconContentDescription() {
        return iconContentDescription;
    }

    public void setIconContentDescription(@Nullable String iconContentDescription) {
        this.iconContentDescription = iconContentDescription;
    }
}
