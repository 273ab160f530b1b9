/*
 * Shows the privacy policy screen. onCreateView inflates the layout, records a view event with
 * Flurry and the app's own tracker, and makes the card act as a back button. onResume then sets
 * the host activity's toolbar, search box and title.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

public class PrivacyFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.privacy,container, false);

		FlurryAgent.logEvent("Privacy policy");
		// Tracking failures are only printed, so the screen still opens.
		try {
			AppSettings.trackEvent("Privacy Policy",
					"Language- " + AppSettings.language, " Country- "
							+ AppSettings.simCountry, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CardView card = (CardView) rootView.findViewById(R.id.card_view);
		card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// Tapping anywhere on the card leaves the screen the same way the back key
					// would.
					getActivity().onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return rootView;

	}

	@Override
	public void onResume() {
		// The casts assume a MainActivity host; with any other host the exception also skips the
		// title update.
		try {
			((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
			getActivity().setTitle(getString(R.string.privacy_policy));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

}
