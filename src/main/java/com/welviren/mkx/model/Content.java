/*
 * Holds one entry's letter, code name and two int resource values, with a getter and setter for
 * each field.
 */
package com.welviren.mkx.model;

public class Content {
    private String letter;
    private int iconRes;
    private int nameRes;
    private String codeName;

    /**
     * The second argument is stored as codeName; the parameter order (letter, name, icon, name
     * resource) differs from the field order.
     */
    public Content(String letter, String name, int iconRes, int nameRes) {
        this.letter = letter;
        this.codeName = name;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String name) {
        this.codeName = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }
}
