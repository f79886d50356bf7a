package com.tortarix.ProductModule;

/**
 * One product of the purchase list: its id, name, lecture and quiz counts, prices and, when the
 * user already bought it, the expiry of that purchase (null otherwise).
 */
public class CrashCourse {

    private int mId;
    private String mTitle;
    private int mCourseCount;
    private int mQuizCount;
    private String mThumbnail;
    private int mCCPrice;
    private int mCCDiscountPrice;
    private int mValidity;
    private String expireDate;

    public CrashCourse(int mId, String mTitle, int mCourseCount, int mQuizCount, String mThumbnail,
                       int mCCPrice, int mCCDiscountPrice, int mValidity, String expireDate) {
        this.mId = mId;
        this.mTitle = mTitle;
        this.mCourseCount = mCourseCount;
        this.mQuizCount = mQuizCount;
        this.mThumbnail = mThumbnail;
        this.mCCPrice = mCCPrice;
        this.mCCDiscountPrice = mCCDiscountPrice;
        this.mValidity = mValidity;
        this.expireDate = expireDate;
    }

    public int getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public int getmCourseCount() {
        return mCourseCount;
    }

    public int getmQuizCount() {
        return mQuizCount;
    }

    public int getmCCPrice() {
        return mCCPrice;
    }

    public int getmCCDiscountPrice() {
        return mCCDiscountPrice;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
