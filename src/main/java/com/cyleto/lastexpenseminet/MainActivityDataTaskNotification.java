package com.cyleto.lastexpenseminet;

/**
 * This acts as a callback to the MainActivity's notifyMainActivity() method.
 * It provides notification to the activity that a data task is complete
 */

interface MainActivityDataTaskNotification {

    /**
     * Hands the user id and full name back to the activity.
     */
    void notifyMainActivity(String userId, String userFullName);

}
