package model;

/** A tool of the Home catalogue, or, with image 123, the title row of its category. */
public class ToolModel {
    public int type;
    public int image;
    public String name;
    public int titleRes;

    /**
     * This form leaves titleRes at 0.
     */
    public ToolModel(int type, int image, String name) {
        this.type = type;
        this.image = image;
        this.name = name;
    }

    /**
     * This form leaves type at 0.
     */
    public ToolModel(int image, String name, int titleRes) {
        this.image = image;
        this.name = name;
        this.titleRes = titleRes;
    }
}
