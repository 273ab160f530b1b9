// Stand-in for the tour library's ShowcaseCircleConfig: the colour of the circle drawn on the target.
package showcase.tour;

import android.graphics.Color;

public class ShowcaseCircleConfig {
    int color = Color.WHITE;

    public ShowcaseCircleConfig setColor(int color) {
        this.color = color;
        return this;
    }
}
