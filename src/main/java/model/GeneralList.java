package model;

import java.util.List;

/** A category of the Home catalogue with its tools. */
public class GeneralList {
    public final String title;
    private final List<ToolModel> toolsModelList;

    public GeneralList(String title, List<ToolModel> toolsModelList) {
        this.title = title;
        this.toolsModelList = toolsModelList;
    }

    public List<ToolModel> getToolsModelList() {
        return toolsModelList;
    }
}
