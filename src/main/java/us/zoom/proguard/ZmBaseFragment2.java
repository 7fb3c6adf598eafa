package us.zoom.proguard;

/**
 * Base of the pages that open either in SimpleActivity or as a dialog.
 */
public class ZmBaseFragment2 extends ZmBaseFragment {
}
