/*
 * Holds one multiple-choice question: its statement, four option texts with their option ids, the
 * solution, optional Hindi versions of each text, and the state of one attempt (chosen option,
 * time taken, marks obtained, correct, attempted, marked and bookmark flags). Each constructor
 * fills a different subset of fields. Everything else is filled through setters. No method checks
 * or derives anything, so each getter returns exactly what was last stored, or the Java default
 * (null, 0 or false) if nothing was.
 */
package com.tortarix.TestModule;

public class Question
{
    private int mQuesID;
    /**
     * mE has no constructor parameter, so it stays null unless setmE is called. mCorrectOp and
     * mMarkedOp are likewise filled only through their setters.
     */
    private String mQuesStatement, mA, mB, mC, mD, mE,mSolution,mCorrectOp,mMarkedOp;
    /**
     * Ints that no constructor sets (marks, negative marks, time, marked option id, marks
     * obtained) start at 0, so a freshly built question reads as scoring nothing.
     */
    private int mCorrectOpid, mMarks, mNegMarks, mTime,testID, mMarkOptionId, mTimeTaken = 0,mMarksObtain;
    private int mAid, mBid, mCid, mDid, mBookMarkId;
    /**
     * These are Boolean wrappers, not primitives, so their setters accept null. A caller that
     * unboxes a getter's result after a null was stored gets a NullPointerException instead of
     * false.
     */
    private Boolean isMarked = false, isCorrect = false,isAttempted = false;
    private boolean isBookmarked;
    private String mTextQues,mQuesStatementHindi, mTextQuesHindi, mAHindi, mBHindi, mCHindi, mDHindi, mSolutionHindi;

    /**
     * Fills the English texts and the ids only, so mTextQues and every Hindi field stay null. Of
     * the thirteen parameters, eight are ints and five are Strings, so arguments passed in the
     * wrong order compile and go unnoticed.
     */
    public Question(int quesID, String quesStatement, String a, String b, String c, String d, String solution, int correctOpid,int testId, int aId, int bId, int cId, int dId)
    {
        mQuesStatement = quesStatement;
        mA = a;
        mB = b;
        mC = c;
        mD = d;
        mSolution = solution;
        mCorrectOpid= correctOpid;
        testID = testId;
        mAid = aId;
        mBid = bId;
        mCid = cId;
        mDid = dId;
        mQuesID = quesID;
    }

    /**
     * Same fields as the shorter constructor, plus textQues and a Hindi parallel for each text.
     * The English and Hindi arguments follow the same order: statement, text question, options A
     * to D, solution. The correct option id, test id and option ids come last.
     */
    public Question(int qid, String quesStatement, String textQues, String a, String b, String c, String d, String solution, String quesStatementH, String textQuesH, String aH, String bH, String cH, String dH, String solutionH, int correctOpid, int testId, int aId, int bId, int cId, int dId)
    {
        mQuesStatement = quesStatement;
        mA = a;
        mB = b;
        mC = c;
        mD = d;
        mSolution = solution;
        mCorrectOpid= correctOpid;
        testID = testId;
        mAid = aId;
        mBid = bId;
        mCid = cId;
        mDid = dId;
        mQuesID = qid;

        mTextQues = textQues;
        mQuesStatementHindi = quesStatementH;
        mTextQuesHindi = textQuesH;
        mAHindi = aH;
        mBHindi = bH;
        mCHindi = cH;
        mDHindi = dH;
        mSolutionHindi = solutionH;
    }

    /**
     * Sets only the id, so every text is null and every count is 0 until setters fill them.
     */
    public Question(int questionId)
    {
        mQuesID = questionId;
    }

    public int getmBookMarkId() {
        return mBookMarkId;
    }

    public void setmBookMarkId(int mBookMarkId) {
        this.mBookMarkId = mBookMarkId;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public Boolean getAttempted() {
        return isAttempted;
    }

    public void setAttempted(Boolean attempted) {
        isAttempted = attempted;
    }

    public int getmQuesID() {
        return mQuesID;
    }

    public void setmQuesID(int mQuesID) {
        this.mQuesID = mQuesID;
    }

    public Boolean getCorrect() {
        return isCorrect;
    }

    public void setCorrect(Boolean correct) {
        isCorrect = correct;
    }

    public int getmCorrectOpid() {
        return mCorrectOpid;
    }

    /**
     * Stored independently of mAid..mDid. Nothing here checks that the value matches one of them.
     */
    public void setmCorrectOpid(int mCorrectOpid) {
        this.mCorrectOpid = mCorrectOpid;
    }

    public int getmMarksObtain() {
        return mMarksObtain;
    }

    public void setmMarksObtain(int mMarksObtain) {
        this.mMarksObtain = mMarksObtain;
    }

    public int getmMarkOptionId() {
        return mMarkOptionId;
    }

    public void setmMarkOptionId(int mMarkOptionId) {
        this.mMarkOptionId = mMarkOptionId;
    }

    public int getmTimeTaken() {
        return mTimeTaken;
    }

    public void setmTimeTaken(int mTimeTaken) {
        this.mTimeTaken = mTimeTaken;
    }

    public int getmAid() {
        return mAid;
    }

    public void setmAid(int mAid) {
        this.mAid = mAid;
    }

    public int getmBid() {
        return mBid;
    }

    public void setmBid(int mBid) {
        this.mBid = mBid;
    }

    public int getmCid() {
        return mCid;
    }

    public void setmCid(int mCid) {
        this.mCid = mCid;
    }

    public int getmDid() {
        return mDid;
    }

    public void setmDid(int mDid) {
        this.mDid = mDid;
    }

    public String getmQuesStatement() {
        return mQuesStatement;
    }

    public void setmQuesStatement(String mQuesStatement) {
        this.mQuesStatement = mQuesStatement;
    }

    public String getmA() {
        return mA;
    }

    public void setmA(String mA) {
        this.mA = mA;
    }

    public String getmB() {
        return mB;
    }

    public void setmB(String mB) {
        this.mB = mB;
    }

    public String getmC() {
        return mC;
    }

    public void setmC(String mC) {
        this.mC = mC;
    }

    public String getmD() {
        return mD;
    }

    public void setmD(String mD) {
        this.mD = mD;
    }

    public String getmE() {
        return mE;
    }

    public void setmE(String mE) {
        this.mE = mE;
    }

    public String getmSolution() {
        return mSolution;
    }

    public void setmSolution(String mSolution) {
        this.mSolution = mSolution;
    }

    public String getmCorrectOp() {
        return mCorrectOp;
    }

    public void setmCorrectOp(String mCorrectOp) {
        this.mCorrectOp = mCorrectOp;
    }

    public String getmMarkedOp() {
        return mMarkedOp;
    }

    public void setmMarkedOp(String mMarkedOp) {
        this.mMarkedOp = mMarkedOp;
    }

    public int getmMarks() {
        return mMarks;
    }

    public void setmMarks(int mMarks) {
        this.mMarks = mMarks;
    }

    public int getmTime() {
        return mTime;
    }

    public void setmTime(int mTime) {
        this.mTime = mTime;
    }

    public int getmNegMarks() {
        return mNegMarks;
    }

    public void setmNegMarks(int mNegMarks) {
        this.mNegMarks = mNegMarks;
    }

    public int getTestID() {
        return testID;
    }

    public void setTestID(int testID) {
        this.testID = testID;
    }

    public Boolean getMarked() {
        return isMarked;
    }

    public void setMarked(Boolean marked) {
        isMarked = marked;
    }

    public String getmTextQues() {
        return mTextQues;
    }

    public void setmTextQues(String mTextQues) {
        this.mTextQues = mTextQues;
    }

    public String getmQuesStatementHindi() {
        return mQuesStatementHindi;
    }

    public void setmQuesStatementHindi(String mQuesStatementHindi) {
        this.mQuesStatementHindi = mQuesStatementHindi;
    }

    public String getmAHindi() {
        return mAHindi;
    }

    public void setmAHindi(String mAHindi) {
        this.mAHindi = mAHindi;
    }

    public String getmCHindi() {
        return mCHindi;
    }

    public void setmCHindi(String mCHindi) {
        this.mCHindi = mCHindi;
    }

    public String getmDHindi() {
        return mDHindi;
    }

    public void setmDHindi(String mDHindi) {
        this.mDHindi = mDHindi;
    }

    public String getmBHindi() {
        return mBHindi;
    }

    public void setmBHindi(String mBHindi) {
        this.mBHindi = mBHindi;
    }

    public String getmSolutionHindi() {
        return mSolutionHindi;
    }

    public void setmSolutionHindi(String mSolutionHindi) {
        this.mSolutionHindi = mSolutionHindi;
    }

    public String getmTextQuesHindi() {
        return mTextQuesHindi;
    }

    public void setmTextQuesHindi(String mTextQuesHindi) {
        this.mTextQuesHindi = mTextQuesHindi;
    }
}
