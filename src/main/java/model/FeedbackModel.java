/*
 * Pairs two ints, id and text, fixed at construction and read through getters.
 */
package model;

public class FeedbackModel {
    private final int id;
    private final int text;

    public FeedbackModel(int id, int text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getText() {
        return text;
    }
}
