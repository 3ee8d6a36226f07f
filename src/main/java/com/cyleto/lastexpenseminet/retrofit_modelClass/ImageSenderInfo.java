/*
 * Carries six string fields describing a document's sender, principal, dependant, type,
 * beneficiary and description. Gson maps each field to the JSON key in its annotation, and the
 * Parcelable methods write the strings in a fixed order and read them back in that order.
 */
package com.cyleto.lastexpenseminet.retrofit_modelClass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageSenderInfo implements Parcelable
{
    /**
     * The JSON keys mix capitalisation, so a key must be spelled exactly as here for Gson to fill
     * or emit the field.
     */
    @SerializedName("Principal")
    private String principal;

    @SerializedName("dependant")
    private String dependant;

    @SerializedName("docType")
    private String docType;

    @SerializedName("BeneficiaryName")
    private String BeneficiaryName;

    @SerializedName("BeneficiaryKra")
    private String BeneficiaryKra;

    @SerializedName("Description")
    private String Description;


    /**
     * CREATOR builds a blank instance with this constructor and then assigns the private fields
     * directly.
     */
    public ImageSenderInfo()
    {
        // empty constructor
    }

    public ImageSenderInfo(String principal, String dependant, String docType, String beneficiaryName, String beneficiaryKra, String description)
    {
        this.principal = principal;
        this.dependant = dependant;
        this.docType = docType;
        this.BeneficiaryName = beneficiaryName;
        this.BeneficiaryKra = beneficiaryKra;
        this.Description = description;
    }

    /********************************************************************** Parcelable Implemented Methods **********************************************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the wire format, since createFromParcel reads values back by
        // position; adding or reordering a field means changing both methods the same way.
        dest.writeValue(principal);
        dest.writeValue(dependant);
        dest.writeValue(docType);
        dest.writeValue(BeneficiaryName);
        dest.writeValue(BeneficiaryKra);
        dest.writeValue(Description);
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<ImageSenderInfo> CREATOR = new Creator<ImageSenderInfo>()
    {
        @Override
        public ImageSenderInfo createFromParcel(Parcel in)
        {
            ImageSenderInfo obj = new ImageSenderInfo();

            // int.class has no class loader, so null is passed; readValue decodes strings without
            // one.
            obj.principal = ((String) in.readValue((int.class.getClassLoader())));
            obj.dependant = ((String) in.readValue((int.class.getClassLoader())));
            obj.docType = ((String) in.readValue((int.class.getClassLoader())));
            obj.BeneficiaryName = ((String) in.readValue((int.class.getClassLoader())));
            obj.BeneficiaryKra = ((String) in.readValue((int.class.getClassLoader())));
            obj.Description = ((String) in.readValue((int.class.getClassLoader())));

            return obj;
        }

        @Override
        public ImageSenderInfo[] newArray(int size)
        {
            return (new ImageSenderInfo[size]);
        }
    };
}
