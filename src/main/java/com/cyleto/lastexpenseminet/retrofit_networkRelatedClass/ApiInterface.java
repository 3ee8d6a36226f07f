/*
 * Declares the multipart POST calls made to the server. Each call sends a sender_information body
 * plus one to three file parts and expects a ResponseModel back.
 */
package com.cyleto.lastexpenseminet.retrofit_networkRelatedClass;

import com.cyleto.lastexpenseminet.retrofit_modelClass.ResponseModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface
{
    /**
     * Each MultipartBody.Part carries its own form name and filename, so only the text part is
     * named in the annotation.
     */
    @Multipart
    @POST("LastExpenseMinet/uploadPrincipalDoc.php")
    Call<ResponseModel> fileUpload(@Part("sender_information") RequestBody senderInformation, @Part MultipartBody.Part pinOne, @Part MultipartBody.Part pinTwo);

    // TWO DOCS
    @Multipart
    @POST("LastExpenseMinet/sendClaimEmail.php")
    Call<ResponseModel> sendClaimEmailTwo(@Part("sender_information") RequestBody senderInformation, @Part MultipartBody.Part pinCopy, @Part MultipartBody.Part idCopy);

    // THREE DOCS
    @Multipart
    @POST("LastExpenseMinet/sendClaimEmail.php")
    Call<ResponseModel> sendClaimEmailThree(@Part("sender_information") RequestBody senderInformation, @Part MultipartBody.Part pinCopy, @Part MultipartBody.Part idCopy, @Part MultipartBody.Part deathCopy);

    // DEPENDANT
    @Multipart
    @POST("LastExpenseMinet/uploadDependantDoc.php")
    Call<ResponseModel> fileUploadDependant(@Part("sender_information") RequestBody senderInformation, @Part MultipartBody.Part death);
}
