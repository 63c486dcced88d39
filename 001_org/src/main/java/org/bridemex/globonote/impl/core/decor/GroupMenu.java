package org.bridemex.globonote.impl.core.decor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.AppPaths.Type;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.DataChangeEvent;
import org.bridemex.globonote.core.DataChangeListener;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.swing.NoteWindowController;

/**
 * 
 * Afisarea unui meniu cu toate grupurile si posibilitatea de a muta nota curenta intr-un grup
 * 
 */
public class GroupMenu {
	static Logger logger = Logger.getLogger(GroupMenu.class);
	JMenu menu; // submeniul cu grupurile
	private ButtonGroup groupButtons;
	INotebookController notebookController;
	Hashtable<Group, GroupMenuItem> groupItems; // afisarea grupurilor

	/**
	 * Menu layout: index 0 is the root group, then the dynamic group items, then these fixed items
	 * at the end. Everything before the fixed items is treated as a group item.
	 */
	private int fixedItemCount = 0; // numarul de elemente fixe de la sfarsitul submeniului

	public GroupMenu(INotebookController noteController) {
		notebookController = noteController;
		buildMenu();
	}
	
	private void buildMenu(){
		groupButtons = new ButtonGroup();	
		// Hashtable rejects null keys, so every group stored or looked up here must be non-null.
		groupItems = new Hashtable<Group, GroupMenuItem>(6);	// pentru grupuri se afiseaza ultimele 6
		
		GroupMenuItem rootMenuItem = new GroupMenuItem(Group.getRoot());
		// se obtine eticheta si mnemonicul meniului
		StringBuffer label = new StringBuffer();
		int mnemonicChar = Messages.getString("assignGroupLabel", label); //$NON-NLS-1$
		
		menu = new JMenu(label.toString());
		menu.setMnemonic(mnemonicChar);
		// cand meniul de grupuri devine activ, se adauga un element pentru grupul notei curente
		// daca acesta nu exista deja
		menu.addMenuListener(new MenuListener() {
			@Override
			public final void menuSelected(MenuEvent event) {
				NoteWindowController wnd;
				// Assumes an active note window exists; with none this throws.
				Group group = (wnd = NoteWindowController.getActive()).getNote()
                	.getDescriptor().getGroup();
        		GroupMenuItem current;
        		// Evicting before inserting keeps the menu at the root item plus at most five
        		// group items.
        		if ((current = (GroupMenuItem)groupItems.get(group)) == null){
        			evictGroups(); // removes old groupItems
        			current = new GroupMenuItem(group);
        			// Index 1 places the current group right after the root item. Through the
        			// button group, selecting it clears the previous check.
        			menu.insert(current, 1);
        		}
        		// se selecteaza grupul curent
				current.setSelected(true);
			}
			// nu se face nimic
			@Override
			public final void menuDeselected(MenuEvent event) {}
			@Override
			public final void menuCanceled(MenuEvent event) {}
        });
		// se adauga la menu item-ul pt root group
		menu.add(rootMenuItem);
		// se adauga la lista de observatori
		notebookController.addListener(new DataChangeListener()
		{
			// nu se face nimic
			@Override
			public void onRepositoryChanged() {}

			// cand sunt facute modificari
			@Override
			public void onDataChanged(DataChangeEvent<?> e)
			{
				if (logger.isTraceEnabled())
				{
					logger.trace("Received dataChanged event. " + e); //$NON-NLS-1$
				}
				if (e.action == Type.UPDATE_CONTENT)
				{
					if (!(e.oldGroup instanceof Group) && !(e.changedObj instanceof Group))
					{
						return;
					}
					if (logger.isTraceEnabled())
					{
						logger.trace("Processing dataChanged event. " + e); //$NON-NLS-1$
					}
					// cand obiectul modificat nu este un grup, se actualizeaza meniul de grupuri
					if (!(e.changedObj instanceof Group))
					{
						// se ia primul grup print grupurile root si se adauga la meniu daca nu exista deja 
						Collection<? extends Group> rootGroups = notebookController.getRootGroups();
						Iterator<? extends Group> it = rootGroups.iterator();
						if (it.hasNext())
						{
							// When a note changes, only the first root group gets an item if it is
							// missing.
							Group first = (Group)it.next();
							if (groupItems.get(first) == null)
							{
								// se verifica daca nu exista deja prea multe grupuri, in acest caz unul dintre
								// ele este indepartat de la vizualizare
								evictGroups();
                
								GroupMenuItem firstMenuItem =
									new GroupMenuItem(first);
	
								menu.insert(firstMenuItem, 1);
							}
						}
						return;
					}
					GroupMenuItem groupItem = (GroupMenuItem)groupItems.get(e.changedObj);

					if (groupItem == null)
					{
						return;
					}
					// A changed group updates its label and tooltip only if it is currently shown.
					groupItem.refresh();
				} // daca se sterge un grup, se sterge si din meniu
				else if (e.action == Type.DELETE &&
					e.changedObj instanceof Group)
				{
					GroupMenuItem groupItem = (GroupMenuItem)groupItems.remove(e.changedObj);

					if (groupItem == null)
					{
						return;
					}
					// It is removed from the map first, then from the menu; unregister also drops
					// it from the button group.
					menu.remove(groupItem);
					groupItem.unregister();
				}
			}
		});
		// se preiau grupurile root si se adaugat in meniu, maxim 5 grupuri
		Iterator<? extends Group> it = notebookController.getRootGroups().iterator();
		// Starting at 1 leaves index 0 to the root item. At most five root groups are added, in
		// collection order.
		for (int pos = 1; it.hasNext() && pos < 6; ) 
		{
			Group group = (Group)it.next();
			GroupMenuItem groupMenuItem = new GroupMenuItem(group);
			
			menu.insert(groupMenuItem, pos++);
		}
		// se adauga la meniu un separator si optiunea pentru alegerea altui grup
		Collection<JComponent> fixedItems = new ArrayList<JComponent>(2);
        fixedItems.add(new JPopupMenu.Separator());
        fixedItems.add(AppContext.getActions().findAction("changeGroup"));
     
        addFixedItems(fixedItems);
	}
	
	public final JMenu getMenu(){
		return menu;
	}
	
	/**
     * Adds a Component that is displayed right after the last dynamic group
     * menu item in the group menu. This method can be called only when
     * the menu is constructed. 
     */
    private void addFixedItems(Collection<? extends JComponent>items)
    {
        // This count must match the trailing items exactly, or evictGroups treats fixed items as
        // group items and its cast fails.
        fixedItemCount += items.size();
        
        for (JComponent item : items)
        {
            menu.add(item);
        }
    }
    
    /**
     * Removes the first LRU item from the menu
     * if the cached items count has reached the limit 
     */
    final void evictGroups()
    {
        int itemCount = menu.getItemCount() - fixedItemCount;
        // Six includes the root item, so eviction starts once five group items are shown.
        int maxItems = 6;
        int position;
        
        if (itemCount < maxItems)
        {
            return; // remaining space still for old menuItems
        }
        // evict by iterating backwards
        for (position = itemCount - 1; position > 0; position--)
        {
            // The backward pass stops above index 0, so the root item is never evicted. The first
            // item from the end whose group is no longer a root group is removed.
            GroupMenuItem item = (GroupMenuItem)menu.getItem(position);
            
            if (!notebookController.getRootGroups().contains(item.getGroup2()))
            {
                logger.debug("Max last group cache reached. Removing previously current group: " +
                    item.getGroup2().getName());
                
                menu.remove(position);
                item.unregister();
                break;
            }
        }
        
        // Position 0 means every shown group is still a root group. In that case, the item for the
        // last root group in collection order that has one is removed.
        if (position == 0) // the group menu items are all rootGroups
        {
            List<Group> sortedGroups = new ArrayList<Group>(notebookController.getRootGroups());
            
            for (position = sortedGroups.size() - 1; position >= 0; position--)
            {
                GroupMenuItem item =
                    (GroupMenuItem)groupItems.get(sortedGroups.get(position));
                
                if (item != null)
                {
                    logger.debug("Max last group cache reached. Removing oldest last used group: " +
                        item.getGroup2().getName());
                    
                    menu.remove(item);
                    item.unregister();
                    break;
                }
            }
        }
        
        // Position is -1 only when neither pass removed anything.
        if (position >= 0) // menu item removed
        {
            return;
        }
        
        logger.debug("Max last group cache reached. Removing last item. This should not happend?");
        
        // As a fallback, the last group item before the fixed items is dropped.
        GroupMenuItem item = (GroupMenuItem)menu.getItem(itemCount - 1);
        menu.remove(itemCount - 1);
        item.unregister();
    }
    
    /*
     * item cu descrierea grupului
     */
    final class GroupMenuItem extends JCheckBoxMenuItem
    {
        private Group group;
        
        /**
         * Creating an item registers it in groupItems and the button group, replacing any earlier
         * entry for the same group. For that reason callers check groupItems first.
         */
        public GroupMenuItem(Group group2)
        {
            super(group2.getName());
            setToolTipText(group2.getDescriptiveName());
            group = group2;
            groupButtons.add(this);
            addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(ActionEvent event)
                {
                    NoteWindowController wnd = NoteWindowController.getActive();
                    
                    /*
                     *  notebookController muta nota curenta (wnd) la grupul selectat
                     */
                    notebookController.moveNoteToGroup(wnd.getNote().getDescriptor(),
                       GroupMenuItem.this.getGroup2());
                }
            });
            groupItems.put(group2, this);
        }
        
        final Group getGroup2()
        {
            return group;
        }
        
        final void unregister()
        {
            // Must go together with removal from the menu, or the map and the button group keep a
            // detached item.
            groupItems.remove(group);
            groupButtons.remove(this);
        }
        
        final void refresh()
        {
            setText(group.getName());
            setToolTipText(group.getDescriptiveName());
        }
    }
}
