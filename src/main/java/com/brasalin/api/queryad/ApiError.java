/*
 * Holds only static String error codes, for a return result, JSON handling and three registration
 * cases; nothing shown here reads or compares them.
 */
package com.brasalin.api.queryad;

public class ApiError {
    public static final String RET_ERROR = "ERROR_RET";
    public static final String JSON_ERROR = "ERROR_JSON";
    public static final String REGISTER_NAME_PASSWORD_ERROR = "ERROR_REGISTER_NAME_PASSWORD";
    public static final String REGISTER_NICKNAME_EXIST_ERROR = "ERROR_REGISTER_NICNAME_EXIT";
    public static final String REGISTER_NAME_EXIST_ERROR = "ERROR_REGISTER_NAME_EXIT";
}
