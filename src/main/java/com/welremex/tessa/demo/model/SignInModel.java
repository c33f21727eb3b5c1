/*
 * Plain holder for login and sign-up data, with getters and setters only. The same object serves
 * an e-mail account and a social sign-in; ssoToken matters only for the social types.
 */
package com.welremex.tessa.demo.model;

/**
 * User data for log in and sign up. ssoType is "0" for e-mail, "1" for Facebook, "2" for Google.
 */
public class SignInModel {

    private String name;
    private String email;
    /**
     * The password is kept as a plain String for the lifetime of the object.
     */
    private String password;
    private String phone;
    private String ssoToken;
    /**
     * Stored as text, so it must be compared with "0", "1" or "2" as strings, not as numbers.
     */
    private String ssoType;

    public SignInModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getSsoType() {
        return ssoType;
    }

    public void setSsoType(String ssoType) {
        this.ssoType = ssoType;
    }
}
