/*
 * Int codes shared by the card-editing classes: two visibility flags stored as 0 or 1 characters,
 * and card type codes 0 to 9 stored in the saved order string.
 */
package com.zensatix.common.function.editcard;

public class CardTypeConstant {

    public final static int CARD_INVISIBILE = 0; //卡片不显示
    public final static int CARD_VISIBILE = 1; //卡片显示

    /**
     * Every type code is a single digit, which the editing code relies on when it reads one
     * character per card with charAt minus '0'.
     */
    public final static int BLOOD_SUGAR = 0; //血糖
    public final static int MOTION_RECORD = 1; //运动记录
    public final static  int HEART_RATE = 2; //心率
    public final static int SLEEP = 3; //睡眠
    public final static int PRESSURE = 4; //压力
    public final static int OXYGEN_SATURATION = 5; //血氧
    public final static int TEMPERATURE_PASTE = 6; //体温
    public final static int BLOOD_PRESSURE = 7; //血压
    public final static int AIR_PUMP_BLOOD_PRESSURE = 8; //气泵血压
    public final static int PHYSIOLOGICAL_PERIOD = 9; //生理周期
}
