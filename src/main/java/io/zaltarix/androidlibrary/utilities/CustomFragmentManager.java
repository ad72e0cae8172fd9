package io.zaltarix.androidlibrary.utilities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * It handles fragment transaction in much easier way
 */
public class CustomFragmentManager {

    /**
     * Settings are kept between commits. beginTransaction does not reset the tag or animations, so
     * a reused instance carries them into the next commit.
     */
    private FragmentManager mFragmentManager;
    private boolean mBackStack;
    private boolean mReplace;
    private Fragment mFragment;
    private int mContainerID;
    private String mBackStackTag;

    /**
     * Once set, animations stay on for every later commit of this instance.
     */
    private boolean isCustomAnimated = false;
    private int enter, exit, popEnter, popExit;

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }



    /**
     * @param pFragmentManager pass fragment manager
     */
    public CustomFragmentManager(FragmentManager pFragmentManager) {
        this.mFragmentManager = pFragmentManager;
    }

    /**
     * @param pFragment   pass fragment type
     * @param pBackStack  add to back stack
     * @param pReplace    replace or add
     * @param pContainerID pass container id
     */
    public CustomFragmentManager beginTransaction(Fragment pFragment, boolean pBackStack, boolean pReplace, int pContainerID) {
        // beginTransaction must be called before commit, or commit uses null or zero fields.
        mFragment = pFragment;
        mBackStack = pBackStack;
        mReplace  = pReplace;
        mContainerID = pContainerID;
        return this;
    }

    /**
     * @param pBackStackTag it will pass your back stack tag
     * @return it return this object
     */
    public CustomFragmentManager setBackStackTag(String pBackStackTag) {
        mBackStackTag = pBackStackTag;
        return this;
    }

    /**
     * It passes your animation resource for fragment transaction
     */
    public CustomFragmentManager setCustomAnimations(int pEnterAnim, int pExitAnim, int pPopEnter, int pPopExit) {
        enter = pEnterAnim;
        exit = pExitAnim;
        popEnter = pPopEnter;
        popExit = pPopExit;
        isCustomAnimated = true;
        return this;
    }

    /**
     * It dynamically start a fragment transaction
     */
    public void commit() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Animations apply only to the operations added after them, so they are set first.
        if (isCustomAnimated)
            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        if (mReplace) {
            fragmentTransaction.replace(mContainerID, mFragment);
        } else {
            fragmentTransaction.add(mContainerID, mFragment);
        }
        if (mBackStack) {
            // A null tag adds an unnamed back stack entry.
            fragmentTransaction.addToBackStack(mBackStackTag);
        }
        // The commit runs later on the main thread. It throws IllegalStateException if called
        // after the host saved its state.
        fragmentTransaction.commit();
    }

}
