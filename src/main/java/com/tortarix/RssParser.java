/*
 * An outer class with no members of its own wraps the RssItem model, a holder of a feed item's
 * text fields. The constructors chain to one another, so each sets title, link and description and
 * then adds its own fields; any field a constructor does not take stays null. getDate is the only
 * method that computes a value, parsing the stored pubDate text again on each call.
 */
package com.tortarix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holder of the feed item model shared by the news, radio and bookmark screens.
 */
public class RssParser {

    /**
     * One feed item. pubDate keeps the feed's RFC 822 text; getDate() parses it.
     */
    public static class RssItem {
        private String title;
        private String link;
        private String description;
        private String pubDate;
        private String thumbnail;
        private String category;
        private String filePath;

        public RssItem(String title, String link, String description) {
            this.title = title;
            this.link = link;
            this.description = description;
        }

        /**
         * Used for items with a file path; pubDate, thumbnail and category stay null.
         */
        public RssItem(String title, String link, String description, String filePath) {
            this(title, link, description);
            this.filePath = filePath;
        }

        /**
         * Used for feed items without an image; thumbnail and filePath stay null.
         */
        public RssItem(String title, String link, String description, String pubDate, String category) {
            this(title, link, description);
            this.pubDate = pubDate;
            this.category = category;
        }

        /**
         * Chains through the five-argument constructor, then adds the thumbnail.
         */
        public RssItem(String title, String link, String description, String pubDate, String thumbnail, String category) {
            this(title, link, description, pubDate, category);
            this.thumbnail = thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPubDate() {
            return pubDate;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCategory() {
            return category;
        }

        public String getFilePath() {
            return filePath;
        }

        /** The pubDate as a date, or null when there is none or it is not RFC 822. */
        public Date getDate() {
            if (pubDate == null) {
                return null;
            }
            try {
                // A new formatter is built on each call, since one shared SimpleDateFormat would
                // not be thread-safe. Locale.ENGLISH lets day and month names such as "Tue" and
                // "Jan" parse whatever the device language, and trim drops surrounding whitespace.
                // Text without the leading weekday and comma fails to parse and yields null.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate.trim());
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
