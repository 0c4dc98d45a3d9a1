/*
 * Fills annotated view fields of an activity by reflection and keeps a static list of added
 * activities. inject walks from the activity's own class up through its superclasses, stopping
 * before Activity, so fields declared in base activities are filled too. It must run after
 * setContentView, or findViewById finds nothing.
 */
package com.vs98.tsapp.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
    private static final List<Activity> activities = new ArrayList<>();

    /** Fills the activity's @ViewInject fields with their views. */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity.findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    // An id that is not in the layout sets the field to null rather than failing.
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (inject.click() && view != null) {
                    // This cast throws ClassCastException when click is true and the activity does
                    // not implement View.OnClickListener.
                    view.setOnClickListener((View.OnClickListener) activity);
                }
            }
        }
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
