package us.zoom.proguard;

/**
 * What an {@link ActionEvent} carries; each kind holds the command data for the engine.
 */
public abstract class ActionPayload {
}
