package us.zoom.proguard;

/**
 * An action from a chat message or a robot: 0 and 1 addon, 2 button, 3 shortcut.
 */
public class ActionEvent<T extends ActionPayload> {
    private final int actionType;
    private final T payload;

    /**
     * The action type is not checked against the payload's kind.
     */
    public ActionEvent(int actionType, T payload) {
        this.actionType = actionType;
        this.payload = payload;
    }

    public int getActionType() {
        return actionType;
    }

    public T getPayload() {
        return payload;
    }
}
