// Stand-in for the tour library's handle (ApiClient): shows a tip over the activity's content next to a target view.
package showcase.tour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ApiClient {
    private final Activity activity;
    private TriggerType trigger = TriggerType.Click;
    private ShowcaseCircleConfig circle = new ShowcaseCircleConfig();
    private ShowcaseTextConfig text = new ShowcaseTextConfig();
    private ShowcaseOverlay overlay = new ShowcaseOverlay();
    private TourView tourView;

    private ApiClient(Activity activity) {
        this.activity = activity;
    }

    public static ApiClient init(Activity activity) {
        return new ApiClient(activity);
    }

    /** What ends the tip: with Click, a click on the overlay goes to the overlay's listener. */
    public ApiClient setTrigger(TriggerType trigger) {
        this.trigger = trigger;
        return this;
    }

    public ApiClient setCircle(ShowcaseCircleConfig circle) {
        this.circle = circle;
        return this;
    }

    public ApiClient setText(ShowcaseTextConfig text) {
        this.text = text;
        return this;
    }

    public ApiClient setOverlay(ShowcaseOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** Adds the overlay and the tip over the activity's content, pointing at the target. */
    public ApiClient show(View target) {
        dismiss();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        tourView = new TourView(activity, target);
        content.addView(tourView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (text.enterAnimation != null) {
            tourView.tip.startAnimation(text.enterAnimation);
        }
        return this;
    }

    /** Removes the overlay and the tip. */
    public void dismiss() {
        if (tourView != null && tourView.getParent() != null) {
            ((ViewGroup) tourView.getParent()).removeView(tourView);
        }
        tourView = null;
    }

    public enum TriggerType {
        Click
    }

    private class TourView extends FrameLayout {
        private final View target;
        private final LinearLayout tip;
        private final RectF hole = new RectF();
        private final Path overlayPath = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TourView(Context context, View target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trigger == TriggerType.Click && overlay.onClickListener != null) {
                        overlay.onClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });

            tip = new LinearLayout(context);
            tip.setOrientation(LinearLayout.VERTICAL);
            tip.setBackgroundColor(text.backgroundColor);
            tip.setPadding(dp(16), dp(12), dp(16), dp(12));
            if (text.shadow && Build.VERSION.SDK_INT >= 21) {
                tip.setElevation(dp(8));
            }
            if (text.title != null) {
                TextView title = new TextView(context);
                title.setText(text.title);
                title.setTextColor(Color.WHITE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                tip.addView(title);
            }
            if (text.description != null) {
                TextView description = new TextView(context);
                description.setText(text.description);
                description.setTextColor(Color.WHITE);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tip.addView(description);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(16), 0, dp(16), 0);
            addView(tip, params);
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float x = targetLocation[0] - ownLocation[0];
            float y = targetLocation[1] - ownLocation[1];
            hole.set(x, y, x + target.getWidth(), y + target.getHeight());
            hole.inset(-dp(8), -dp(8));

            overlayPath.reset();
            if (overlay.style == ShowcaseOverlay.ShowcaseShape.Circle) {
                overlayPath.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2,
                        Path.Direction.CW);
            } else {
                overlayPath.addRect(hole, Path.Direction.CW);
            }
            overlayPath.setFillType(Path.FillType.INVERSE_WINDING);

            // The tip sits above or below the hole (or over its middle), centred on it, kept on screen.
            int width = tip.getMeasuredWidth();
            int height = tip.getMeasuredHeight();
            int tipLeft = Math.round(hole.centerX() - width / 2f);
            tipLeft = Math.max(dp(16), Math.min(tipLeft, getWidth() - width - dp(16)));
            int verticalGravity = text.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int tipTop = verticalGravity == Gravity.TOP ? Math.round(hole.top) - height - dp(8)
                    : verticalGravity == Gravity.BOTTOM ? Math.round(hole.bottom) + dp(8)
                    : Math.round(hole.centerY() - height / 2f);
            tipTop = Math.max(0, Math.min(tipTop, getHeight() - height));
            tip.layout(tipLeft, tipTop, tipLeft + width, tipTop + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(overlay.backgroundColor);
            canvas.drawPath(overlayPath, paint);
            // The circle on the target, half see-through so the target still shows.
            paint.setColor(circle.color);
            paint.setAlpha(Color.alpha(circle.color) / 2);
            canvas.drawCircle(hole.centerX(), hole.centerY(), dp(16), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Unless clicks are disabled, a touch on the target goes through to it.
            if (!overlay.disableClick && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && hole.contains(event.getX(), event.getY())) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }
}
