package com.garrivia.germanrecipes.OtherFragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.NotificationPublisher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.MealPlannerDao;
import com.simplicityapks.reminderdatepicker.lib.OnDateSelectedListener;
import com.simplicityapks.reminderdatepicker.lib.ReminderDatePicker;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MealPlanFragment extends Fragment {
    Recipe recipe;
    String eventDate;
    String eventTime;
    String eventNameLower = "";
    public static Typeface robotoFont;
    ReminderDatePicker datePicker;
    ImageView coverImage;
    MealPlannerDao mealPlanStore;

    private Notification buildNotification(String message, String title) {
        Notification.BigTextStyle bigTextStyle = null;
        Notification pushNotification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("deeplinkURL", "recipes.example/mealplan");
            intent.putExtra("message", title + " Time: " + calendar.get(Calendar.HOUR_OF_DAY));
            intent.putExtra("tag", title);
            intent.putExtra("notifyID", 112);
            PendingIntent pIntent = PendingIntent.getActivity(getActivity(), /*request code*/0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(
                    getActivity());
            builder.setContentTitle(title);
            builder.setContentIntent(pIntent);
            builder.setContentText(message);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher));
            builder.setSmallIcon(R.drawable.plan);
            builder.setAutoCancel(true);
            bigTextStyle = new Notification.BigTextStyle(builder).bigText(message);
            pushNotification = bigTextStyle.build();
            pushNotification.defaults |= Notification.DEFAULT_SOUND;
            pushNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        return pushNotification;
    }

    private void scheduleNotification(Notification notification, int delay) {

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // fire one hour before the planned time
        calendar.add(Calendar.HOUR_OF_DAY,-1);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static Typeface getRobotoTypeface(Context context) {
        if (robotoFont == null) {
            robotoFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }

        return robotoFont;
    }

    AppSettings appUtils;
    Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.mealplanner_popup, container, false);
        getActivity().setTitle(getString(R.string.schedule_meal_plan));
        try {
            recipe = (Recipe) getArguments().getSerializable("recipe");
            try {
                appUtils = ((MainActivity)getActivity()).appSettings;
            }
            catch (Exception e) {
                appUtils = new AppSettings(getActivity(), null);
            }
            mealPlanStore = new MealPlannerDao(getActivity());
            final EditText eventName = (EditText) rootView.findViewById(R.id.event_name_edittext);
            datePicker = (ReminderDatePicker) rootView.findViewById(R.id.reminder_picker_1);
            final TextView eventNameText = (TextView) rootView.findViewById(R.id.event_name_text);
            coverImage = (ImageView) rootView.findViewById(R.id.planner_cover_image);
            eventNameText.setTypeface(getRobotoTypeface(getActivity()));
            final CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
            eventNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", java.util.Locale.US);
            calendar = datePicker.getSelectedDate();
            eventTime = timeFormat.format(calendar.getTime());
            eventDate = dateFormat.format(calendar.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 11) {
                coverImage.setImageResource(R.drawable.planner_morning);
            } else if (hour < 16) {
                coverImage.setImageResource(R.drawable.planner_lunch);
            } else if (hour >= 16) {
                coverImage.setImageResource(R.drawable.planner_dinner);
            }
            //Attach a listener to get the selected date and time
            datePicker.setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(Calendar date) {
                    calendar = date;

                    eventTime = timeFormat.format(date.getTime());
                    eventDate = (dateFormat.format(date.getTime()));
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (eventNameLower.contains("birthday") || eventNameLower.contains("anniversary") || eventNameLower.contains("wedding") || eventNameLower.contains("get together")) {
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    } else if (eventNameLower.contains("party") || eventNameLower.contains("bbq") || eventNameLower.contains("barbecue") || eventNameLower.contains("barbeque") || eventNameLower.contains("fun")) {
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    } else if (eventNameLower.contains("morning") || eventNameLower.contains("wake up") || eventNameLower.contains("early") || eventNameLower.contains("breakfast") || eventNameLower.contains("starter")) {
                        coverImage.setImageResource(R.drawable.planner_morning);
                    } else if (eventNameLower.contains("dinner") || eventNameLower.contains("supper") || eventNameLower.contains("date")) {
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    } else if (eventNameLower.contains("lunch") || eventNameLower.contains("meal") || eventNameLower.contains("family")) {
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    } else {
                        if (hour < 11) {
                            coverImage.setImageResource(R.drawable.planner_morning);
                        } else if (hour < 16) {
                            coverImage.setImageResource(R.drawable.planner_lunch);
                        } else if (hour >= 16) {
                            coverImage.setImageResource(R.drawable.planner_dinner);
                        }
                    }
                }
            });
            eventName.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    eventNameText.setText(eventName.getText().toString());
                    eventNameLower = eventName.getText().toString().toLowerCase();
                    if (eventNameLower.contains("birthday") || eventNameLower.contains("anniversary") || eventNameLower.contains("wedding") || eventNameLower.contains("get together")) {
                        coverImage.setImageResource(R.drawable.planner_bday_shadow);
                    } else if (eventNameLower.contains("party") || eventNameLower.contains("bbq") || eventNameLower.contains("barbecue") || eventNameLower.contains("barbeque") || eventNameLower.contains("fun")) {
                        coverImage.setImageResource(R.drawable.planner_bbq_party);
                    } else if (eventNameLower.contains("morning") || eventNameLower.contains("wake up") || eventNameLower.contains("early") || eventNameLower.contains("breakfast") || eventNameLower.contains("starter")) {
                        coverImage.setImageResource(R.drawable.planner_morning);
                    } else if (eventNameLower.contains("dinner") || eventNameLower.contains("supper") || eventNameLower.contains("date")) {
                        coverImage.setImageResource(R.drawable.planner_dinner);
                    } else if (eventNameLower.contains("lunch") || eventNameLower.contains("meal") || eventNameLower.contains("family")) {
                        coverImage.setImageResource(R.drawable.planner_lunch);
                    }
                }

            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventNameText = eventName.getText().toString().replace("'", "").replace(",", "");
                    if (!eventNameText.equals("")) {
                        mealPlanStore.open();
                        if (!mealPlanStore.hasPlan(eventName.getText().toString())) {
                            mealPlanStore.addPlan(eventName.getText().toString(), recipe.getName(), recipe.getCode(), eventDate, eventTime, recipe.getImageUrl());
                            mealPlanStore.close();

                            try {
                                scheduleNotification(buildNotification("Planned meal is up in 1 Hour", eventName.getText().toString()), 5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AppSettings.isPremiumUser = true;
                            Map<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("planner title", eventName.getText().toString());
                            try {
                                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", 0));
                                url += "&mealplanner";
                                url += ("&event=" + URLEncoder.encode(eventName.getText().toString()));
                                url += ("&eventdate=" + eventDate);
                                url += ("&eventtime=" + URLEncoder.encode(eventTime));
                                url += ("&code=" + recipe.getCode());
                                url += ("&ingredients=1" + appUtils.buildQueryParams());
                                appUtils.fetchUrl(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                AppSettings.trackEvent("MealPlanner", "New mealplan created", eventName.getText().toString() + " #" + recipe.getCode(), false);
                                FlurryAgent.logEvent("Meal planner created", eventParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mealPlanStore.close();
                            Snackbar.make(v, getString(R.string.planner_exists), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(v, getString(R.string.planner_name_empty), Snackbar.LENGTH_LONG).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppSettings.trackEvent("MealPlanner", "Mealplanner page loaded", recipe.getName() + " #" + recipe.getCode(), true);
            FlurryAgent.logEvent("Add to Meal Planner Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {

        try {
            getActivity().setTitle(getString(R.string.schedule_meal_plan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

    }
}
