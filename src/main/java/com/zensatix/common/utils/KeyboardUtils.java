/*
 * Shows or hides the soft keyboard through InputMethodManager, starting from a view, a context or
 * an activity. Hiding by context does nothing unless the context is an activity.
 */
package com.zensatix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具类
 */

public class KeyboardUtils {

    /**
     * 显示键盘
     */
    public static void showInputMethod(View etSearch) {
        if (etSearch == null) {
            return;
        }
        // Only an EditText is focused first; other views are passed on as they are.
        if (etSearch instanceof EditText) {
            etSearch.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏键盘
     * @param searchView
     * 没有焦点隐藏会报错
     */
    public static void hideInputMethod(View searchView) {
        try {
            // Hides using the view's window token. Any exception, such as one from a null view, is
            // printed and ignored.
            InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideInputMethod(Context context) {
        if (context instanceof Activity) {
            KeyboardUtils.hideInputMethod((Activity) context);
        }
    }

    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers whichever view in the window holds the keyboard.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

}
