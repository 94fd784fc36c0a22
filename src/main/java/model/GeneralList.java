package model;

import java.util.List;

/** A category of the Home catalogue with its tools; its first tool is the title row that shows it. */
public class GeneralList {
    private final List<ToolModel> toolsModelList;

    /**
     * title is not stored; the list's first tool carries the heading.
     */
    public GeneralList(String title, List<ToolModel> toolsModelList) {
        // Kept as given, not copied, so later changes to the list show here.
        this.toolsModelList = toolsModelList;
    }

    public List<ToolModel> getToolsModelList() {
        return toolsModelList;
    }
}
