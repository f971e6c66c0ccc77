package com.valsafen;

/**
 * Esta clase se utiliza para guardar el Score de un usuario.
 * Saves the global score of a user.
 */
public class ScoreRecordGlobal {
    private String mName;
    private int mScore;
    private int mPos;
    /** Constructor **/
    public ScoreRecordGlobal(int pos, String name, int score) {
        // Arguments arrive as position, name, score, unlike the field order, and are stored as
        // given with no check for a null name or negative numbers.
        mName = name;
        mScore = score;
        mPos = pos;
    }
    /** Establece la posición **/
    public void setPos(int pos) {
        this.mPos = pos;
    }
    /** Devuelve la posición **/
    public int getPos() {
        return this.mPos;
    }
    /** Establece el nombre **/
    public void setName(String name) {
        this.mName = name;
    }
    /** Devuelve el nombre **/
    public String getName() {
        return this.mName;
    }
    /** Establece la puntiación **/
    public void setScore(int score) {
        this.mScore = score;
    }
    /** Devuelve la puntuación **/
    public int getScore() {
        return this.mScore;
    }
}
