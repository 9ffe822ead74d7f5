/*
 * Holds the preference key for the first-run welcome card, which MainActivity reads and clears.
 */
package com.quarivex.cancionero_prejuvenil;

public class Constants {
    public final static String SHOW_NOTICE_1ST_WELCOME = "show-notice-1st-welcome";
}
