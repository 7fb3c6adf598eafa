/*
 * An action payload that carries the command data of a pressed message button; the data is set
 * once and is only read after that.
 */
package us.zoom.proguard;

public class ButtonActionPayload extends ActionPayload {
    private final ButtonCommandData commandData;

    public ButtonActionPayload(ButtonCommandData commandData) {
        this.commandData = commandData;
    }

    public ButtonCommandData getCommandData() {
        return commandData;
    }
}
