// Stand-in for the tour library's ShowcaseOverlay: the tinted layer over the screen, with a hole around the target.
package showcase.tour;

import android.graphics.Color;
import android.view.View;

public class ShowcaseOverlay {
    int backgroundColor = Color.parseColor("#80000000");
    boolean disableClick;
    ShowcaseShape style = ShowcaseShape.Circle;
    View.OnClickListener onClickListener;

    public ShowcaseOverlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** With true the overlay takes every touch, so the views under it cannot be used. */
    public ShowcaseOverlay setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public ShowcaseOverlay setStyle(ShowcaseShape style) {
        this.style = style;
        return this;
    }

    /** Called on a click on the overlay; without one, a click removes the tip. */
    public ShowcaseOverlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public enum ShowcaseShape {
        Circle, Rectangle
    }
}
