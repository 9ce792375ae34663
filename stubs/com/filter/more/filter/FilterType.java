// Stand-in for the GL pipeline's filter kinds: the ones its filters name.
package com.filter.more.filter;

public enum FilterType {
    TRANSITION_WIPERIGHT, TRANSITION_WIPEUP
}
