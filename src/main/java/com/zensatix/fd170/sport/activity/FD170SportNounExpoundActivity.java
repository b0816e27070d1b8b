/*
 * Explains sport terms in five collapsible sections: heart rate, step pace, run posture, training
 * performance and swimming performance. Each section has a header row, a note layout and an arrow
 * image. Tapping a header flips that section's flag, shows the note or sets it to GONE, and swaps
 * the arrow between down and up. Each section keeps its own flag and views, so tapping one never
 * changes another.
 */
package com.zensatix.fd170.sport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

public class FD170SportNounExpoundActivity extends BaseActivity {

    /**
     * Arrow images, one per section: down when collapsed, arrow_up when expanded.
     */
    private ImageView img_heart_rate, img_step_pace, img_run_posture, img_train_performance, img_swimming_performance;
    /**
     * All flags start false, so the first tap on a header expands its section.
     */
    private boolean isShowHeartRate = false, isShowStepPace = false, isShowRunPosture = false, isShowTrainPerformance = false;
    /**
     * Note containers switch between VISIBLE and GONE. GONE drops them from the layout, so the
     * scrolling content shrinks when a section closes.
     */
    private LinearLayout heart_rate_note_ll, step_pace_note_ll, run_posture_note_ll, train_performance_note_ll, swimming_performance_note_ll;
    private ScrollView scrollView;
    /**
     * The swimming flag is declared apart from the others but follows the same toggle rule in
     * onClick.
     */
    private boolean isShowSwimmingPerformance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_noun);
        initView();
    }

    private void initView() {
        scrollView = findViewById(R.id.sport_noun_scroll_view);
        // Only the back button and the five header rows get click listeners; the note layouts do
        // not respond to taps.
        findViewById(R.id.sport_noun_back).setOnClickListener(this);
        findViewById(R.id.heart_rate_ll).setOnClickListener(this);
        heart_rate_note_ll = findViewById(R.id.heart_rate_note_ll);
        img_heart_rate = findViewById(R.id.img_heart_rate);

        findViewById(R.id.step_pace_ll).setOnClickListener(this);
        step_pace_note_ll = findViewById(R.id.step_pace_note_ll);
        img_step_pace = findViewById(R.id.img_step_pace);

        findViewById(R.id.run_posture_ll).setOnClickListener(this);
        run_posture_note_ll = findViewById(R.id.run_posture_note_ll);
        img_run_posture = findViewById(R.id.img_run_posture);

        findViewById(R.id.train_performance_ll).setOnClickListener(this);
        train_performance_note_ll = findViewById(R.id.train_performance_note_ll);
        img_train_performance = findViewById(R.id.img_train_performance);

        findViewById(R.id.swimming_performance_ll).setOnClickListener(this);
        swimming_performance_note_ll = findViewById(R.id.swimming_performance_note_ll);
        img_swimming_performance = findViewById(R.id.img_swimming_performance);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.sport_noun_back) {
            finish();
        } else if (id == R.id.heart_rate_ll) {
            // Each branch updates its flag before changing the views, keeping flag, visibility and
            // arrow in step. Tapping twice returns a section to collapsed with the down arrow.
            if (isShowHeartRate) {
                isShowHeartRate = false;
                heart_rate_note_ll.setVisibility(View.GONE);
                img_heart_rate.setImageResource(R.drawable.down);
            } else {
                isShowHeartRate = true;
                heart_rate_note_ll.setVisibility(View.VISIBLE);
                img_heart_rate.setImageResource(R.drawable.arrow_up);
            }
        } else if (id == R.id.step_pace_ll) {
            if (isShowStepPace) {
                isShowStepPace = false;
                step_pace_note_ll.setVisibility(View.GONE);
                img_step_pace.setImageResource(R.drawable.down);
            } else {
                isShowStepPace = true;
                step_pace_note_ll.setVisibility(View.VISIBLE);
                img_step_pace.setImageResource(R.drawable.arrow_up);
            }
        } else if (id == R.id.run_posture_ll) {
            if (isShowRunPosture) {
                isShowRunPosture = false;
                run_posture_note_ll.setVisibility(View.GONE);
                img_run_posture.setImageResource(R.drawable.down);
            } else {
                isShowRunPosture = true;
                run_posture_note_ll.setVisibility(View.VISIBLE);
                img_run_posture.setImageResource(R.drawable.arrow_up);
            }
        } else if (id == R.id.train_performance_ll) {
            // Same toggle as above for training performance, using its own flag, note layout and
            // arrow.
            if (isShowTrainPerformance) {
                isShowTrainPerformance = false;
                train_performance_note_ll.setVisibility(View.GONE);
                img_train_performance.setImageResource(R.drawable.down);
            } else {
                isShowTrainPerformance = true;
                train_performance_note_ll.setVisibility(View.VISIBLE);
                img_train_performance.setImageResource(R.drawable.arrow_up);
            }
        } else if (id == R.id.swimming_performance_ll) {
            // Same toggle for swimming performance; once expanded, it closes only when its own
            // header is tapped again.
            if (isShowSwimmingPerformance) {
                isShowSwimmingPerformance = false;
                swimming_performance_note_ll.setVisibility(View.GONE);
                img_swimming_performance.setImageResource(R.drawable.down);
            } else {
                isShowSwimmingPerformance = true;
                swimming_performance_note_ll.setVisibility(View.VISIBLE);
                img_swimming_performance.setImageResource(R.drawable.arrow_up);
            }
        }
    }
}
