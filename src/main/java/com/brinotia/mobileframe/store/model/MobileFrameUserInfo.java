/*
 * Room entity storing a signed-in user's profile, session data and display-format settings, keyed
 * by AuthenticationID. The second constructor copies every value from a MobileFrameLoginModel,
 * turning the IDs and user type into text. The no-arg constructor sets only the key, to "".
 */
package com.brinotia.mobileframe.store.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.brinotia.mobileframe.models.MobileFrameLoginModel;

@Entity
public class MobileFrameUserInfo {
    /**
     * The no-arg constructor sets this key to "" so a row built that way never has a null key.
     */
    @PrimaryKey()
    @NonNull
    public String AuthenticationID;

    @ColumnInfo(name = "Email")
    public String Email;

    @ColumnInfo(name = "Phone")
    public String Phone;

    @ColumnInfo(name = "FullName")
    public String FullName;

    @ColumnInfo(name = "UserID")
    public String UserID;

    @ColumnInfo(name = "UserName")
    public String UserName;

    @ColumnInfo(name = "UserAvatarThumbnailURL")
    public String UserAvatarThumbnailURL;

    @ColumnInfo(name = "RoleID")
    public String RoleID;

    @ColumnInfo(name = "UserAvatarURL")
    public String UserAvatarURL;

    @ColumnInfo(name = "UserType")
    public String UserType;

    @ColumnInfo(name = "Permissions")
    public String Permissions;

    @ColumnInfo(name = "EncompassSessionID")
    public String EncompassSessionID;

    @ColumnInfo(name = "SessionExpireTime")
    public String SessionExpireTime;

    @ColumnInfo(name = "IsImpersonateUser")
    public String IsImpersonateUser;

    /**
     * The format and currency columns use boxed types, so a null returned by the login model
     * getter can be stored as NULL instead of failing on unboxing.
     */
    @ColumnInfo(name = "DateFormat")
    public Integer DateFormat;

    @ColumnInfo(name = "TimeFormat")
    public Integer TimeFormat;

    @ColumnInfo(name = "PhoneFormat")
    public Integer PhoneFormat;

    @ColumnInfo(name = "CurrencySymbol")
    public String CurrencySymbol;

    @ColumnInfo(name = "CurrencyDecimals")
    public Integer CurrencyDecimals;

    @ColumnInfo(name = "CurrencyGroupDigits")
    public Boolean CurrencyGroupDigits;

    @ColumnInfo(name = "CurrencyUseParForNeg")
    public Boolean CurrencyUseParForNeg;

    public MobileFrameUserInfo() {
        this.AuthenticationID = "";
    }

    /**
     * Values are copied field by field. Any exception, including one from a null loginModel, is
     * printed and stops the copy, leaving that field and the rest null. AuthenticationID is
     * assigned seventh, so a failure in the first six getters also leaves the key null.
     */
    public MobileFrameUserInfo(MobileFrameLoginModel loginModel) {
        try {
            Email = loginModel.getEmail();
            Phone = loginModel.getPhone();
            FullName = loginModel.getFullName();
            // String.valueOf turns each getter's value into text for the String columns, whatever
            // type the getter returns.
            UserID = String.valueOf(loginModel.getUserID());
            UserName = loginModel.getUserName();
            UserAvatarThumbnailURL = loginModel.getUserAvatarThumbnailURL();

            AuthenticationID = String.valueOf(loginModel.getAuthenticationID());

            RoleID = String.valueOf(loginModel.getRoleID());
            UserAvatarURL = loginModel.getUserAvatarURL();
            UserType = String.valueOf(loginModel.getUserType());
            Permissions = loginModel.getPermissions();
            EncompassSessionID = loginModel.getEncompassSessionID();
            SessionExpireTime = loginModel.getSessionExpireTime();
            IsImpersonateUser = loginModel.getIsImpersonateUser();

            DateFormat = loginModel.getDateFormat();
            TimeFormat = loginModel.getTimeFormat();
            PhoneFormat = loginModel.getPhoneFormat();
            CurrencySymbol = loginModel.getCurrencySymbol();
            CurrencyDecimals = loginModel.getCurrencyDecimals();
            CurrencyGroupDigits = loginModel.getCurrencyGroupDigits();
            CurrencyUseParForNeg = loginModel.getCurrencyUseParForNeg();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
