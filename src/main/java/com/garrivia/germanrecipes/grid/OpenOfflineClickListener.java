/*
 * Handles a click by swapping the shared frame container for a new OfflineCategoriesFragment with
 * fade animations, reaching the host activity through the handler's fragment. The transaction is
 * added to the back stack under the offline title, so back returns to the previous screen. When
 * the host's action bar exists, up navigation is turned on and the activity title is set to the
 * same string. Any exception, such as one from a host that is not MainActivity, is printed and
 * ignored.
 */
package com.garrivia.germanrecipes.grid;

import android.view.View;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.germanrecipes.R;

/**
 * Opens the offline categories screen.
 */
class OpenOfflineClickListener implements View.OnClickListener {
    final OfflineStateHandler handler;

    OpenOfflineClickListener(OfflineStateHandler handler) {
            this.handler = handler;
            }

    @Override
    public void onClick(View v) {
        try {
            android.support.v4.app.FragmentTransaction ft = handler.fragment.getActivity().getSupportFragmentManager().beginTransaction();
            OfflineCategoriesFragment fragment = new OfflineCategoriesFragment();

            try {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ft.replace(R.id.frame_container, fragment);
            ft.addToBackStack(handler.fragment.getString(R.string.offline_title));
            ft.commit();

            if (((MainActivity) handler.fragment.getActivity()).getSupportActionBar() != null) {
                ((MainActivity) handler.fragment.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                handler.fragment.getActivity().setTitle(handler.fragment.getString(R.string.offline_title));
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
