/*
 * One named group of open note tabs, holding its note ids and the index of its selected tab.
 */
package org.bridemex.globonote.manager;

import java.util.LinkedList;
import java.util.List;

public class ManagerTabGroup {
    
    /**
     * Name of the tab group 
     */
    private String name;
    
    /**
     * Stays -1 until setSelectedTabIndex is called.
     */
    private int selectedTabIndex = -1;
    private List<Integer> noteIds;
    
    public ManagerTabGroup() {
        this.noteIds = new LinkedList<Integer>();
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public List<Integer> getNoteIds() {
        return noteIds;
    }
    
    public void setNoteIds(List<Integer> noteIds) {
        // Copying first keeps this correct when the argument is the group's own list, which clear
        // would otherwise empty before addAll runs.
        List<Integer> copy = new LinkedList<Integer>(noteIds);
        this.noteIds.clear();
        this.noteIds.addAll(copy);
    }
    
    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }
    
    public void setSelectedTabIndex(int index) {
        this.selectedTabIndex = index;
    }
}
