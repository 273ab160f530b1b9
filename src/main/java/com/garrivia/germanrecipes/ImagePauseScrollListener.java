package com.garrivia.germanrecipes;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A {@linkplain RecyclerView.OnScrollListener scroll listener}
 * that pauses loading images in {@link RecyclerView} when the list is scrolled.
 */
public class ImagePauseScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;
    private final boolean pauseOnFling;
    private final boolean pauseOnScroll;
    private final RecyclerView.OnScrollListener externalListener;

    /**
     * Constructor
     * @param imageLoader    {@linkplain ImageLoader} instance for controlling
     * @param pauseOnScroll  Whether stop loading images on scroll
     * @param pauseOnFling   Whether stop loading images on fling
     */
    public ImagePauseScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(imageLoader, pauseOnScroll, pauseOnFling, null);
    }

    /**
     * @param imageLoader    {@linkplain ImageLoader} instance for controlling
     * @param pauseOnScroll  Whether stop loading images on scroll
     * @param pauseOnFling   Whether stop loading images on fling
     * @param customListener Custom listener
     */
    public ImagePauseScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                    RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // Idle always resumes loading; dragging and settling pause only when their flag is set, so
        // a disabled flag leaves loading running.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                try {
                    imageLoader.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                try {
                    if (pauseOnScroll) {
                        imageLoader.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                try {
                    if (pauseOnFling) {
                        imageLoader.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The external listener is called after the pause or resume, so it sees the loader already
        // in its new state.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Unlike the state callback, exceptions from the external listener are caught here.
        try {
            if (externalListener != null) {
                externalListener.onScrolled(view, dx, dy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
