/*
 * Holds the logged-in user in one shared instance. startSession with a context saves the session
 * on the server for the user and the current device. It records the user locally only when that
 * request succeeds.
 */
package br.com.jalvonex.platform;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class UserSession {

    private static UserSession mShared;

    private Context mContext;
    private ApplicationUser mLoggedUser;

    public static UserSession shared() {
        if (mShared == null) {
            mShared = new UserSession();
        }
        return mShared;
    }

    public ApplicationUser getLoggedUser() {
        return mLoggedUser;
    }

    /**
     * device.deviceID is sent as text; before registerDevice succeeds it is Integer.MIN_VALUE,
     * sent as "-2147483648". The callback gets the request error, or null.
     */
    public void startSession(final ApplicationUser user, Context context, final APIClient.APIClientSimpleCallback callback) {
        Device device = Device.getCurrentDevice(context);

        APIClient.sharedClient()
                .getClient("application_user_session/save_application_user_session")
                .setBodyParameter("user_id", String.valueOf(user.userID))
                .setBodyParameter("device_id", String.valueOf(device.deviceID))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {

                            startSession(user);

                        }

                        callback.onCompleted(e);
                    }
                });
    }

    /**
     * Sets the user locally without making any request.
     */
    public void startSession(ApplicationUser user) {
        mLoggedUser = user;
    }
}
