/*
 * Plain holder for a subject name and four package-visible int counters.
 */
package com.tortarix.TestModule;

public class SubjectQuestionInfo {

    String subName;
    int mQuestions, mAttempted, mSkipped, mSections;
}
