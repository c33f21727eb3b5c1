/*
 * Holds the key names for request parameters shared across calls (company id, login, password,
 * language, app version, push token and OS, SSO fields), the response keys result, data and
 * result_code, and a default company id.
 */
package com.welremex.tessa.demo.volleyconstants;

/**
 * Class for managing Header
 */
public class Header {

	public static class DEFAULT {
		/**
		 * The default company id is kept as a String, not an int, matching the other string
		 * parameter values.
		 */
		public static final String ID_COMPANY = "19";
	}

	public static class RESPONSE {
		public static final String RESULT = "result";
		public static final String DATA = "data";
		/**
		 * Its values are compared against the ErrorCodes constants, where 0 means success.
		 */
		public static final String RESULT_CODE = "result_code";
	}

    public static final String PARAMETERS = "parameters";
    public static final String ID_COMPANY = "id_meta_company";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String LOGIN = "login";
    public static final String APP_VERSION = "app_version";
    public static final String LANGUAGE = "language";
    public static final String PASSWORD = "password";
    public static final String GCM_OS_ANDROID = "android";
    public static final String GCM_OS = "gcm_os";
    public static final String EMAIL = "email";
    public static final String SSO_TOKEN = "sso_token";
    public static final String SSO = "sso_type";
    public static final String SSO_EMAIL = "sso_email";
    /**
     * SSO types are the strings "0", "1" and "2", not ints, so comparisons must use String
     * equality.
     */
    public static final String SSO_DEFAULT = "0";
    public static final String SSO_FACEBOOK = "1";
    public static final String SSO_GOOGLE = "2";

}
