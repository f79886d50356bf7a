/*
 * Holds one topic record as read from the "topics" database node and passed between screens. The
 * no-argument constructor and the accessors let DataSnapshot.getValue build an instance. Because
 * the class is Serializable, a whole record can travel as an Intent extra. The three constructors
 * fill different subsets of the fields, and whatever a constructor leaves out stays null, or 0 for
 * the ints.
 */
package com.tortarix;

import java.io.Serializable;

public class Topics implements Serializable {

    private String topicName;
    private String topicNameHin;
    private String courseName;
    private String courseNameHin;
    private String thumbnailUrl;
    /**
     * Boxed Booleans stay null when neither a constructor nor the data sets them, so unboxing one
     * without a check can throw.
     */
    private Boolean isVideo;
    private  Boolean isContent;
    private int  id;
    private int courseId;
    private String targetUrl;

    public  String getTopicNameHin() {
        return topicNameHin;
    }
    public void setTopicNameHin(String topicNameHin) {
        this.topicNameHin =topicNameHin;
    }

    public  String getCourseNameHin() {
        return courseNameHin;
    }
    public void setCourseNameHin(String courseNameHin) {
        this.courseNameHin =courseNameHin;
    }

    /**
     * Needed so the database client can create an instance before filling its fields.
     */
    public Topics() {
    }

    /**
     * Leaves courseNameHin and targetUrl null.
     */
    public Topics(String name, String topicNameHin, String courseName, String thumbnailUrl, int id, int courseId, Boolean isVideo, Boolean isContent) {
        this.topicName = name;
        this.topicNameHin = topicNameHin;
        this.courseName = courseName;
        this.thumbnailUrl = thumbnailUrl;
        this.id = id;
        this.courseId = courseId;
        this.isVideo = isVideo;
        this.isContent = isContent;

    }

    /**
     * Sets every field except targetUrl.
     */
    public Topics(String name, String topicNameHin, String courseName, String courseNameHin, String thumbnailUrl, Boolean isVideo, Boolean isContent,
                  int id, int courseId) {
        this.topicName = name;
        this.courseName = courseName;
        this.thumbnailUrl = thumbnailUrl;
        this.isVideo = isVideo;
        this.id = id;
        this.courseId = courseId;
        this.isContent = isContent;
        this.topicNameHin = topicNameHin;
        this.courseNameHin = courseNameHin;

    }

    /**
     * Leaves topicNameHin, courseNameHin and targetUrl null.
     */
    public Topics(String name, String courseName, String thumbnailUrl, Boolean isVideo, Boolean isContent,
                  int id, int courseId) {
        this.topicName = name;
        this.courseName = courseName;
        this.thumbnailUrl = thumbnailUrl;
        this.isVideo = isVideo;
        this.id = id;
        this.courseId = courseId;
        this.isContent = isContent;


    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public Boolean getIsVideo() {
        return isVideo;
    }

    public void setVideo(Boolean video) {
        isVideo = video;
    }

    public Boolean getIsContent() {
        return isContent;
    }

    public void setContent(Boolean content) {
        isContent = content;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Removing the get prefix gives topicName, the same name as the field.
     */
    public String gettopicName() {
        return topicName;
    }

    public void settopicName(String name) {
        this.topicName = name;
    }

    public String getthumbnailUrl() {
        return thumbnailUrl;
    }

    public void setthumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getcourseName() {
        return courseName;
    }

    public void setcourseName(String courseName) {
        this.courseName = courseName;
    }

    public String gettargetURL() {
        return targetUrl;
    }

    public void settargetURL(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
