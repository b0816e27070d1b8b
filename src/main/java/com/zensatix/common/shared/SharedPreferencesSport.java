/*
 * Holds sport-goal and sport-sound preference keys for use with the inherited
 * SharedPreferencesUtils helpers.
 */
package com.zensatix.common.shared;

public class SharedPreferencesSport extends SharedPreferencesUtils {
    public static String NEW_SPORT_GOAL_STATUS = "new_sport_goal_status";
    public static String NEW_SPORT_GOAL_VALUE = "new_sport_goal_value";

    public static String SPORT_TB_SOUND = "SPORT_TB_SOUND";
}
