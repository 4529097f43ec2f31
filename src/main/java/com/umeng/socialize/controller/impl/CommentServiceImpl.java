/*
 * Posts and fetches comments for one shared SocializeEntity, and opens the comment screen for it.
 * Each network call runs in a UMAsyncTask. onPreExecute calls the listener's onStart.
 * doInBackground first initializes the entity through the service for its descriptor when
 * mEntity.mInitialized is false, and sends the request only once that reports 200 with the flag
 * set. onPostExecute hands a status code back to the listener. The public postComment resolves
 * SHARE_MEDIA values to authorized SNSPair targets before the private overload uploads.
 * openComment starts CommentActivity, optionally behind a login dialog.
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.CommentService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.net.CommentsPostRequest;
import com.umeng.socialize.net.CommentsRequest;
import com.umeng.socialize.net.CommentsResponse;
import com.umeng.socialize.net.base.SocializeClient;
import com.umeng.socialize.net.base.SocializeReseponse;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.view.CommentActivity;
import com.umeng.socialize.view.LoginAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class CommentServiceImpl implements CommentService {

    /**
     * Entity that every request here is made against. Its mInitialized flag decides whether
     * initialization runs first, and its mDescriptor selects the service and is handed to the
     * comment screen and the login dialog.
     */
    protected SocializeEntity mEntity;
    /**
     * Log tag used when a comment fetch fails and the exception is written to the log.
     */
    private final String TAG = CommentServiceImpl.class
            .getSimpleName();

    public CommentServiceImpl(SocializeEntity entity) {
        this.mEntity = entity;
    }

    /**
     * Post a comment to the given platforms, initializing the entity first if needed.
     * 
     * @param context context of host application
     * @param platforms platforms the comment is posted to
     * @param comment the comment
     * @param listener
     */
    private void postComment(final Context context, final SNSPair[] platforms,
            final UMComment comment, final SocializeListeners.MulStatusListener listener) {
        // The task result is a status code. reqResult is a primitive int that gets autoboxed, so
        // onPostExecute always receives a non-null Integer to compare against 200.
        new UMAsyncTask<Integer>() {
            // Starts at -1 and is returned unchanged when no post ran in doInBackground, for
            // example when initialization does not report success. The listener then receives -1.
            int reqResult = -1;

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart();
                }
            };

            @Override
            protected Integer doInBackground() {
                // For an uninitialized entity, the post is sent from inside the initialization
                // callback. It goes out only if that callback reports 200 and the entity's flag is
                // now set; otherwise no comment is sent.
                if (!mEntity.mInitialized) {
                    UMServiceFactory.getUMSocialService(mEntity.mDescriptor)
                            .initEntity(context, new SocializeListeners.SocializeClientListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(int status, SocializeEntity entity) {
                                    if (status == 200 && mEntity.mInitialized) {
                                        reqResult = postCommentNow();
                                    }
                                }
                            });
                } else {
                    reqResult = postCommentNow();
                }

                return reqResult;
            }

            // Sends a CommentsPostRequest for the entity, comment and target pairs through a new
            // SocializeClient. Returns the server's status code, or -103 when the client gives
            // back no response.
            private int postCommentNow() {
                SocializeClient client = new SocializeClient();
                SocializeReseponse response = client.execute(new CommentsPostRequest(context,
                        mEntity, comment, platforms));
                return response != null ? response.mStCode : -103;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Every non-200 result, including -1 and -103, goes to the shared error handler
                // before the listener is told.
                if (200 != integer) {
                    SocializeUtils.errorHanding(context, null, integer);
                }

                if (listener != null) {
                    // The MultiStatus here is built only from the single overall status code.
                    MultiStatus status = new MultiStatus(integer);
                    listener.onComplete(status, integer, mEntity);
                }
            }
        }.execute();
    }

    /**
     * Converts the requested platforms to SNSPair targets and then delegates to the private
     * overload, which does the work asynchronously.
     */
    @Override
    public void postComment(Context context, UMComment comment,
            SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        SNSPair[] spList = getSnsPairs(context, platforms);
        postComment(context, spList, comment, listener);
    }

    /**
     * Asks SocializeUtils for the authorized platforms among those requested. A fresh empty map is
     * passed on every call and is not kept afterwards.
     */
    private SNSPair[] getSnsPairs(Context context, SHARE_MEDIA... platforms) {
        SNSPair[] spList = SocializeUtils.getOauthedPlatforms(context, new HashMap<>(), platforms);
        return spList;
    }

    @Override
    public void getComments(final Context context, final SocializeListeners.FetchCommetsListener listener,
            final long since_id) {
        // Fetch task whose result is the parsed response, or null on any failure; since_id is
        // passed unchanged into the CommentsRequest.
        new UMAsyncTask<CommentsResponse>() {
            CommentsResponse resp = null;

            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart();
                }
            };

            @Override
            protected CommentsResponse doInBackground() {
                if (!mEntity.mInitialized) {
                    UMServiceFactory.getUMSocialService(mEntity.mDescriptor)
                            .initEntity(context, new SocializeListeners.SocializeClientListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(int status, SocializeEntity entity) {
                                    if (status == 200 && mEntity.mInitialized) {
                                        resp = fetchComments();
                                    }
                                }
                            });
                } else {
                    resp = fetchComments();
                }
                return resp;
            }

            // A null response or a non-200 code is raised as a SocializeException, then caught,
            // logged under TAG and turned into null. Callers therefore see only two outcomes: a
            // response object on success, or null on failure.
            private CommentsResponse fetchComments() {
                CommentsResponse response = null;
                try {
                    SocializeClient client = new SocializeClient();
                    response = (CommentsResponse) client.execute(new CommentsRequest(context,
                            mEntity, since_id));

                    if (response == null) {
                        throw new SocializeException(-103,
                                "Response is null...");
                    } else if (response.mStCode != 200) {
                        throw new SocializeException(response.mStCode, response.mMsg);
                    }

                } catch (SocializeException e) {
                    response = null;
                    Log.e(TAG, e.toString());
                }
                return response;
            }

            // The server's failure code is only logged and never reaches the listener. A null
            // result is reported as -104 with an empty list while the entity is still
            // uninitialized, and otherwise as -102 with a null list. Listeners must therefore
            // accept a null comment list.
            @Override
            protected void onPostExecute(CommentsResponse response) {
                if (listener != null) {
                    if (response != null) {
                        listener.onComplete(response.mStCode, response.mComments, mEntity);
                    } else {
                        if (!mEntity.mInitialized) {
                            listener.onComplete(-104, new ArrayList<UMComment>(),
                                    mEntity);
                        } else {
                            listener.onComplete(-102, null, mEntity);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds the CommentActivity intent with the entity descriptor under the extra key "dc". When
     * isLogin is true, the activity starts only after a successful login; a failed login shows a
     * short toast with the localized failure text instead.
     */
    @Override
    public void openComment(final Context context, boolean isLogin) {
        final Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("dc", mEntity.mDescriptor);
        if (isLogin) {
            showLoginDialog(context, new SocializeListeners.LoginListener() {

                @Override
                public void loginSuccessed(SHARE_MEDIA media, boolean share) {
                    context.startActivity(intent);
                }

                @Override
                public void loginFailed(int stCode) {
                    String msg = context.getResources()
                            .getString(
                                    ResContainer.getResourceId(context, ResContainer.ResType.STRING,
                                            "umeng_socialize_tip_loginfailed"));
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Creates a new LoginAgent on each call, bound to the entity descriptor, and shows its dialog.
     * The result comes back through loginListener.
     */
    private void showLoginDialog(Context context, SocializeListeners.LoginListener loginListener) {
        LoginAgent agent = new LoginAgent(context, mEntity.mDescriptor, loginListener);
        agent.showLoginDialog();
    }

}
