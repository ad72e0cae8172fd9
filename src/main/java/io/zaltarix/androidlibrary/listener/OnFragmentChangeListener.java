/*
 * Callbacks through which a host is asked to show a fragment or pop its back stack.
 */
package io.zaltarix.androidlibrary.listener;

import androidx.fragment.app.Fragment;

public interface OnFragmentChangeListener {
    void onFragmentChange(Fragment pFragment, String pTitle , boolean pBackStack, boolean pReplace, String pBackStackTag);
    void popBackStack();
}
