/*
 * Shows one quiz question whose title comes from the fragment arguments, with four checkboxes
 * worth 1 to 4 points. The first accepted check disables all four boxes and reports its score to
 * the host through FragmentListener, so each question is scored at most once. A check that arrives
 * inside CommonUtils' fast-click window is undone instead of scored. onAttach rejects any host
 * that does not implement FragmentListener, and newInstance is the way to build the fragment with
 * its arguments.
 */
package com.zensatix.fd170.pressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class FD170PressureQuestionFragment extends Fragment {

    private static final String TAG = "QuestionFragment";
    private static String KEY_POSITION = "POSITION";
    private static final String KEY_TITLE = "TITLE";

    private FragmentListener mFragmentListener;
    private TextView subject_tv;
    private CheckBox mCheckBoxA, mCheckBoxB, mCheckBoxC, mCheckBoxD;
    /**
     * Holds the value of the box that was accepted, 1 for A through 4 for D.
     */
    private int score ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fd170_fragment_pressure_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the method returns before any listener is set, so the boxes never
        // report a score.
        if (bundle == null) {
            return;
        }

        String title = bundle.getString(KEY_TITLE);

        mCheckBoxA = view.findViewById(R.id.fd170_pressure_cb_Select_answer1);
        mCheckBoxB = view.findViewById(R.id.fd170_pressure_cb_Select_answer2);
        mCheckBoxC = view.findViewById(R.id.fd170_pressure_cb_Select_answer3);
        mCheckBoxD = view.findViewById(R.id.fd170_pressure_cb_Select_answer4);

        subject_tv = view.findViewById(R.id.fd170_pressure_subject_tv);
        subject_tv.setText(title);

        mCheckBoxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change inside the fast-click window is not accepted: a box checked then is
                // unchecked again, no score is sent and the boxes stay enabled.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (isChecked) {

                        // Disabling every box before reporting keeps a second box from sending
                        // another score for the same question.
                        noClick();
                        score = 1;
                        mFragmentListener.onFragment(score);
                    }
                } else if (isChecked) {
                    buttonView.setChecked(false);
                }

            }
        });


        mCheckBoxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!CommonUtils.isFastDoubleClick()) {
                    if (isChecked) {
                        // Unchecking, where isChecked is false, is ignored in both branches, so
                        // only a new check can score.
                        noClick();
                        score = 2;
                        mFragmentListener.onFragment(score);
                    }
                } else if (isChecked) {
                    buttonView.setChecked(false);
                }
            }
        });


        mCheckBoxC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!CommonUtils.isFastDoubleClick()) {
                    if (isChecked) {
                        noClick();
                        score = 3;
                        mFragmentListener.onFragment(score);
                    }
                } else if (isChecked) {
                    buttonView.setChecked(false);
                }
            }
        });

        mCheckBoxD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!CommonUtils.isFastDoubleClick()) {
                    if (isChecked) {
                        noClick();
                        score = 4;
                        mFragmentListener.onFragment(score);
                    }
                } else if (isChecked) {
                    // setChecked(false) fires this listener again with isChecked false, which
                    // changes nothing.
                    buttonView.setChecked(false);
                }

            }
        });
    }

    /**
     * Turns off all four boxes; nothing in this fragment turns them back on.
     */
    public void noClick() {
        mCheckBoxA.setEnabled(false);
        mCheckBoxB.setEnabled(false);
        mCheckBoxC.setEnabled(false);
        mCheckBoxD.setEnabled(false);
    }

    /**
     * Packs position and title into the argument Bundle; onViewCreated reads the title from it.
     */
    public static FD170PressureQuestionFragment newInstance(int position, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        bundle.putString(KEY_TITLE, title);
        FD170PressureQuestionFragment fragment = new FD170PressureQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context itself must be the listener; attaching to any other context fails at
        // once with IllegalArgumentException instead of later on a null listener.
        if (!(context instanceof FragmentListener)) {
            throw new IllegalArgumentException("Activity must implements FragmentListener");
        }
        mFragmentListener = (FragmentListener) context;
    }


    /**
     * Receives the chosen answer's score, 1 to 4, once per question.
     */
    public interface FragmentListener {
        void onFragment(int score) ;
    }
}
