/*
 * Holds the upload scripts' JSON reply, which Gson fills by the serialised names.
 */
package com.cyleto.lastexpenseminet.retrofit_modelClass;

import com.google.gson.annotations.SerializedName;

/**
 * The upload scripts' answer: status 0 on success, the message to show and the name under which
 * the last file was stored.
 */
public class ResponseModel {

    /**
     * Gson leaves an absent status at 0, which send treats as success.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("filename")
    private String filename;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getFilename() {
        return filename;
    }
}
