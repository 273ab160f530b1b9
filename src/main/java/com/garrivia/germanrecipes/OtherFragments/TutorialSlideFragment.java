/*
 * Renders one page of a tutorial pager. Page data arrive through setPageData, which also copies
 * them into the arguments bundle so onCreateView can rebuild the page when the fragment is
 * recreated without that call. The page index chooses the layout, the entry of images to show, and
 * which dot indicator turns black. Index 5 gets an empty layout with nothing bound, and every
 * other page except index 0 gets a close button that finishes the host activity.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.R;

public class TutorialSlideFragment extends Fragment {
    /**
     * Also used to index images, so the array must have more entries than the index of any bound
     * page.
     */
    int pageIndex;
    String[] images;
    /**
     * Stays false until setPageData runs. onCreateView binds views only when it is true, since the
     * fields are null before that.
     */
    boolean initialized = false;
    /**
     * Not stored in the arguments. A restored page uses the shared ImageLoader.getInstance()
     * instead of the instance originally passed in.
     */
    ImageLoader imageLoader;
    String title, description;

    /**
     * Creates a new Typeface from assets on every call, with no caching.
     */
    public static Typeface getMediumTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
    }

    public static Typeface getLightTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    public void setPageData(String[] images, String title, String description, int index, ImageLoader imageLoader) {
        pageIndex = index;
        this.title = title;
        this.images = images;
        this.description = description;
        this.imageLoader = imageLoader;
        initialized = true;
        // Kept in the arguments too, for a page that the fragment manager recreates after a rotation.
        Bundle args = new Bundle();
        args.putStringArray("images", images);
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Restore path: if the fields were lost but the arguments survived, setPageData reloads
        // them from the same keys it wrote.
        if (!initialized && args != null) {
            setPageData(args.getStringArray("images"), args.getString("title"), args.getString("description"), args.getInt("index"), ImageLoader.getInstance());
        }
        // Inflate the layout resource that'll be returned
        ViewGroup rootView;
        // Index 5 returns a bare layout with no close button, image, text or dots.
        if (pageIndex == 5) {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_screen_slide_page_empty, container, false);

        } else {
            if (pageIndex == 0) {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.fragment_screen_slide_start, container, false);
            } else if (pageIndex == 2) {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.fragment_screen_slide_page_top_dock, container, false);
            } else if (pageIndex == 3) {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.fragment_screen_slide_page_95, container, false);
            } else {
                rootView = (ViewGroup) inflater.inflate(
                        R.layout.fragment_screen_slide_page, container, false);
            }
            // The start layout at index 0 is not searched for a close button. Every other layout
            // must contain close_button, or setOnClickListener throws.
            if (pageIndex != 0) {
                ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.close_button);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
            if (initialized) {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.tut_imageView);
                TextView titleText = (TextView) rootView.findViewById(R.id.tutorial_title);
                TextView descriptionText = (TextView) rootView.findViewById(R.id.tutorial_desc);

                // For example, page 2 shows images[2] in the top-dock layout and blackens dot3.
                imageLoader.displayImage(images[pageIndex], imageView);
                titleText.setTypeface(getMediumTypeface(getActivity()));
                descriptionText.setTypeface(getLightTypeface(getActivity()));
                titleText.setText(title);
                descriptionText.setText(description);
                // Only indices 0 to 4 pick a dot. Any other index leaves target null, and the
                // resulting exception is caught and printed, so no dot changes.
                ImageView target = null;
                switch (pageIndex) {
                    case 0:
                        target = (ImageView) rootView.findViewById(R.id.dot1);
                        break;
                    case 1:
                        target = (ImageView) rootView.findViewById(R.id.dot2);
                        break;
                    case 2:
                        target = (ImageView) rootView.findViewById(R.id.dot3);
                        break;
                    case 3:
                        target = (ImageView) rootView.findViewById(R.id.dot4);
                        break;
                    case 4:
                        target = (ImageView) rootView.findViewById(R.id.dot5);
                        break;
                }
                try {
                    target.setImageResource(R.drawable.scrolldot_black);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return rootView;


    }
}
