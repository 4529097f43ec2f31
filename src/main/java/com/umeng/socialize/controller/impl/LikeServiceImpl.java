/*
 * Changes the like status of a shared SocializeEntity on the server. likeChange, postLike and
 * postUnLike each pick a target LIKESTATUS and run a LikeChangeTask. That task calls onStart,
 * initializes the entity through the service for its descriptor if needed, posts through baseLike,
 * and reports a status code when done. On a 200 reply, baseLike also updates the entity's local
 * like state, so the entity reflects the change without another fetch.
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.LikeService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.LikePost;
import com.umeng.socialize.net.base.SocializeClient;
import com.umeng.socialize.net.base.SocializeReseponse;
import com.umeng.socialize.utils.SocializeUtils;

public class LikeServiceImpl implements LikeService {

    /**
     * Shared entity. It is read for its like status, initialization flag and descriptor, and
     * baseLike changes it after a successful post.
     */
    SocializeEntity mEntity;

    public LikeServiceImpl(SocializeEntity entity) {
        mEntity = entity;
    }

    /**
     * Targets the opposite of the current status. LIKE becomes UNLIKE, and any other value,
     * including UNLIKE, becomes LIKE. The status is read before the task starts, so two quick
     * calls can both target the same value.
     */
    @Override
    public void likeChange(Context context, SocializeListeners.SocializeClientListener listener) {
        // get status first
        LIKESTATUS targetStatus = mEntity.getLikeStatus() == LIKESTATUS.LIKE ? LIKESTATUS.UNLIKE
                : LIKESTATUS.LIKE;
        new LikeChangeTask(context, targetStatus, listener).execute();
    }

    /**
     * post like to the server side
     * 
     * @param context context of host application
     * @param listener
     */
    @Override
    public void postLike(Context context, SocializeListeners.SocializeClientListener listener) {
        new LikeChangeTask(context, LIKESTATUS.LIKE, listener).execute();
    }

    /**
     * post unlike to the server side
     *
     * @param context
     * @param listener
     */
    @Override
    public void postUnLike(Context context, SocializeListeners.SocializeClientListener listener) {
        new LikeChangeTask(context, LIKESTATUS.UNLIKE, listener).execute();
    }

    /**
     * [Post Task] Like Change Task<br>
     * if status code is 200, then mEntity.like_status was change
     * 
     * @param context
     * @param targetStatus
     * @return Status Code
     */
    private int baseLike(Context context, LIKESTATUS targetStatus) {
        // Runs inside the task's background step. It sends a LikePost for the target status
        // through a new SocializeClient.
        SocializeClient client = new SocializeClient();
        SocializeReseponse resultEntity = client.execute(new LikePost(
                context, mEntity, targetStatus));
        // -102 stays the result when the client gives back no response; otherwise the server's
        // code is used.
        int statusCode = -102;
        if (resultEntity != null) {
            statusCode = resultEntity.mStCode;
            if (statusCode == 200) {
                // The entity's like state changes only after a 200 reply. Any other code leaves
                // the entity as it was.
                mEntity.changeILike();
            }
        }
        return statusCode;
    }

    /**
     * One-shot task that holds the context, the target status and the listener for a single like
     * or unlike post.
     */
    class LikeChangeTask extends UMAsyncTask<Integer> {
        Context mContext;

        LIKESTATUS mLikeStatus;

        SocializeListeners.SocializeClientListener mClientListener;

        /**
         * Stays -1 when no post ran, for example when initialization does not report success.
         */
        int reqResult = -1;

        public LikeChangeTask(Context context, LIKESTATUS likeStatus,
                SocializeListeners.SocializeClientListener listener) {
            this.mContext = context;
            this.mLikeStatus = likeStatus;
            mClientListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mClientListener != null) {
                mClientListener.onStart();
            }
        }

        @Override
        protected Integer doInBackground() {
            // When the entity is uninitialized, the post is made after the initialization callback,
            // and only if it reports 200 and the flag is now set.
            if (!mEntity.mInitialized) {
                final CountDownLatch initLatch = new CountDownLatch(1);
                final int[] initStatus = {-1};
                UMServiceFactory.getUMSocialService(mEntity.mDescriptor)
                        .initEntity(mContext, new SocializeListeners.SocializeClientListener() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(int status, SocializeEntity entity) {
                                initStatus[0] = status;
                                initLatch.countDown();
                            }
                        });
                try {
                    initLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (initStatus[0] == 200 && mEntity.mInitialized) {
                    reqResult = baseLike(mContext, mLikeStatus);
                }
            } else {
                reqResult = baseLike(mContext, mLikeStatus);
            }

            return reqResult;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Any non-200 code, including -1 and -102, goes to the shared error handler.
            if (200 != integer) {
                SocializeUtils.errorHanding(mContext, null, integer);
            }
            if (mClientListener != null) {
                // While the entity is still uninitialized, the listener gets -104 whatever code
                // the task produced. Otherwise it gets the task's own code.
                if (!mEntity.mInitialized) {
                    mClientListener.onComplete(-104, mEntity);
                } else {
                    mClientListener.onComplete(integer, mEntity);
                }
            }
        }
    }
}
