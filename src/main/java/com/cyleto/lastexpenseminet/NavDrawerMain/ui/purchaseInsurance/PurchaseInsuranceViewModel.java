/*
 * Holds one LiveData string, set once in the constructor and only read afterwards through getText.
 */
package com.cyleto.lastexpenseminet.NavDrawerMain.ui.purchaseInsurance;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Exposes one fixed string as LiveData. Nothing in this class changes it after construction.
 */
public class PurchaseInsuranceViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public PurchaseInsuranceViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Purchase Insurance fragment");
    }

    /**
     * Returned as LiveData rather than MutableLiveData, so callers can observe the value but
     * cannot set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
