/*
 * Declares the callback that a view hands an exception to, together with the context it occurred
 * in.
 */
package com.umeng.socialize.view.abs;

import android.content.Context;

public interface SocializeErrorHandler {
    public void handleError(Context context , Exception e);
}
