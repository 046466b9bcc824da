/*
 * Gathers integer ids for notification text appearances and compatibility widget styles as
 * compile-time constants. Their values are copied into the code that uses them, so a change here
 * takes effect only once that code is compiled again.
 */
package app.resources;

public final class StyleIds {

	public static final int TextAppearance_Compat_Notification = 2131558427;
	public static final int TextAppearance_Compat_Notification_Info = 2131558428;
	public static final int TextAppearance_Compat_Notification_Line2 = 2131558430;
	public static final int TextAppearance_Compat_Notification_Time = 2131558433;
	public static final int TextAppearance_Compat_Notification_Title = 2131558435;
	public static final int Widget_Compat_NotificationActionContainer = 2131558439;
	public static final int Widget_Compat_NotificationActionText = 2131558440;
	public static final int Widget_Support_CoordinatorLayout = 2131558441;
}
