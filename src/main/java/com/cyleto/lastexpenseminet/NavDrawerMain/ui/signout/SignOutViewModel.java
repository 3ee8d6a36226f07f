/*
 * Holds one fixed string in LiveData for a screen to observe; the constructor sets it once and
 * nothing else in the class changes it.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.signout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SignOutViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SignOutViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Checklist fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
