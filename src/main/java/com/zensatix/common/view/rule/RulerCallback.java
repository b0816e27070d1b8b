package com.zensatix.common.view.rule;

/**
 * Told the ruler's value whenever it changes (while scrolling and on refreshRuler).
 */
public interface RulerCallback {

    void onScaleChanging(float scale);
}
