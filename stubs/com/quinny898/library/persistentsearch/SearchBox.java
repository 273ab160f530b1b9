// Stand-in for PersistentSearch's SearchBox: a search bar with a text field, open/close, suggestions and voice search.
package com.quinny898.library.persistentsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.Locale;

public class SearchBox extends LinearLayout {
    /** The request code voice search results come back under in the activity's onActivityResult. */
    public static final int VOICE_RECOGNITION_CODE = 1234;

    private final DrawerArrowDrawable arrow;
    private final TextView logo;
    private final EditText search;
    private final ProgressBar progress;
    private final ImageButton micButton;
    private final ListView results;
    private final ArrayAdapter<SearchResult> resultsAdapter;
    private final ArrayList<SearchResult> searchables = new ArrayList<SearchResult>();
    private boolean searchOpen;
    private Animator hideAnimator;
    private final Path clipPath = new Path();
    private float clipCenterX;
    private float clipRadius = -1;
    private Activity voiceActivity;
    private MenuListener menuListener;
    private SearchListener searchListener;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp48 = dp(48);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setMinimumHeight(dp48);
        if (Build.VERSION.SDK_INT >= 21) {
            bar.setElevation(dp(2));
        }
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The left button is a menu button while the box is closed and a back arrow while open.
        arrow = new DrawerArrowDrawable(context);
        arrow.setColor(Color.DKGRAY);
        ImageButton menuButton = new ImageButton(context);
        menuButton.setImageDrawable(arrow);
        menuButton.setBackgroundColor(Color.TRANSPARENT);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchOpen) {
                    toggleSearch();
                } else if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        bar.addView(menuButton, new LayoutParams(dp48, dp48));

        logo = new TextView(context);
        logo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        logo.setTextColor(Color.GRAY);
        logo.setSingleLine(true);
        logo.setGravity(Gravity.CENTER_VERTICAL);
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        bar.addView(logo, new LayoutParams(0, dp48, 1));

        search = new EditText(context);
        search.setSingleLine(true);
        search.setTextColor(Color.BLACK);
        search.setBackgroundColor(Color.TRANSPARENT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setVisibility(GONE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String term = search.getText().toString().trim();
                    if (term.length() > 0 && searchListener != null) {
                        searchListener.onSearch(term);
                    }
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResults();
                updateMicButton();
                if (searchOpen && searchListener != null) {
                    searchListener.onSearchTermChanged();
                }
            }
        });
        bar.addView(search, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams(dp(24), dp(24)));

        // The right button starts voice search while the field is empty and clears it otherwise.
        micButton = new ImageButton(context);
        micButton.setBackgroundColor(Color.TRANSPARENT);
        micButton.setVisibility(GONE);
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search.getText().length() > 0) {
                    search.setText("");
                    if (searchListener != null) {
                        searchListener.onSearchCleared();
                    }
                } else {
                    startVoiceRecognition();
                }
            }
        });
        bar.addView(micButton, new LayoutParams(dp48, dp48));

        resultsAdapter = new ArrayAdapter<SearchResult>(context, 0, new ArrayList<SearchResult>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                SearchResult result = getItem(position);
                row.setText(result.title);
                row.setTextColor(Color.DKGRAY);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(48));
                row.setPadding(dp(16), 0, dp(16), 0);
                row.setCompoundDrawablePadding(dp(16));
                Drawable icon = result.icon == null ? null : result.icon.getConstantState() == null
                        ? result.icon : result.icon.getConstantState().newDrawable().mutate();
                if (icon != null) {
                    icon.setBounds(0, 0, dp(24), dp(24));
                }
                row.setCompoundDrawables(icon, null, null, null);
                return row;
            }
        };
        results = new ListView(context);
        results.setBackgroundColor(Color.WHITE);
        results.setVisibility(GONE);
        results.setAdapter(resultsAdapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String term = resultsAdapter.getItem(position).title;
                setSearchString(term);
                if (searchListener != null) {
                    searchListener.onSearch(term);
                }
            }
        });
        addView(results, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Shows the suggestions that contain the typed text, while the box is open. */
    private void updateResults() {
        String term = search.getText().toString().trim().toLowerCase(Locale.getDefault());
        resultsAdapter.setNotifyOnChange(false);
        resultsAdapter.clear();
        for (SearchResult result : searchables) {
            if (result.title != null && result.title.toLowerCase(Locale.getDefault()).contains(term)) {
                resultsAdapter.add(result);
            }
        }
        resultsAdapter.notifyDataSetChanged();
        results.setVisibility(searchOpen && !resultsAdapter.isEmpty() ? VISIBLE : GONE);
    }

    private void updateMicButton() {
        boolean typed = search.getText().length() > 0;
        micButton.setImageResource(typed ? android.R.drawable.ic_menu_close_clear_cancel
                : android.R.drawable.ic_btn_speak_now);
        micButton.setVisibility(progress.getVisibility() != VISIBLE && (typed || voiceActivity != null)
                ? VISIBLE : GONE);
    }

    public void setLogoText(String text) {
        logo.setText(text);
        search.setHint(text);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchString(String text) {
        search.setText(text);
        search.setSelection(search.getText().length());
    }

    public void setSearchables(ArrayList<SearchResult> searchables) {
        this.searchables.clear();
        this.searchables.addAll(searchables);
        updateResults();
    }

    public void clearSearchable() {
        searchables.clear();
        updateResults();
    }

    public void hideResults() {
        results.setVisibility(GONE);
    }

    public void showLoading(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
        updateMicButton();
    }

    /** Voice search results go to this activity's onActivityResult under VOICE_RECOGNITION_CODE. */
    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
        updateMicButton();
    }

    public void startVoiceRecognition() {
        if (voiceActivity == null) {
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, logo.getText().toString());
        try {
            voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens the box when it is closed, closes it (clearing the text) when it is open. */
    public void toggleSearch() {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchOpen) {
            searchOpen = false;
            search.setText("");
            search.setVisibility(GONE);
            logo.setVisibility(VISIBLE);
            arrow.setProgress(0f);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
            if (searchListener != null) {
                searchListener.onSearchClosed();
            }
        } else {
            searchOpen = true;
            logo.setVisibility(GONE);
            search.setVisibility(VISIBLE);
            search.requestFocus();
            arrow.setProgress(1f);
            updateResults();
            if (keyboard != null) {
                keyboard.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
            if (searchListener != null) {
                searchListener.onSearchOpened();
            }
        }
    }

    /** Shows the box with a circular reveal starting at the given menu item, and opens it. */
    public void revealFromMenuItem(int id, Activity activity) {
        if (hideAnimator != null) {
            Animator hiding = hideAnimator;
            hideAnimator = null;
            hiding.cancel();
        }
        setVisibility(VISIBLE);
        if (getWidth() > 0) {
            float centerX = getWidth() - dp(24);
            View item = activity.findViewById(id);
            if (item != null) {
                int[] itemLocation = new int[2];
                int[] boxLocation = new int[2];
                item.getLocationInWindow(itemLocation);
                getLocationInWindow(boxLocation);
                centerX = itemLocation[0] - boxLocation[0] + item.getWidth() / 2f;
            }
            circularAnimation(centerX, 0, (float) Math.hypot(getWidth(), getHeight())).start();
        }
        if (!searchOpen) {
            toggleSearch();
        }
    }

    /** Hides the box with a circle that shrinks towards its right end. */
    public void hideCircularly(Activity activity) {
        if (getWidth() == 0 || getVisibility() != VISIBLE) {
            setVisibility(GONE);
            return;
        }
        hideAnimator = circularAnimation(getWidth() - dp(24), (float) Math.hypot(getWidth(), getHeight()), 0);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAnimator == animation) {
                    hideAnimator = null;
                    setVisibility(GONE);
                }
            }
        });
        hideAnimator.start();
    }

    /** Animates the radius of the circle the box is drawn within (see dispatchDraw). */
    private ValueAnimator circularAnimation(float centerX, float fromRadius, float toRadius) {
        clipCenterX = centerX;
        ValueAnimator animator = ValueAnimator.ofFloat(fromRadius, toRadius);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clipRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clipRadius = -1;
                invalidate();
            }
        });
        return animator;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipRadius < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(clipCenterX, dp(24), clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged();

        void onSearch(String result);
    }
}
