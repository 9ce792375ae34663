/*
 * Only a container for Option, a serializable entry of an icon resource id and a name, plus a
 * mutable list index and a prime flag.
 */
package com.video.editor.view;

import java.io.Serializable;

/**
 * Holds the Option the editor's panels list: an icon, a name and the option's place in its list.
 */
public class BottomDialogFragment {

    public static class Option implements Serializable {
        private final int iconResId;
        private final String optionName;
        /**
         * Zero until setIndex assigns the option's place in its list.
         */
        private int index;
        private boolean prime;

        public Option(int iconResId, String optionName) {
            this.iconResId = iconResId;
            this.optionName = optionName;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getOptionName() {
            return optionName;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isPrime() {
            return prime;
        }
    }
}
