/*
 * Keeps a Swing "assign group" menu that moves the focused note into a group. The menu holds a
 * fixed "no group" item first, then up to five recent group items, then extra components added by
 * callers. Each group item registers itself in a shared map and a button group, so only one item
 * is checked at a time. Notebook events rename or drop items, or add the most recently used group.
 * Opening the menu checks the focused note's group and adds it if it is missing. Before any group
 * item is inserted, allocateSpace evicts one item when six group items are already shown.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;
import org.bridemex.globonote.Constants;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.NotebookChangeEvent;
import org.bridemex.globonote.core.NotebookListener;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;

public class AssignGroupMenuManager {
    private static Logger logger = Logger.getLogger(AssignGroupMenuManager.class);
    private JMenu assignGroupMenu;
    private ButtonGroup buttonGroup;
    private INotebookController nbCtrl;
    /**
     * Maps each group shown to its item. GroupMenuItem's constructor adds the entry and release
     * removes it, so each item always goes through release when it leaves the menu.
     */
    private Hashtable<Group, GroupMenuItem> groups;
    /**
     * Number of non-group components appended after the group items; subtracting it from the item
     * count gives the number of group items.
     */
    private int extraItemCount=0;
    
    public AssignGroupMenuManager(INotebookController nbCtrl){
        this.nbCtrl = nbCtrl;
        init();
    }
    /**
     * Creates last used group menu
     */
    protected void init(){
        buttonGroup = new ButtonGroup();
        groups = new Hashtable<Group, GroupMenuItem>(6);
        // The root group's item sits at index 0, which is why every other group item is inserted
        // at index 1 or later.
        GroupMenuItem noGroupMenuItem = new GroupMenuItem(Group.getRoot());
        StringBuffer menuStr = new StringBuffer();
        // Fills menuStr with the label text and returns the index of its mnemonic character.
        int mnemonicIdx = Messages.getMessageLabelIndex("assignGroupLabel", menuStr);
        assignGroupMenu = new JMenu(menuStr.toString());
        assignGroupMenu.setMnemonic(mnemonicIdx);
        assignGroupMenu.addMenuListener(new MenuListener(){
            public void menuCanceled(MenuEvent e) {}

            public void menuDeselected(MenuEvent e) {}

            public void menuSelected(MenuEvent e) {
                AssignGroupMenuManager.this.menuSelected(e);
            }
        });
        assignGroupMenu.add(noGroupMenuItem);
        nbCtrl.addNotebookListener(new NotebookListener(){
            public void dataLoaded() {
            }

            public void dataChanged(NotebookChangeEvent<?> evt) {
                AssignGroupMenuManager.this.dataChanged(evt);
            }});
       Iterator<? extends Group> it = nbCtrl.getLastUsedGroups().iterator();
       int i = 1;
       // Starting at index 1 and stopping before 6 allows at most five recent groups after the
       // root item, six group items in all.
       while(it.hasNext() && i<6){
           assignGroupMenu.insert(new GroupMenuItem(it.next()), i++);
       }
    }

    public JMenu getAssignGroupMenu(){
        return assignGroupMenu;
    }
    
    public void addMenuItems(Collection<? extends JComponent> components){
        // The count must grow with every appended component, or allocateSpace would count these
        // components as group items.
        extraItemCount += components.size();
        for (JComponent comp : components) 
            assignGroupMenu.add(comp);
    }

    private void dataChanged(NotebookChangeEvent<?> evt){
        if (evt.action == Constants.Action.UPDATE_CONTENT){
            // Only group changes and content updates that carry an old group are handled; all
            // others are ignored.
            if ( !(evt.oldGroup instanceof Group) && !(evt.changedObj instanceof Group) )
                return;
            if (evt.changedObj instanceof Group) {
                // changed group name
                GroupMenuItem menuItem = (GroupMenuItem) groups.get(evt.changedObj);
                if (menuItem != null)
                    menuItem.updateName();
            } else {
                // A note moved between groups may have put a new group at the head of the recent
                // list, so only that first group is checked.
                Collection<? extends Group> lastUsedGroups = nbCtrl.getLastUsedGroups();
                Iterator<? extends Group> it = lastUsedGroups.iterator();
                if (it.hasNext()){
                    Group lastUsed = (Group) it.next();
                    if (groups.get(lastUsed) == null){
                        // first group in last used groups is not in the menu yet
                        allocateSpace();
                        GroupMenuItem gmi = new GroupMenuItem(lastUsed);
                        assignGroupMenu.insert(gmi, 1);
                    }
                }
            }
        } else if (evt.action == Constants.Action.DELETE){
            if ( !(evt.changedObj instanceof Group) )
                return;
            // Removing from the map here before release is harmless, because release removes the
            // same key again.
            GroupMenuItem menuItem = groups.remove(evt.changedObj);
            if (menuItem != null) {
                // remove deleted group
                assignGroupMenu.remove(menuItem);
                menuItem.release();
            }
        }
    }

    /**
     * Selects the focused note's group, adding it to the menu if needed.
     */
    private void menuSelected(MenuEvent e) {
        AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
        Group myGroup = anw.getNote().getDescriptor().getGroup();
        GroupMenuItem gmi = groups.get(myGroup);
        // A group missing from the menu gets room made first and is then placed directly after the
        // root item.
        if (gmi == null){
            allocateSpace();
            gmi = new GroupMenuItem(myGroup);
            assignGroupMenu.insert(gmi, 1);
        }
        // Selecting through the shared button group unchecks whichever item was checked before.
        gmi.setSelected(true);
    }
    
    private void allocateSpace(){
        // For example, eight items with two extras gives six group items, so one must be evicted;
        // five or fewer returns at once.
        int groupCount = assignGroupMenu.getItemCount()-extraItemCount;
        if (groupCount < 6)
            return; //enough space
        int i;
        // make room. remove least-recent group that is not the last used group
        for (i=groupCount-1; i>=1 ; i--) {
            GroupMenuItem lowest = (GroupMenuItem) assignGroupMenu.getItem(i);
            if (!nbCtrl.getLastUsedGroups().contains(lowest.getData())){
                logger.debug("Max last group cache reached. Removing previously current group: " + lowest.getData().getName() );
                assignGroupMenu.remove(i);
                lowest.release();
                break;
            }
        }
        // i reaches 0 only when every scanned item was a recent group. The oldest recent group
        // that has an item is then removed, starting from the end of the list.
        if (i == 0){
            ArrayList<Group> lastUsed = new ArrayList<Group>(nbCtrl.getLastUsedGroups());
            for (i=lastUsed.size()-1; i>=0 ; i--) {
                GroupMenuItem lowest = (GroupMenuItem) groups.get(lastUsed.get(i));
                if (lowest == null )
                    continue;
                logger.debug("Max last group cache reached. Removing oldest last used group: " + lowest.getData().getName() );
                assignGroupMenu.remove(lowest);
                lowest.release();
                break;
            }
        }
        // i drops below 0 only when no recent group has an item, and then the bottom group item is
        // removed.
        if(i<0){
            logger.debug("Max last group cache reached. Removing last item. This should not happend?");
            GroupMenuItem lowest = (GroupMenuItem) assignGroupMenu.getItem(groupCount-1);
            assignGroupMenu.remove(groupCount-1);
            lowest.release();
        }
    }


    /**
     * Each item adds itself to the button group and the map on construction. Picking it assigns
     * its group to the note in the focused window.
     */
    private class GroupMenuItem extends JCheckBoxMenuItem {
        private Group group;
        public GroupMenuItem(Group group){
            super(group.getName());
            setToolTipText(group.getDescriptiveName());
            setData(group);
            buttonGroup.add(this);
            addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
                    nbCtrl.setNoteGroup(anw.getNote().getDescriptor(), getData());
                }});
            groups.put(group, this);
        }
        
        void setData(Group group){
            this.group = group;
        }
        
        Group getData(){
            return group;
        }
        void release(){
            groups.remove(group);
            buttonGroup.remove(this);
        }
        
        void updateName(){
            // Reads the name and descriptive name from the group again after a rename.
            setText(group.getName());
            setToolTipText(group.getDescriptiveName());
        }
        
    }

}
