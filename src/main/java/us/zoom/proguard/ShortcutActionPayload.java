/*
 * Carries one ShortcutCommandData as an ActionPayload, fixed at construction.
 */
package us.zoom.proguard;

public class ShortcutActionPayload extends ActionPayload {
    private final ShortcutCommandData commandData;

    public ShortcutActionPayload(ShortcutCommandData commandData) {
        this.commandData = commandData;
    }

    public ShortcutCommandData getCommandData() {
        return commandData;
    }
}
