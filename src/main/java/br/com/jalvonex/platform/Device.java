/*
 * Describes the current Android device and registers it with the server through the shared
 * APIClient. getCurrentDevice builds one cached instance from the Android ID and Build fields on
 * its first call. registerDevice posts those fields and, when the reply's result is 1, stores the
 * returned device_id. UserSession reads deviceID afterwards, so registration has to complete first
 * for the field to hold a server id.
 */
package br.com.jalvonex.platform;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

public class Device {

    private static Device mCurrentDevice;

    /**
     * Set to Integer.MIN_VALUE by getCurrentDevice until a successful registerDevice replaces it.
     */
    public int deviceID;
    public String uniqueIdentifier;
    public String name;
    public String modelName;
    public String systemName;
    public String systemVersion;

    /**
     * The context is used only on the first call; later calls return the cached instance.
     * modelName example: manufacturer "acme" and model "X1" give "ACME (X1)".
     */
    public static Device getCurrentDevice(Context context) {
        if (mCurrentDevice == null) {
            mCurrentDevice = new Device();
            mCurrentDevice.deviceID = Integer.MIN_VALUE;
            mCurrentDevice.uniqueIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mCurrentDevice.name = "";
            mCurrentDevice.modelName = Build.MANUFACTURER.toUpperCase() + " (" + Build.MODEL + ")";
            mCurrentDevice.systemName = "Android";
            mCurrentDevice.systemVersion = Build.VERSION.RELEASE;
        }
        return mCurrentDevice;
    }

    public void registerDevice(final APIClient.APIClientSimpleCallback callback) {

        APIClient.sharedClient()
                .getClient("device/register_device")
                .setBodyParameter("unique_identifier", uniqueIdentifier)
                .setBodyParameter("name", name)
                .setBodyParameter("model_name", modelName)
                .setBodyParameter("system_name", systemName)
                .setBodyParameter("system_version", systemVersion)
                .setBodyParameter("device_type_id", "2")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {
                            int registerDeviceResult = result.get("result").getAsInt();
                            if (registerDeviceResult == 1) {
                                JsonObject deviceObject = result.getAsJsonObject("response");
                                deviceID = deviceObject.get("device_id").getAsInt();
                            }
                        }

                        // Called for every outcome. e is null even when result is not 1, and in
                        // that case deviceID is left unchanged.
                        callback.onCompleted(e);
                    }
                });
    }

    public void registerForPush(String pushToken, final APIClient.APIClientSimpleCallback callback) {

        APIClient.sharedClient()
                .getClient("device/register_push_token")
                .setBodyParameter("unique_identifier", uniqueIdentifier)
                .setBodyParameter("push_token", pushToken)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Unlike registerDevice, this method allows a null callback, and it
                        // ignores the reply body.
                        if (callback != null) {
                            callback.onCompleted(e);
                        }
                    }
                });
    }
}
