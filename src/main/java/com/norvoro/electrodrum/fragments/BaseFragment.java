/*
 * Base class for the app's fragments that passes navigation, shared-state and full-version
 * requests to the hosting MainActivity. Each method casts getActivity() to MainActivity, so
 * subclasses must be attached to a MainActivity when they call these methods.
 */
package com.norvoro.electrodrum.fragments;

import android.support.v4.app.Fragment;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.billing.BillingManager;

public class BaseFragment extends Fragment {

    /**
     * Listener handed to the purchase flow in getFullVersion; every callback is empty, so no
     * purchase outcome triggers any reaction in this fragment.
     */
    private BillingManager.BillingManagerListener mBillingManagerListener = new BillingManager.BillingManagerListener() {


        @Override
        public void onBillingUnavalible() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onItemUnavailable() {

        }

        @Override
        public void onResultOk() {

        }

        @Override
        public void onUserCanceled() {

        }

        @Override
        public void onItemAlredyOwned() {

        }

        @Override
        public void onItemNotOwned() {

        }
    };

    public void replace(Fragment fragment) {
        ((MainActivity) getActivity()).replace(fragment);
    }

    public boolean resetShared() {
        return ((MainActivity) getActivity()).resetShared();
    }

    public boolean isShared() {
        return ((MainActivity) getActivity()).isShared();
    }

    public boolean isFullVersion() {
        return ((MainActivity) getActivity()).isFullVersion();
    }

    public void getFullVersion() {
        ((MainActivity) getActivity()).getFullVersion(mBillingManagerListener);
    }


}
