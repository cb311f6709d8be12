/*
 * Represents an application user read from a server JSON object and wraps two requests made
 * through the shared APIClient: a login that yields an ApplicationUser and a status check that
 * yields a boolean. Both requests post form body parameters. Each reads an integer "result" field
 * from the reply and treats only the value 1 as success before handing the outcome to the caller's
 * callback.
 */
package br.com.jalvonex.platform;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class ApplicationUser {

    public interface ApplicationUserCallback {
        void onCompleted(Exception e, ApplicationUser user);
    }

    public interface ApplicationUserStatusCallback {
        void onCompleted(Exception e, boolean activeUser);
    }

    public int userID;
    public String name;
    public String login;

    public ApplicationUser() {}

    /**
     * Expects the keys application_user_id, name and login. A missing key makes Gson's get return
     * null, so the read throws.
     */
    public ApplicationUser(JsonObject jsonObject) {
        userID = jsonObject.get("application_user_id").getAsInt();
        name = jsonObject.get("name").getAsString();
        login = jsonObject.get("login").getAsString();
    }

    /**
     * The password is passed through ShaUtils.md5 before it is sent. The callback gets (e, null)
     * on a request error and (null, null) when result is not 1. When result is 1 it gets (null,
     * user), built from the "response" object.
     */
    public static void authenticate(String login, String password, final ApplicationUserCallback callback) {

        APIClient.sharedClient().getClient("application_user/login")
            .setBodyParameter("login", login)
            .setBodyParameter("password", ShaUtils.md5(password))
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    ApplicationUser user = null;

                    if (e == null) {
                        int loginResult = result.get("result").getAsInt();
                        if (loginResult == 1) {
                            JsonObject userObject = result.getAsJsonObject("response");
                            user = new ApplicationUser(userObject);
                        }
                    }

                    callback.onCompleted(e, user);
                }
            });
    }

    public void checkUserStatus(ApplicationUserStatusCallback callback) {
        checkUserStatus(login, callback);
    }

    /**
     * Reports true only when the request succeeds and result equals 1. Any error or other value
     * gives false.
     */
    public static void checkUserStatus(String login, final ApplicationUserStatusCallback callback) {

        APIClient.sharedClient().getClient("application_user/check_status")
            .setBodyParameter("login", login)
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    boolean activeUser = false;

                    if (e == null) {
                        int statusResult = result.get("result").getAsInt();
                        if (statusResult == 1) {
                            activeUser = true;
                        }
                    }

                    callback.onCompleted(e, activeUser);
                }
            });
    }

}
