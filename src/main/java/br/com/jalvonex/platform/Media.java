/*
 * Holds one media entry read from a server JSON object: its type id, content URL and thumbnail
 * URL, with plain getters and setters.
 */
package br.com.jalvonex.platform;

import com.google.gson.JsonObject;

public class Media {

    private int media_type_id;

    private String content_url;

    private String thumbnailURL;

    /**
     * All three keys must be present; a missing one makes the read throw.
     */
    public Media(JsonObject jsonObject) {
        thumbnailURL = jsonObject.get("thumbnail_url").getAsString();
        media_type_id = jsonObject.get("media_type_id").getAsInt();
        content_url = jsonObject.get("content_url").getAsString();
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getMedia_type_id() {
        return media_type_id;
    }

    public void setMedia_type_id(int media_type_id) {
        this.media_type_id = media_type_id;
    }
}
