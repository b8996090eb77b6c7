package com.netease.ntunisdk;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Same parameters as FollowersService. A null argument is omitted from the query, and the caller
 * parses the raw body.
 */
interface FriendsService {
    /**
     * Returns a cursored collection of user IDs for every user the specified user is following
     * (otherwise known as their "friends").
     */
    @GET("/1.1/friends/ids.json")
    Call<ResponseBody> ids(@Query("user_id") Long userId,
                             @Query("screen_name") String screenName,
                             @Query("cursor") Integer cursor,
                             @Query("stringify_ids") Boolean stringifyIds,
                             @Query("count") Integer count);
}
