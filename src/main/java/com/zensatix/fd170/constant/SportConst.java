/*
 * Constants for sport types, result tabs, chart kinds, sport states and goal kinds. The integer
 * groups reuse the same numbers: 1 to 4 appear as sport types, tabs and charts, and 5 to 7 appear
 * as both sport types and states. A value therefore has meaning only once its group is known.
 */
package com.zensatix.fd170.constant;

public class SportConst {

    public static final int SPORT_NO_TYPE = 0;
    public static final int SPORT_OUTDOOR_RUN = 1;
    public static final int SPORT_OUTDOOR_WALK = 2;
    public static final int SPORT_CYCLE = 3;
    public static final int SPORT_INDOOR_RUN = 4;
    public static final int SPORT_INDOOR_CYCLE = 5;
    public static final int SPORT_INDOOR_WALK = 6;
    public static final int SPORT_ROWING_MACHINE = 7;
    public static final int SPORT_OTHER_TYPE = 8;
    public static final int SPORT_MOUNTAINEERING = 9;
    public static final int SPORT_ON_FOOT = 10;
    public static final int SPORT_CROSS_COUNTRY_RUNNING = 11;
    public static final int SPORT_ELLIPTICAL_MACHINE = 12;
    /**
     * -1 lies outside the 0 to 12 range of single types, so it can select all types without
     * clashing with any of them.
     */
    public static final int SPORT_ALL_TYPE = -1;

    public static final int SPORT_TRACK = 1;
    public static final int SPORT_PACE = 2;
    public static final int SPORT_CHART = 3;
    public static final int SPORT_DETAILS = 4;

    public static final int SPORT_CHART_HR = 1;
    public static final int SPORT_CHART_PACE = 2;
    public static final int SPORT_CHART_STEP_PACE = 3;
    public static final int SPORT_CHART_SPEED = 4;

    public static final int SPORT_STATE_START = 5;
    public static final int SPORT_STATE_PAUSE = 6;
    public static final int SPORT_STATE_END = 7;

    /**
     * Goal kinds are the strings "0" to "3" rather than ints, so compare them with equals, not ==.
     */
    public static final String GOAL_NONE = "0";

    public static final String DISTANCE_GOAL = "1";

    public static final String CALORIE_GOAL = "2";

    public static final String TIME_GOAL = "3";
}
