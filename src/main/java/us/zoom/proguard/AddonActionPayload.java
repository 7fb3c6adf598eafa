/*
 * Carries one AddonCommandData as the payload of an ActionEvent, stored as passed, null included.
 */
package us.zoom.proguard;

public class AddonActionPayload extends ActionPayload {
    private final AddonCommandData commandData;

    public AddonActionPayload(AddonCommandData commandData) {
        this.commandData = commandData;
    }

    public AddonCommandData getCommandData() {
        return commandData;
    }
}
