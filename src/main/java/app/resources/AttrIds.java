/*
 * Gathers integer ids for font, layout and coordinator attributes as compile-time constants.
 * Because each one is a static final literal, the compiler copies its value into the code that
 * uses it. A changed value here therefore reaches that code only when it is compiled again, so the
 * constants and the code that uses them must be rebuilt together.
 */
package app.resources;

public final class AttrIds {

	public static final int alpha = 2130903040;
	public static final int coordinatorLayoutStyle = 2130903058;
	public static final int font = 2130903065;
	public static final int fontProviderAuthority = 2130903066;
	public static final int fontProviderCerts = 2130903067;
	public static final int fontProviderFetchStrategy = 2130903068;
	public static final int fontProviderFetchTimeout = 2130903069;
	public static final int fontProviderPackage = 2130903070;
	public static final int fontProviderQuery = 2130903071;
	public static final int fontStyle = 2130903072;
	public static final int fontVariationSettings = 2130903073;
	public static final int fontWeight = 2130903074;
	public static final int keylines = 2130903077;
	public static final int layout_anchor = 2130903083;
	public static final int layout_anchorGravity = 2130903084;
	public static final int layout_behavior = 2130903085;
	public static final int layout_dodgeInsetEdges = 2130903086;
	public static final int layout_insetEdge = 2130903087;
	public static final int layout_keyline = 2130903088;
	public static final int statusBarBackground = 2130903110;
	public static final int ttcIndex = 2130903111;
}
