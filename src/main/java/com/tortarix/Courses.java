/*
 * Plain data holder for one course: English and Hindi names, a thumbnail URL, a target URL, an id
 * and a topic count. CoursesListDataAdapter reads the names, thumbnail and topic count to fill a
 * list row, and reads the thumbnail, English name and id to build the intent that opens the
 * course.
 */
package com.tortarix;

public class Courses {
    private String targetUrl;
    private String courseName;
    private String thumbnailUrl;
    private String courseNameHin;
    /**
     * id and topicCount have package access, so any class in com.tortarix can read or write them
     * without the accessors.
     */
    int id;
    int topicCount;

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public Courses() {
    }

    public Courses(String courseName, String courseNameHin, String thumbnailUrl, int id, int topicCount) {
        this.courseName = courseName;
        this.thumbnailUrl = thumbnailUrl;
        this.courseNameHin = courseNameHin;
        this.id = id;
        this.topicCount = topicCount;
    }

    /**
     * Leaves courseNameHin and targetUrl null, so getCourseNameHin returns null for a course built
     * this way.
     */
    public Courses(String courseName, String thumbnailUrl, int id, int topicCount) {
        this.courseName = courseName;
        this.thumbnailUrl = thumbnailUrl;
        this.id = id;
        this.topicCount=topicCount;
    }

    public String getCourseNameHin() {
        return courseNameHin;
    }

    public void setCourseNameHin(String courseNameHin) {
        this.courseNameHin = courseNameHin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * targetUrl is filled only through this setter; neither constructor sets it.
     */
    public void settargetURL(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
