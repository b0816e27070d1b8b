package com.zensatix.common.utils;

/**
 * Stress calibration from the ten-question questionnaire of FD170PressureQuestionActivity.
 */
public class PressureCalibrationUtils {

    private static final int MIN_ANSWER = 1;
    private static final int MAX_ANSWER = 4;
    private static final int MIN_SCORE = 1;
    private static final int MAX_SCORE = 99;

    /**
     * Each answer counts 1 (least stress) to 4 (most); values outside are clamped. The mean answer
     * is mapped linearly onto the stress scale 1 to 99 the band and the check screen use, so all
     * 1s give 1 and all 4s give 99. No answers give 0 (no calibration).
     */
    public int algo_hrv_get_questionnaire_scores(int[] answers) {
        if (answers == null || answers.length == 0) {
            return 0;
        }
        int sum = 0;
        for (int answer : answers) {
            sum += Math.max(MIN_ANSWER, Math.min(MAX_ANSWER, answer)) - MIN_ANSWER;
        }
        float ratio = (float) sum / (answers.length * (MAX_ANSWER - MIN_ANSWER));
        return Math.round(MIN_SCORE + ratio * (MAX_SCORE - MIN_SCORE));
    }
}
