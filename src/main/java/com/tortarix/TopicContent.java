package com.tortarix;

/**
 * One topic's detail as loaded by TopicContentActivity: the English and Hindi content, the topic
 * id and the video reference (a https://youtu.be/ link or a direct media URL).
 */
public class TopicContent {

    private String content;
    private String contentHin;
    private int id;
    private String videoId;

    public TopicContent(String content, String contentHin, int id, String videoId) {
        this.content = content;
        this.contentHin = contentHin;
        this.id = id;
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
