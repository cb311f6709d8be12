/*
 * Holds one news item as plain strings with getters and setters. It is Serializable so that
 * DetalheNoticiaActivity can carry it as an intent extra; that screen renders the description as
 * HTML.
 */
package br.com.jalvonex.Bean;

import java.io.Serializable;

/**
 * One item of the news feed.
 */
public class NoticiaBean implements Serializable {

    private String title;
    private String link;
    private String description;
    private String author;
    /**
     * Kept as text and shown unparsed by the detail screen.
     */
    private String pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
}
