/*
 * Shows a four-column grid of transition options through TransitionAdapter, which calls back into
 * onPrimeOptionClick or onOptionSelected. onOptionSelected turns the option's place in the list
 * into a new GlFilter, or null for None, and passes it to the host activity. The host is the
 * OnTransitionListener, taken in onAttach, so onAttach must run before any click. Cancel and
 * confirm go straight to the host. The host can mark the current choice with setSelectedIcon, but
 * only after onCreateView has built the adapter.
 */
package com.video.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filter.more.filter.GlFilter;
import com.filter.more.transition.GlTransitionWipeRight;
import com.filter.more.transition.GlTransitionWipeUp;
import com.video.editor.adapter.TransitionAdapter;
import com.video.editor.cool.R;
import com.video.editor.view.BottomDialogFragment;
import com.video.editor.view.PrimeActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The transition panel: None and one option per transition, for the cut the editor opened it on.
 * A paid option leads to PrimeActivity; a chosen one goes to the editor with its icon.
 */
public class TransitionFragment extends Fragment {
    /**
     * The order is fixed and meaningful: onOptionSelected maps index 1 to wipe right and index 2
     * to wipe up, and setSelectedIcon falls back to index 0.
     */
    private final List<BottomDialogFragment.Option> options = Arrays.asList(
            new BottomDialogFragment.Option(R.drawable.ic_option_none, "None"),
            new BottomDialogFragment.Option(R.drawable.ic_transition_wipe_right, "Wipe right"),
            new BottomDialogFragment.Option(R.drawable.ic_transition_wipe_up, "Wipe up"));
    /**
     * Null until onCreateView runs, so setSelectedIcon must not be called before then.
     */
    private TransitionAdapter adapter;
    private OnTransitionListener listener;

    public interface OnTransitionListener {
        /** transition is null for None, and then iconResId is 0. */
        void onTransitionSelected(GlFilter transition, int iconResId);

        void onCancel();

        void onConfirm();
    }

    /**
     * If the host activity does not implement OnTransitionListener, the cast below throws
     * ClassCastException while the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnTransitionListener.
        listener = (OnTransitionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transition_layout, container, false);
        RecyclerView list = view.findViewById(R.id.rv_transition);
        // Four options per row, so the three options fit in a single row.
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new TransitionAdapter(getContext(), options);
        // Gives the adapter a link back to this fragment so its clicks can reach
        // onPrimeOptionClick and onOptionSelected.
        adapter.setFragment(this);
        list.setAdapter(adapter);
        view.findViewById(R.id.iv_transition_cancel).setOnClickListener(v -> listener.onCancel());
        view.findViewById(R.id.iv_transition_confirm).setOnClickListener(v -> listener.onConfirm());
        return view;
    }

    /** Marks the option whose icon the cut shows (0: None). */
    public void setSelectedIcon(int iconResId) {
        // Starts from the None name, so an icon that matches no option, such as 0, marks None.
        String name = options.get(0).getOptionName();
        // Every option is checked and the last match wins, although each icon here is distinct.
        for (BottomDialogFragment.Option option : options) {
            if (option.getIconResId() == iconResId) {
                name = option.getOptionName();
            }
        }
        // The adapter marks options by name, not by index, so the icon has to be mapped to a name
        // first.
        adapter.setSelectedName(name);
        adapter.notifyDataSetChanged();
    }

    /**
     * The option is not read: every paid option opens the same PrimeActivity screen.
     */
    public void onPrimeOptionClick(BottomDialogFragment.Option option) {
        startActivity(new Intent(getContext(), PrimeActivity.class));
    }

    /**
     * Returns no result; the choice only reaches the host through the listener.
     */
    public void onOptionSelected(BottomDialogFragment.Option option) {
        int index = options.indexOf(option);
        // Each pick builds a new filter, for example "Wipe up" gives index 2 and a new
        // GlTransitionWipeUp. None (index 0), or an option not in the list (index -1), gives null.
        GlFilter transition = index == 1 ? new GlTransitionWipeRight(getContext()) : index == 2 ? new GlTransitionWipeUp(getContext()) : null;
        // For a null transition the icon is forced to 0, so the host gets 0 for None instead of
        // ic_option_none.
        listener.onTransitionSelected(transition, transition == null ? 0 : option.getIconResId());
    }
}
