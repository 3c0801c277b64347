/*
 * Central table of server locations: two HttpHost targets, both the same HTTPS host on port 443,
 * plus request strings. Most strings are paths beginning with "/" that a caller pairs with a host,
 * while a few are complete URLs that can be used on their own. Strings ending in "=" or "?" expect
 * the caller to append a query value directly after them. The class has no methods; everything is
 * read statically.
 */
package com.solbevex.http;

import org.apache.http.HttpHost;

/**
 * Holds the hosts and API URL constants used in the app
 */
public final class ApiURL {

    /**
     * Both hosts here have the same scheme, name and port, so requests sent through either one
     * reach the same server.
     */
    public static final HttpHost HTTP_HOST = new HttpHost("www.tracker.example", 443, "https");

    public static final HttpHost HTTP_NUMAV1_HOST = new HttpHost("www.tracker.example", 443, "https");

//     live api URLS
    public  static final String FORGOTPASSWORD = "/api/oauth/forgot_password";
    public  static final String LOGOUT = "/api/oauth/logout";
    public static final String CHANGE_GOALS = "/api/goals/create" ;
    /**
     * Query-style paths like this end in "user_id=", so the id is concatenated straight onto the
     * string with no separator added.
     */
    public static  final String VIEW_GOALS = "/api/goals?user_id=";
    public static  final  String FETCHUPDATEDGOALS = "/api/goals/compute?user_id=";
    /**
     * These two point at .php scripts with a "uid=" query, a different path style from the /api
     * routes around them.
     */
    public static  final String FOODLIST ="/get_foodlist.php?uid=";
    public static  final  String ACTIVITYLIST = "/get_activitylist.php?uid=";
    public  static  final String EVENTPARTICIPATED = "/api/track/create";
    /**
     * Complete HTTPS URLs like this one already carry the host, so they go straight into a request
     * rather than being combined with HTTP_HOST; UploadHistoryData posts to UPLOADACTIVITIES this
     * way.
     */
    public static  final String POST_PROFILE = "https://www.tracker.example/api/user/profile";
    public static  final String CREATE_EVENT = "https://www.tracker.example/api/events/create";
    public  static  final  String  GETFRIENDREQUEST="/api/friends/requests?user_id=";
    public  static  final String UPDATEFRIENDREQUEST="/api/friends/update_request";
    public  static  final String ADDFRIEND = "https://www.tracker.example/api/circles/addfriend";

    /**
     * From here down the fields are static but not final, so any code can reassign them at runtime
     * and every later reader sees the new value.
     */
    public  static  String  INVITEFRIENDS = "/api/friends/invite";
    public  static  String GETFRIENDS = "/api/friends?user_id=";
    public  static  String GETCIRCLES = "/api/circles?user_id=";
    public  static  String CREATECIRCLE = "/api/circles/create";
    public  static  String ADDFRIENDTOCIRCLE = "/api/circles/addfriend";
    public  static  String SHAREEVENTWITHCIRCLE = "/api/events/share";
    public  static  String SEARCHFOOD = "/api/foods/search/";
    /**
     * TRACKFOOD holds the same path as EVENTPARTICIPATED, so both send to one endpoint.
     */
    public  static  String TRACKFOOD = "/api/track/create";
    public  static  String FACEBOOKLOGIN = "/api/oauth/fb_login";
    public  static  String GETNUMAPROFILE = "/api/user/profile/";
    public  static  String GETEVENTS = "/api/events?";
    public static  String GETALLACTIVITIES = "/api/activities/types?token=";
    public static String UPLOADACTIVITIES = "https://www.tracker.example/api/track/load";
    public static String GETACTIVITIES = "https://www.tracker.example/api/activities/stats?user_id=";
    public static String GETLONGTERMGOALS = "https://www.tracker.example/api/goals?";
    /**
     * The ":date" segment is literal text; nothing in this class replaces it with a real date.
     */
    public static String GETSHORTTERMGOALS = "https://www.tracker.example/api/goals/:date";
    public static String USERSIGNIN = "/api/oauth/login";
    public static  String USERSIGNUP = "/api/oauth/signup";
}
