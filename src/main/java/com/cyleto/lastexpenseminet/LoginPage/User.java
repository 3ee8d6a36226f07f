/*
 * Carries the signed-in user's profile as plain strings with getters and setters and no logic.
 * MainActivity and MyProfileFragment read it from SessionHandler.getUserDetails to build the name
 * and the details text.
 */
package com.cyleto.lastexpenseminet.LoginPage;

/**
 * The signed-in user's details, as SessionHandler stores them.
 */
public class User {
    /**
     * Every field starts as null and keeps whatever its setter is given; nothing is checked or
     * trimmed.
     */
    private String firstName;
    private String secondName;
    private String lastName;
    /**
     * Kept apart from userIdNumber, which MyProfileFragment shows as the ID number.
     */
    private String userId;
    private String userIdNumber;
    private String userKraPin;
    /**
     * Stored as text as received; no date parsing happens here.
     */
    private String userDateofBirth;
    private String userGender;
    private String userAddress;
    private String userPhone;
    /**
     * MyProfileFragment shows this value under the Email label.
     */
    private String username;
    private String employmentType;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Named setUserID with a capital D, unlike its getter getUserId.
     */
    public void setUserID(String userId) {
        this.userId = userId;
    }

    public String getUserIdNumber() {
        return userIdNumber;
    }

    public void setUserIdNumber(String userIdNumber) {
        this.userIdNumber = userIdNumber;
    }

    public String getUserKraPin() {
        return userKraPin;
    }

    public void setUserKraPin(String userKraPin) {
        this.userKraPin = userKraPin;
    }

    public String getUserDateofBirth() {
        return userDateofBirth;
    }

    public void setUserDateofBirth(String userDateofBirth) {
        this.userDateofBirth = userDateofBirth;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Pairs with getUserPhone despite the longer name.
     */
    public void setUserPhoneNumber(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public void setEmploymentType(String employmentType) {
        this.employmentType = employmentType;
    }
}
