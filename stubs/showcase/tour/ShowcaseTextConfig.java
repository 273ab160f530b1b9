// Stand-in for the tour library's ShowcaseTextConfig: the tip's title, description, look and place.
package showcase.tour;

import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;

public class ShowcaseTextConfig {
    String title;
    String description;
    boolean shadow;
    int backgroundColor = Color.parseColor("#3498db");
    int gravity = Gravity.BOTTOM;
    Animation enterAnimation;

    public ShowcaseTextConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowcaseTextConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public ShowcaseTextConfig setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ShowcaseTextConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** Gravity.TOP puts the tip above the target, Gravity.BOTTOM below it, anything else over it. */
    public ShowcaseTextConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ShowcaseTextConfig setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }
}
