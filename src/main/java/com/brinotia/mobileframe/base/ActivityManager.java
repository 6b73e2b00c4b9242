package com.brinotia.mobileframe.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live pages, oldest (the launcher) first.
 */
public class ActivityManager {

    private static ActivityManager sInstance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * A copy, so callers may finish pages while they walk it.
     */
    public List<Activity> getAllActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Closes every page between the launcher and the top page, which then is the only page.
     */
    public void RedirectTo() {
        List<Activity> all = getAllActivities();
        for (int i = 1; i < all.size() - 1; i++) {
            all.get(i).finish();
        }
    }
}
