/*
 * Fetches an RSS feed from a fixed address with Ion, parsed as an XML DOM Document, and passes the
 * document or the error to the caller's callback asynchronously.
 */
package br.com.jalvonex.Ultils;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.w3c.dom.Document;

public class JSONManager {

    public static void getNoticias(final Context ctx, final FutureCallback<Document> callback) {
        Ion.with(ctx)
                .load("http://www.events.example/news/rss/rss-week.asp")
                .asDocument()
                .setCallback(callback);
    }

}
