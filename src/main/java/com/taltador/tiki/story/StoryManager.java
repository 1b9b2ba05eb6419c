/*
 * Retrofit interface built by AppComponent; each method returns a cold RxJava Observable, so
 * nothing is sent until a subscription, and each subscription sends the request again.
 */
package com.taltador.tiki.story;

import com.taltador.tiki.model.story.dto.Story;
import com.taltador.tiki.model.story.dto.StoryCategory;
import com.taltador.tiki.model.story.dto.StoryList;
import com.taltador.tiki.model.story.dto.UserStoryDetail;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The story server's API. Every request carries the signed-in user in its "uid" header.
 */
public interface StoryManager {

    @GET("story/list")
    Observable<StoryList> getStoryList();

    @GET("story/category")
    Observable<StoryCategory> getCategoryStory(@Query("type") int type, @Query("cursor") long cursor);

    @GET("story/user")
    Observable<UserStoryDetail> getUserStories(@Query("uid") String uid);

    @POST("story/view")
    Observable<ResponseBody> incrStoryView(@Query("sid") String sid);

    @POST("story/delete")
    Observable<ResponseBody> delStory(@Query("sid") String sid);

    @POST("story/wanted")
    Observable<ResponseBody> wantedYou(@Query("sid") String sid, @Query("uid") String uid, @Query("wanted") boolean wanted);

    /**
     * Only publishing sends a body, the raw video bytes, with ctime as a query parameter;
     * RepublishManager passes the local row's creation time.
     */
    @POST("story/publish")
    Observable<Story> publishStory(@Query("ctime") long ctime, @Body RequestBody video);

    /**
     * All four complaint values go in the query string; BeautyDialogHelper supplies the reason
     * text the user picked.
     */
    @POST("story/complain")
    Observable<ResponseBody> complain(@Query("uid") String uid, @Query("sid") String sid, @Query("type") int type, @Query("reason") String reason);
}
