package com.zensatix.fd170;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the watch's dials and of firmware updates, run from the band's detail screen on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialUpdateJobsTest {

    /** The texts of a view and its children, each followed by '|'. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
