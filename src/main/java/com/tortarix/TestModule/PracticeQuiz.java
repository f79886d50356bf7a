/*
 * Plain data holder for one practice quiz: counts, marks and timing values, English and Hindi
 * title, syllabus and instruction text, state flags and results. Three field-setting constructors,
 * each with its own parameter order, fill different subsets of fields. The others keep Java
 * defaults: null for objects, 0 for ints, false for booleans. Getters and setters only read and
 * write the fields, with no checks.
 */
package com.tortarix.TestModule;

public class PracticeQuiz {

    private int mId;
    private int mQuesCount;
    private int mAvgScore;
    private int mAvgTime;
    private int mMarksPerQues;
    private int mTimePerQues;
    private int mNegativeMarks;
    private int timeTaken;

    private String mTitle;
    private String mTitleHin;
    private String mSyallabus;
    private String mSyallabusHin;
    private String mInstructions;
    private String mInstructionsHin;
    private String subjectName;
    private String mQuizType;
    /**
     * mStartTime and mEndTime are strings set only by the second constructor or the setters, apart
     * from the Long startTime below; the third constructor sets mEndTime but leaves mStartTime
     * null.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * score is a boxed Double, so it stays null unless set by the first or third constructor or
     * setScore, and unboxing a null value throws NullPointerException.
     */
    private Double score;
    /**
     * startTime is a boxed Long that stays null after the second or no-arg constructor; only the
     * first and third constructors or setStartTime fill it.
     */
    private Long startTime;
    private boolean isLocked;
    private boolean isAttempted;
    private boolean hasReport;
    private boolean partialAttempted;
    private boolean isSpecialQuiz;
    private int userTestAttemptCount;

    public boolean isPartialAttempted() {
        return partialAttempted;
    }

    public void setPartialAttempted(boolean partialAttempted) {
        this.partialAttempted = partialAttempted;
    }

    public int getUserTestAttemptCount() {
        return userTestAttemptCount;
    }

    public void setUserTestAttemptCount(int userTestAttemptCount) {
        this.userTestAttemptCount = userTestAttemptCount;
    }

    /**
     * Takes score as a primitive double, so the stored score is never null here; mStartTime and
     * mEndTime are not parameters and remain null.
     */
    public PracticeQuiz(int mId, int mQuesCount, int mAvgScore, int mAvgTime, int mMarksPerQues, int mTimePerQues, int mNegativeMarks, String mTitle, String subjectName, String mSyallabus, String mInstructions, String mTitleHin, String mSyallabusHin, String mInstructionsHin, String mQuizType, int timeTaken, Long startTime, int userTestAttemptCount, double score, boolean partialAttempted, boolean isLocked, boolean isAttempted, boolean hasReport, boolean isSpecialQuiz) {
        this.mId = mId;
        this.mQuesCount = mQuesCount;
        this.mAvgScore = mAvgScore;
        this.mAvgTime = mAvgTime;
        this.mMarksPerQues = mMarksPerQues;
        this.mTimePerQues = mTimePerQues;
        this.mNegativeMarks = mNegativeMarks;
        this.mTitle = mTitle;
        this.mSyallabus = mSyallabus;
        this.mInstructions = mInstructions;
        this.mQuizType = mQuizType;
        this.isLocked = isLocked;
        this.isAttempted = isAttempted;
        this.hasReport = hasReport;
        this.timeTaken = timeTaken;
        this.startTime = startTime;
        this.userTestAttemptCount = userTestAttemptCount;
        this.partialAttempted = partialAttempted;
        this.isSpecialQuiz = isSpecialQuiz;
        this.subjectName = subjectName;
        this.score = score;
        this.mTitleHin = mTitleHin;
        this.mSyallabusHin = mSyallabusHin;
        this.mInstructionsHin = mInstructionsHin;

    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public boolean isAttempted() {
        return isAttempted;
    }

    public void setAttempted(boolean attempted) {
        isAttempted = attempted;
    }

    public boolean isHasReport() {
        return hasReport;
    }

    public void setHasReport(boolean hasReport) {
        this.hasReport = hasReport;
    }

    /**
     * Leaves every field at its Java default, so callers must use the setters before reading
     * strings or the boxed score and start time.
     */
    public PracticeQuiz() {

    }

    /**
     * Sets no score, startTime, timeTaken, subjectName, isAttempted or hasReport: they stay null,
     * 0 or false, and getScore returns null for a quiz built this way.
     */
    public PracticeQuiz(int mId, int mQuesCount, int mAvgScore, int mAvgTime, int mMarksPerQues, int mTimePerQues, int mNegativeMarks, String mTitle, String mSyallabus, String mInstructions, String mTitleHin, String mSyallabusHin, String mInstructionsHin, String mQuizType, String mStartTime, String mEndTime, int userTestAttemptCount, boolean partialAttempted, boolean isLocked, boolean isSpecialQuiz) {
        this.mId = mId;
        this.mQuesCount = mQuesCount;
        this.mAvgScore = mAvgScore;
        this.mAvgTime = mAvgTime;
        this.mMarksPerQues = mMarksPerQues;
        this.mTimePerQues = mTimePerQues;
        this.mNegativeMarks = mNegativeMarks;
        this.mTitle = mTitle;
        this.mSyallabus = mSyallabus;
        this.mInstructions = mInstructions;
        this.mQuizType = mQuizType;
        this.isLocked = isLocked;
        this.isSpecialQuiz = isSpecialQuiz;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        this.partialAttempted = partialAttempted;
        this.userTestAttemptCount = userTestAttemptCount;
        this.mTitleHin = mTitleHin;
        this.mSyallabusHin = mSyallabusHin;
        this.mInstructionsHin = mInstructionsHin;
    }

    /**
     * Parameter order differs from the other constructors: mNegativeMarks comes before
     * mTimePerQues here, so passing arguments in the first constructor's order swaps those two
     * values without a compile error, as both are int. subjectName, mQuizType and mStartTime are
     * not set.
     */
    public PracticeQuiz(int mId, int mQuesCount, int mAvgScore, int mAvgTime, int mMarksPerQues, int mNegativeMarks, int mTimePerQues, String mTitle, String mTitleHin, String mEndTime, int timeTaken, Long startTime, int userTestAttemptCount, Double score, String mSyallabus, String mInstructions, String mSyallabusHin, String mInstructionsHin, boolean isLocked, boolean isAttempted, boolean hasReport, boolean partialAttempted, boolean isSpecialQuiz) {
        this.mId = mId;
        this.mQuesCount = mQuesCount;
        this.mAvgScore = mAvgScore;
        this.mAvgTime = mAvgTime;
        this.mMarksPerQues = mMarksPerQues;
        this.mTimePerQues = mTimePerQues;
        this.mNegativeMarks = mNegativeMarks;
        this.mTitle = mTitle;
        this.isLocked = isLocked;
        this.isAttempted = isAttempted;
        this.hasReport = hasReport;
        this.partialAttempted = partialAttempted;
        this.userTestAttemptCount = userTestAttemptCount;
        this.score = score;
        this.mTitleHin = mTitleHin;
        this.timeTaken = timeTaken;
        this.startTime = startTime;
        this.mSyallabusHin = mSyallabusHin;
        this.mInstructionsHin = mInstructionsHin;
        this.mSyallabus = mSyallabus;
        this.mEndTime = mEndTime;
        this.mInstructions = mInstructions;
        this.isSpecialQuiz = isSpecialQuiz;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmQuesCount() {
        return mQuesCount;
    }

    public void setmQuesCount(int mQuesCount) {
        this.mQuesCount = mQuesCount;
    }

    public int getmAvgScore() {
        return mAvgScore;
    }

    public void setmAvgScore(int mAvgScore) {
        this.mAvgScore = mAvgScore;
    }

    public int getmAvgTime() {
        return mAvgTime;
    }

    public void setmAvgTime(int mAvgTime) {
        this.mAvgTime = mAvgTime;
    }

    public int getmMarksPerQues() {
        return mMarksPerQues;
    }

    public void setmMarksPerQues(int mMarksPerQues) {
        this.mMarksPerQues = mMarksPerQues;
    }

    public int getmTimePerQues() {
        return mTimePerQues;
    }

    public void setmTimePerQues(int mTimePerQues) {
        this.mTimePerQues = mTimePerQues;
    }

    public int getmNegativeMarks() {
        return mNegativeMarks;
    }

    public void setmNegativeMarks(int mNegativeMarks) {
        this.mNegativeMarks = mNegativeMarks;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSyallabus() {
        return mSyallabus;
    }

    public void setmSyallabus(String mSyallabus) {
        this.mSyallabus = mSyallabus;
    }

    public String getmInstructions() {
        return mInstructions;
    }

    public void setmInstructions(String mInstructions) {
        this.mInstructions = mInstructions;
    }

    public String getmQuizType() {
        return mQuizType;
    }

    public void setmQuizType(String mQuizType) {
        this.mQuizType = mQuizType;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isSpecialQuiz() {
        return isSpecialQuiz;
    }

    public void setSpecialQuiz(boolean specialQuiz) {
        isSpecialQuiz = specialQuiz;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    /**
     * The Hindi getters return null whenever the Hindi text was never supplied, since no
     * constructor or getter falls back to the English fields.
     */
    public String getmInstructionsHin() {
        return mInstructionsHin;
    }

    public void setmInstructionsHin(String mInstructionsHin) {
        this.mInstructionsHin = mInstructionsHin;
    }

    public String getmSyallabusHin() {
        return mSyallabusHin;
    }

    public void setmSyallabusHin(String mSyallabusHin) {
        this.mSyallabusHin = mSyallabusHin;
    }

    public String getmTitleHin() {
        return mTitleHin;
    }

    public void setmTitleHin(String mTitleHin) {
        this.mTitleHin = mTitleHin;
    }
}
