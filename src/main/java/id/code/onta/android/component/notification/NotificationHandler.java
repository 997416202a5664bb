/*
 * Turns push data messages into local notifications. handle reads notificationType and dispatches
 * on it. Post and upvote messages fetch the post by id, and comment and reply messages fetch the
 * comment; when the fetch succeeds, a notification that opens the matching screen is shown through
 * the Navigator. Chat messages are built straight from the payload, and a removed-post message
 * points to the inbox. Each shown notification is followed by an EventBus post. The one shared
 * instance serves as its own request host, and the url, post and comment fields hold whatever the
 * last request set.
 */
package id.code.onta.android.component.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.RemoteMessage;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.e.JsonRequest.RequestHost;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.TimelinePostCommentReplyActivity;
import id.code.onta.android.activity.timeline.TimelinePostDetailActivity;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler implements RequestHost {
  private String url;
  private TimelinePostModel post;
  private TimelinePostCommentModel comment ;
  private static final NotificationHandler instance = new NotificationHandler();

  public static NotificationHandler  getInstance() {
    return instance;
  }

  private NotificationHandler() {
  }


  public void handle(Context context,RemoteMessage remoteMessage,Navigator nav) {
    // Messages without a data payload are ignored.
    if (remoteMessage.getData().size() > 0) {
      Map<String, String> data = remoteMessage.getData();
      Log.d("chatUpdate",data.toString());
      try {
        // A missing or non-numeric type, like any other failure below, ends up in the catch and is
        // logged; types outside 0 to 5 match no case and are ignored.
        final int notificationType = Integer.parseInt(data.get("notificationType"));
        switch (notificationType) {
          case 0: { // NewPost
            openPostDetail(context,data.get("postId"),null,null,nav);
            break;
          }
          case 1: { // NewComment
            openCommentDetail(context,data.get("commentId"),null,null,nav);
            break;
          }
          case 2: { // NewReply
            // Replies reuse the comment screen with a fixed title and body instead of the default
            // ones.
            openCommentDetail(context,data.get("commentId"),"A New comment reply in OnTA","There is a reply",nav);
            break;
          }
          case 3: { // Message
            final UserChatModel user ;
            final ChatMessageModel message ;

            final String msgChat = data.get("message");
            final String fullName = data.get("fullName");
            final String profilePhoto = data.get("profilePhoto");
            final long userId =  Long.parseLong(data.get("userId"));
            final long partnerUserId =  Long.parseLong(data.get("partnerUserId"));
            final long  id;

            // Without an id in the payload, the message id is -1.
            if(data.containsKey("id")){
              id = Long.parseLong(data.get("id"));
            }else{
              id = -1;
            }

            // A missing message date becomes the current time in whole seconds.
            final long  messageDate;
            if(data.containsKey("messageDate")){
              messageDate = Long.parseLong(data.get("messageDate"));
            }else{
              messageDate=System.currentTimeMillis()/1000L;
            }
            final String mediaUrl;
            // A missing media URL becomes empty, so only a non-empty one attaches a media model
            // with type 0.
            if(data.get("mediaUrl")==null){
              mediaUrl="";
            }else{
              mediaUrl=data.get("mediaUrl");
            }
            message = new ChatMessageModel(id, userId,partnerUserId ,messageDate,0,msgChat,context.getString(R.string.newChatMessage));

            if(!mediaUrl.isEmpty()&&mediaUrl!=null){
              message.setMediaType(0);
              TimelineMediaModel timelineMediaModel=new TimelineMediaModel(0,mediaUrl);
              message.setMedia(timelineMediaModel);
            }

            message.setMessageDate(messageDate);
            user = new UserChatModel(partnerUserId,userId,fullName,profilePhoto);

            // Each chat message gets a new id from RemoteConfig.nextRequestId, which is stored on
            // the message and passed to the Navigator.
            message.setNotificationId(RemoteConfig.nextRequestId());
            nav.showChatNotification(user,message,message.getNotificationId(),mediaUrl);

            // Posts the message itself, so subscribers receive its content.
            EventBus.getDefault().post(message);
            break;
          }
          case 4: { // Upvote
            openPostDetail(context,data.get("postId"),"A New upvote in OnTA","You got upvote",nav);
            break;
          }
          case 5: { // Post removed
            openInbox(context,nav);
            break;
          }
        }
      }catch (Exception e){
        App.logError("onMessageReceived",e,true);
      }
    }
  }



  /**
   * Requests the post with this handler as host; nothing is shown when the request fails, since
   * onError is empty.
   */
  private void openPostDetail(Context context,String postId,String title,String body, Navigator navigator){
    this.url = "https://api.example/app/api/mobile/v1/posts/"+postId;
      RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "get",
          new JsonRequest.ResponseListener<JSONObject>() {
            @Override public void onSuccess(JsonRequest<JSONObject> request, JSONObject data) {
              showPost(request,data);
            }
            @Override
            public JSONObject parseResponse(JsonRequest<JSONObject> request, JSONObject jsonObject)
                throws JSONException, VolleyError {
              return jsonObject;
            }

            public void showPost(JsonRequest<JSONObject> request, JSONObject response){
              try {
                // Takes the first element of the data array; a missing or empty array throws, and
                // the method returns without a notification.
                JSONObject json=response.getJSONArray("data").getJSONObject(0);
                post = new TimelinePostModel(json);
              } catch (JSONException e) {
                e.printStackTrace();
                return;
              }

              Intent intent = new Intent(context, TimelinePostDetailActivity.class);
              intent.putExtra(TimelinePostModel.class.getSimpleName(), post);

              final String notificationTitle;
              final String notificationBody;
              // A null title selects the default new-post text built from the author's name;
              // callers that pass a title also pass the body.
              if(title==null){
                notificationTitle="A new post in OnTA";
                notificationBody= "New post by " + post.getFullName();
              }else{
                notificationTitle=title;
                notificationBody=body;
              }

              navigator.showNotification(intent,notificationTitle,notificationBody,false);

              // The posted object is a new, empty post, so subscribers learn only the event type.
              EventBus.getDefault().post(new TimelinePostModel());

            }

            @Override public void onError(JsonRequest<JSONObject> request, VolleyError error) {
            }
          }));
    }

  /**
   * Same flow as openPostDetail but for a comment, opening the reply screen.
   */
  private void openCommentDetail(Context context,String commentId,String title,String body, Navigator navigator){
    this.url = "https://api.example/app/api/mobile/v1/comments/"+commentId;
    RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "get",
        new JsonRequest.ResponseListener<JSONObject>() {
          @Override public void onSuccess(JsonRequest<JSONObject> request, JSONObject data) {

            showComment(request,data);
          }
          @Override
          public JSONObject parseResponse(JsonRequest<JSONObject> request, JSONObject jsonObject)
              throws JSONException, VolleyError {
            return jsonObject;
          }

          public void showComment(JsonRequest<JSONObject> request, JSONObject response){
            try {
              // Read only to check that the first element exists; getJSONObject throws on an empty
              // or missing array, which stops the method before the comment is parsed through
              // ApiResponse.
              response.getJSONArray("data").getJSONObject(0);
              ApiResponse apiResponse = new ApiResponse(response);
              comment = new TimelinePostCommentModel(apiResponse.getDataArray().optJSONObject(0), false);
            } catch (JSONException e) {
              e.printStackTrace();
              return;
            }
            Intent intent = new Intent(context, TimelinePostCommentReplyActivity.class);
            intent.putExtra(TimelinePostCommentModel.class.getSimpleName(), comment);

            final String notificationTitle;
            final String notificationBody;
            if(title==null){
              notificationTitle="A new comment in OnTA";
              notificationBody= "New post by " + comment.getUser().getFullName();
            }else{
              notificationTitle=title;
              notificationBody=body;
            }

            navigator.showNotification(intent,notificationTitle,notificationBody,false);
            // As with posts, an empty comment is posted as the event.
            EventBus.getDefault().post(new TimelinePostCommentModel());

          }

          @Override public void onError(JsonRequest<JSONObject> request, VolleyError error) {
          }
        }));
  }

  /**
   * Shows a notification that opens MainActivity with the inbox extra set; this is the only caller
   * that passes justHome as true.
   */
  private void openInbox(Context context, Navigator navigator){

    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra("inbox",true);
    navigator.showNotification(intent,"A post removed in OnTA","A post have been deleted.",true);

    EventBus.getDefault().post(new TimelinePostCommentModel());

  }
  @Override
  public Context getContext() {
    // The handler holds no context, so it reports null.
    return null;
  }

  @Override
  public boolean isDestroyed() {
    // The static instance is never torn down, so this is always false.
    return false;
  }

  /**
   * Implemented by the caller of handle to display notifications; handle never shows them itself.
   */
  public interface Navigator {
    void showChatNotification(UserChatModel user, ChatMessageModel message,int notificationId,String mediaPath);
    void showNotification(Intent intent, String title, String subject, boolean justHome);
  }
}
