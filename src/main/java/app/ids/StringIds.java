/*
 * Gives each string name a fixed int and nothing else, so reading classes get the literal copied
 * in and must be recompiled after any value changes. The 29 values are distinct; 27 fill
 * 2131755020 to 2131755046 without a gap, and the other two are search_menu_title at 2131755257
 * and status_bar_notification_info_overflow at 2131755276.
 */
package app.ids;

public final class StringIds
{
   public static final int abc_capital_off = 2131755026;

   /**
    * The nine menu shortcut labels take 2131755028 to 2131755036 as alt, ctrl, delete, enter,
    * function, meta, shift, space, sym, with the prepend label right after.
    */
   public static final int abc_menu_enter_shortcut_label = 2131755031;
   /**
    * The five search view descriptions run 2131755039 to 2131755043 as clear, query, search,
    * submit, voice.
    */
   public static final int abc_searchview_description_search = 2131755041;
   public static final int abc_menu_meta_shortcut_label = 2131755033;

   public static final int status_bar_notification_info_overflow = 2131755276;

   public static final int abc_searchview_description_voice = 2131755043;

   public static final int abc_menu_space_shortcut_label = 2131755035;

   public static final int abc_menu_delete_shortcut_label = 2131755030;

   public static final int abc_capital_on = 2131755027;

   public static final int abc_search_hint = 2131755038;
   public static final int abc_shareactionprovider_share_with_application = 2131755045;

   public static final int abc_activitychooserview_choose_application = 2131755025;

   public static final int abc_toolbar_collapse_description = 2131755046;
   public static final int abc_action_mode_done = 2131755023;
   public static final int abc_shareactionprovider_share_with = 2131755044;
   public static final int abc_searchview_description_clear = 2131755039;

   public static final int abc_action_bar_up_description = 2131755021;

   public static final int abc_menu_sym_shortcut_label = 2131755036;
   public static final int abc_searchview_description_query = 2131755040;
   public static final int abc_menu_shift_shortcut_label = 2131755034;

   public static final int abc_action_bar_home_description = 2131755020;

   public static final int abc_menu_ctrl_shortcut_label = 2131755029;
   public static final int abc_menu_function_shortcut_label = 2131755032;
   public static final int abc_menu_alt_shortcut_label = 2131755028;

   public static final int abc_prepend_shortcut_label = 2131755037;

   public static final int abc_action_menu_overflow_description = 2131755022;

   public static final int search_menu_title = 2131755257;

   public static final int abc_activity_chooser_view_see_all = 2131755024;
   public static final int abc_searchview_description_submit = 2131755042;
}
