package com.tortarix.ProductModule;

import com.tortarix.Topics;
import com.tortarix.TestModule.PracticeQuiz;

/**
 * One row of a crash course: a lecture (type 1, with a topic) or a quiz (type 2, with a quiz),
 * its lock state, its start date text and whether it is still coming soon. The row header
 * ("LECTURE 1", "QUIZ 2") starts null and is given by the list adapter.
 */
public class CrashCourseItem {

    private int id;
    private int courseId;
    private boolean locked;
    private int type;
    private Topics topic;
    private PracticeQuiz quiz;
    private String comingDate;
    private boolean comingSoon;
    private String header;

    public CrashCourseItem(int id, int courseId, boolean locked, int type, Topics topic,
                           PracticeQuiz quiz, String comingDate, boolean comingSoon) {
        this.id = id;
        this.courseId = courseId;
        this.locked = locked;
        this.type = type;
        this.topic = topic;
        this.quiz = quiz;
        this.comingDate = comingDate;
        this.comingSoon = comingSoon;
        this.header = null;
    }

    public int getType() {
        return type;
    }

    public boolean isLocked() {
        return locked;
    }

    public Topics getTopic() {
        return topic;
    }

    public PracticeQuiz getQuiz() {
        return quiz;
    }

    public String getComingDate() {
        return comingDate;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
