package com.valsafen;

/**
 * One local score: the name typed and the points.
 */
public class ScoreRecord {
    private String mName;
    private int mScore;

    public ScoreRecord(String name, int score) {
        mName = name;
        mScore = score;
    }

    public String getName() {
        return mName;
    }

    public int getScore() {
        return mScore;
    }
}
