/*
 * Fixed strings for the app's account: a type id, a display name, and two auth token types,
 * read-only and full access, each paired with a readable label.
 */
package com.solbevex.account;

public class AccountGeneral {

    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.numaforceversiontwo";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "NumaFitness";

    /**
     * Auth token types
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an NumaFitness account";
    
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to NumaFitness account";
}
