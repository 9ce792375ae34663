package com.video.editor.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.video.editor.view.BottomDialogFragment;
import com.video.editor.view.PrimeActivity;

/**
 * The transition panel. The editor offers no such panel yet; a paid option leads to PrimeActivity
 * and a chosen one is kept.
 */
public class TransitionFragment extends Fragment {
    private BottomDialogFragment.Option selectedOption;

    public void onPrimeOptionClick(BottomDialogFragment.Option option) {
        startActivity(new Intent(getContext(), PrimeActivity.class));
    }

    public void onOptionSelected(BottomDialogFragment.Option option) {
        selectedOption = option;
    }
}
