package com.tortarix;

/**
 * One topic's detail as loaded by TopicContentActivity. Of the English and Hindi content, the
 * topic id and the video reference it keeps only the video reference (a https://youtu.be/ link or
 * a direct media URL).
 */
public class TopicContent {

    private String videoId;

    public TopicContent(String content, String contentHin, int id, String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
