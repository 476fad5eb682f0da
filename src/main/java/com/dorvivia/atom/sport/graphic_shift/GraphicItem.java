package com.dorvivia.atom.sport.graphic_shift;

/**
 * One entry of the schedule list: its picture, its shown name and the label returned as the
 * "listShift" result.
 */
public class GraphicItem {
    private int imageResource;
    private String name;
    private String label;

    public GraphicItem(int imageResource, String name, String label) {
        this.imageResource = imageResource;
        this.name = name;
        this.label = label;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
