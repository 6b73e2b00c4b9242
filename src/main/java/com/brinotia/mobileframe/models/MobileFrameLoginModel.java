/*
 * Holds the login answer's session IDs, user profile, display formats, currency options and upload
 * flag, read only through getters. The fields are private with no setters or constructor, so only
 * reflection fills them. Callers read each value raw and must handle null on every boxed field
 * before unboxing it.
 */
package com.brinotia.mobileframe.models;

/**
 * Gson bean of the login answer; field names are the JSON keys, absent keys stay null (or 0).
 */
public class MobileFrameLoginModel {
    /**
     * Boxed, so unboxing a missing ID into long throws NullPointerException.
     */
    private Long AuthenticationID;
    private Long UserID;
    private String EncompassSessionID;
    private Long HandheldID;
    private String Permissions;
    /**
     * Kept as the server's text; nothing here parses it as a time.
     */
    private String SessionExpireTime;
    private String UserName;
    private String FullName;
    private String Email;
    private String Phone;
    private String UserAvatarURL;
    private String UserAvatarThumbnailURL;
    private Integer RoleID;
    private Integer UserType;
    /**
     * A string, not a Boolean, so the server's value is kept as text and callers compare it
     * themselves.
     */
    private String IsImpersonateUser;
    private Integer DateFormat;
    private Integer TimeFormat;
    private Integer PhoneFormat;
    private String CurrencySymbol;
    private Integer CurrencyDecimals;
    /**
     * This and CurrencyUseParForNeg can be null, which is neither true nor false.
     */
    private Boolean CurrencyGroupDigits;
    private Boolean CurrencyUseParForNeg;
    /**
     * Primitive, so a missing key reads as 0, the same as an explicit 0.
     */
    private int UploadDatabase;

    public Long getAuthenticationID() {
        return AuthenticationID;
    }

    public Long getUserID() {
        return UserID;
    }

    public String getEncompassSessionID() {
        return EncompassSessionID;
    }

    public Long getHandheldID() {
        return HandheldID;
    }

    public String getPermissions() {
        return Permissions;
    }

    public String getSessionExpireTime() {
        return SessionExpireTime;
    }

    public String getUserName() {
        return UserName;
    }

    public String getFullName() {
        return FullName;
    }

    public String getEmail() {
        return Email;
    }

    public String getPhone() {
        return Phone;
    }

    public String getUserAvatarURL() {
        return UserAvatarURL;
    }

    public String getUserAvatarThumbnailURL() {
        return UserAvatarThumbnailURL;
    }

    public Integer getRoleID() {
        return RoleID;
    }

    public Integer getUserType() {
        return UserType;
    }

    public String getIsImpersonateUser() {
        return IsImpersonateUser;
    }

    public Integer getDateFormat() {
        return DateFormat;
    }

    public Integer getTimeFormat() {
        return TimeFormat;
    }

    public Integer getPhoneFormat() {
        return PhoneFormat;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public Integer getCurrencyDecimals() {
        return CurrencyDecimals;
    }

    public Boolean getCurrencyGroupDigits() {
        return CurrencyGroupDigits;
    }

    public Boolean getCurrencyUseParForNeg() {
        return CurrencyUseParForNeg;
    }

    /**
     * Returns 0 when the key was absent, never null.
     */
    public int getUploadDatabase() {
        return UploadDatabase;
    }
}
