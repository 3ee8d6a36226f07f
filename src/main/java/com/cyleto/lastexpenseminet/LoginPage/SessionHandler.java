/*
 * Keeps the logged-in user's profile and a session expiry time in the private "UserSession"
 * preferences. loginUser writes all the fields plus an expiry 999 minutes ahead, and isLoggedIn
 * compares that expiry with the current time. Once it has passed, getUserDetails returns null, and
 * checkLogin clears the store and sends the user to MainActivity. logoutUser empties the store,
 * which removes the expiry and so ends the session.
 */
package com.cyleto.lastexpenseminet.LoginPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyleto.lastexpenseminet.MainActivity;

import java.util.Date;

public class SessionHandler {
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_FIRST_NAME= "first_name";
    private static final String KEY_SECOND_NAME= "second_name";
    private static final String KEY_LAST_NAME= "last_name";
    private static final String KEY_USERID = "users_id";
    private static final String KEY_ID_NUMBER= "id_number";
    private static final String KEY_KRA_PIN= "kra_pin";
    private static final String KEY_DATE_OF_BIRTH= "date_of_birth";
    private static final String KEY_ADDRESS = "Address";
    private static final String KEY_PHONE= "CellPhone";
    private static final String KEY_EMPLOYMENT_TYPE= "EmpType";
    private static final String KEY_SPINNER_GENDER = "Gender";
    private static final String KEY_USERNAME= "username";
    private static final String KEY_EMPTY = "";
    private static final String KEY_EXPIRES = "expires";

    private SharedPreferences mPreferences;

    private Context _context;

    /**
     * One editor is created per instance and reused by every write method. commit is synchronous,
     * so the values are on disk when those methods return.
     */
    private SharedPreferences.Editor mEditor;

    public SessionHandler(Context mContext) {
        _context = mContext;
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public void loginUser(String UserFirstName, String UserSecondName, String UserLastName, String userID, String UserIdNumber, String UserKraPin, String UserDateOfBirth,
                          String UserGender, String UserAddress, String UserCellPhone, String UserName, String EmploymentType)
    {
        mEditor.putString(KEY_FIRST_NAME, UserFirstName);
        mEditor.putString(KEY_SECOND_NAME, UserSecondName);
        mEditor.putString(KEY_LAST_NAME, UserLastName);
        mEditor.putString(KEY_USERID, userID);
        mEditor.putString(KEY_ID_NUMBER, UserIdNumber);
        mEditor.putString(KEY_KRA_PIN, UserKraPin);
        mEditor.putString(KEY_DATE_OF_BIRTH, UserDateOfBirth);
        mEditor.putString(KEY_SPINNER_GENDER, UserGender);
        mEditor.putString(KEY_ADDRESS, UserAddress);
        mEditor.putString(KEY_PHONE, UserCellPhone);
        mEditor.putString(KEY_USERNAME, UserName);
        mEditor.putString(KEY_EMPLOYMENT_TYPE, EmploymentType);

        // Session lasts 999 minutes
        long currentTime = new Date().getTime();
        // 1000 ms × 60 × 999 = 59,940,000 ms, which is about 16 hours 39 minutes after the login
        // call.
        currentTime += 1000L*60*999;
        mEditor.putLong(KEY_EXPIRES, currentTime);

        mEditor.commit();
    }

    public boolean isLoggedIn() {
        Date currentDate = new Date();

        long millis = mPreferences.getLong(KEY_EXPIRES, 0);
        // 0 is the default returned when the key is absent, which means the user never logged in
        // or the store was cleared.
        if (millis == 0) {
            return false;
        }
        Date expiryDate = new Date(millis);
        // before is strict, so at the exact expiry millisecond the session already counts as
        // ended.
        return currentDate.before(expiryDate);
    }
    public void checkLogin() {
        if (!isLoggedIn()) {
            // Clearing removes every key in this preferences file, including the profile data left
            // over from the expired session.
            mEditor.clear();
            mEditor.commit();

            // user is not logged in, redirect to MainActivity
            Intent i = new Intent(_context, MainActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The context may be the application context rather than an activity, and starting an
            // activity from a non-activity context needs NEW_TASK. CLEAR_TOP finishes any
            // activities above an existing MainActivity in that task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }
    public User getUserDetails() {
        //Check login status
        if (!isLoggedIn()) {
            // Callers get null, not an empty User, once the session has lapsed. While the session
            // is live, any missing key falls back to the empty string.
            return null;
        }

        User MyUser = new User();
        MyUser.setFirstName(mPreferences.getString(KEY_FIRST_NAME, KEY_EMPTY));
        MyUser.setSecondName(mPreferences.getString(KEY_SECOND_NAME, KEY_EMPTY));
        MyUser.setLastName(mPreferences.getString(KEY_LAST_NAME, KEY_EMPTY));
        MyUser.setUserID(mPreferences.getString(KEY_USERID, KEY_EMPTY));
        MyUser.setUserIdNumber(mPreferences.getString(KEY_ID_NUMBER, KEY_EMPTY));
        MyUser.setUserKraPin(mPreferences.getString(KEY_KRA_PIN, KEY_EMPTY));
        MyUser.setUserDateofBirth(mPreferences.getString(KEY_DATE_OF_BIRTH, KEY_EMPTY));
        MyUser.setUserGender(mPreferences.getString(KEY_SPINNER_GENDER, KEY_EMPTY));
        MyUser.setUserAddress(mPreferences.getString(KEY_ADDRESS, KEY_EMPTY));
        MyUser.setUserPhoneNumber(mPreferences.getString(KEY_PHONE, KEY_EMPTY));
        MyUser.setUsername(mPreferences.getString(KEY_USERNAME, KEY_EMPTY));
        MyUser.setEmploymentType(mPreferences.getString(KEY_EMPLOYMENT_TYPE, KEY_EMPTY));

        return MyUser;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clear the session data
        mEditor.clear();
        mEditor.commit();
    }

}
