package br.com.jalvonex.platform;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * Process-wide client of the event's server. Requests are form-encoded POSTs to BASE_URL plus the
 * path, built with Ion on the context handed in by start.
 */
public class APIClient {

    public static final String BASE_URL = "http://www.events.example/api/";

    private static APIClient mShared = null;

    private Context mContext;

    public static APIClient sharedClient() {
        if (mShared == null) {
            mShared = new APIClient();
        }

        return mShared;
    }

    /**
     * Must run before getClient, because the context comes only from here.
     */
    public void start(Context context) {
        mContext = context.getApplicationContext();
    }

    public Builders.Any.B getClient(String path) {
        return Ion.with(mContext).load("POST", BASE_URL + path);
    }

    /**
     * A placeholderResId of 0 means no placeholder.
     */
    public static void loadImage(ImageView imageView, String url, int placeholderResId, Context context) {
        Builders.Any.BF<?> builder = Ion.with(context).load(url).withBitmap();
        if (placeholderResId != 0) {
            builder.placeholder(placeholderResId);
        }
        builder.intoImageView(imageView);
    }

    public interface APIClientSimpleCallback {
        void onCompleted(Exception e);
    }
}
