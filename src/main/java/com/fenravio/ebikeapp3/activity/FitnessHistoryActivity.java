/*
 * Only sets the activity_fitness_history layout. The charts and lists come from that layout, and
 * this class adds no behaviour of its own.
 */
package com.fenravio.ebikeapp3.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;

/**
 * Fitness history, opened by the fitness page's history button: the training records above the
 * resting heart rates, each list under its chart of the last twelve months.
 */
public class FitnessHistoryActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_history);
    }
}
