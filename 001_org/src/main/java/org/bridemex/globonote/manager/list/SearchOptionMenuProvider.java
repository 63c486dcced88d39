/*
 * Drives a single popup menu of search options whose check items are created on first display and
 * then re-synchronised with the manager's state every time it opens. On each showing it reads the
 * current sort type and order (from the search settings when a query is active, otherwise from the
 * last filter settings) and the view type of the last filter info, shows or hides the items for
 * the group view or the activity view, and selects the matching items. Choosing an item goes to
 * SearchOptionListener, which writes the choice back into the manager state and then asks the
 * manager to refresh. setManager must be called before the menu is shown or used.
 */
package org.bridemex.globonote.manager.list;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SortOrder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.brisarex.editor.util.EditorUtil;
import org.apache.log4j.Logger;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.manager.FilterType;
import org.bridemex.globonote.manager.FilterTypeSettings;
import org.bridemex.globonote.manager.IFilterInfo;
import org.bridemex.globonote.manager.event.StatefulManager;
import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.util.NoteUtils;

/**
 * Manages the popup menu that is used for search options. The menu is
 * customized for the current view (activity view vs group view)
 */
public class SearchOptionMenuProvider {
    /**
     * Used only to log a sort type or sort order that has no menu item.
     */
    private static final Logger logger = Logger
            .getLogger(SearchOptionMenuProvider.class);

    /**
     * A single listener instance handles the action commands of every item in the menu.
     */
    private ActionListener actionListener = new SearchOptionListener();
    /**
     * Created empty in the constructor; its items are only added the first time it becomes
     * visible.
     */
    private JPopupMenu menu;

    /**
     * Read on every showing of the menu and on every action, so it must be set through setManager
     * beforehand.
     */
    private StatefulManager manager;

    /**
     * A flag to determine if this menu has been built with all items.
     */
    private boolean built = false;

    /**
     * Only registers the popup listener; all item creation and state syncing happen inside
     * popupMenuWillBecomeVisible.
     */
    public SearchOptionMenuProvider() {
        menu = new JPopupMenu();
        menu.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {

                /* the menu items are built lazily the first time the menu
                   is shown. */
                if (!built) {
                    // The six sort-type items share one ButtonGroup, so selecting one deselects
                    // the others.
                    ButtonGroup bGroup = new ButtonGroup();
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByRelevance",
                            "", bGroup));
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByTitle", "",
                            bGroup));
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByCreated",
                            "", bGroup));
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByModified",
                            "", bGroup));
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByLastRead",
                            "", bGroup));
                    menu.add(createMenuItem(
                            "ManagerSearchOptionMenuProvider.sortByReadCount",
                            "", bGroup));
                    menu.addSeparator();

                    // A fresh ButtonGroup makes ascending and descending mutually exclusive with
                    // each other but independent of the sort-type items.
                    bGroup = new ButtonGroup();
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.sortAscending",
                                    "", bGroup));
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.sortDescending",
                                    "", bGroup));
                    menu.addSeparator();
                    // The subgroups item is given no ButtonGroup, so it toggles on and off on its
                    // own.
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.displaySubgroups",
                                    "",
                                    null,
                                    "ManagerSearchOptionMenuProvider.displaySubgroups.toolTipText"));
                    menu.addSeparator();

                    bGroup = new ButtonGroup();
                    // The same key is reused with different variable parts; createMenuItem appends
                    // the part to form the command, so these three items get the commands ending
                    // in hour24, hour48 and day7.
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour",
                                    "24", bGroup));
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour",
                                    "48", bGroup));
                    menu
                            .add(createMenuItem(
                                    "ManagerSearchOptionMenuProvider.displayLastX.day",
                                    "7", bGroup));
                    // Set only after every item is added, so the item list is built exactly once
                    // per provider.
                    built = true;
                }

                // Every showing reads the manager state afresh, so the checks reflect changes made
                // elsewhere since the last time.
                IFilterInfo lastInfo = manager.getManagerState()
                        .getLastFilterInfo();
                boolean searching = false;
                FilterTypeSettings lastSettings;
                // A non-empty last query means a search is active, which decides both which
                // settings supply the sort options and whether relevance sorting is offered in the
                // group view.
                if (!NoteUtils.isEmpty(manager.getManagerState()
                        .getLastQuery())) {
                    lastSettings = manager.getManagerState()
                            .getSearchFilterSettings();
                    searching = true;
                } else {
                    lastSettings = manager.getManagerState()
                        .getLastFilterSettings();
                }

                // Collects the action commands of the items to select, in the same order the items
                // appear in the menu: sort type, then sort order, then the subgroup or time-range
                // item.
                List<String> stages
                    = new ArrayList<String>(4);
                // Each sort type maps to the command of its menu item; for example Title adds the
                // command ending in sortByTitle.
                switch (lastSettings.getSortType()) {
                    case Relevance:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByRelevance");
                        break;
                    case Title:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByTitle");
                        break;
                    case DateCreated:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByCreated");
                        break;
                    case DateModified:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByModified");
                        break;
                    case LastRead:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByLastRead");
                        break;
                    case ReadCount:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortByReadCount");
                        break;
                    // An unsupported sort type is only logged and adds no stage, so the list ends
                    // up shorter than the matching loop below expects.
                    default:
                        logger.error("Sort type "
                                + lastSettings.getSortType().toString() +
                                " is not yet supported by filter type '" +
                                lastSettings.getFilterType().toString() + "'");
                        break;
                }
                // The sort order is mapped the same way, producing the second stage.
                switch (lastSettings.getSortOrder()) {
                    case ASCENDING:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortAscending");
                        break;
                    case DESCENDING:
                        stages.add(
                                "ManagerSearchOptionMenuProvider.sortDescending");
                        break;
                    default:
                        logger.error("Sort order "
                                + lastSettings.getSortOrder().toString() +
                                " is not yet supported by filter type '" +
                                lastSettings.getFilterType().toString() + "'");
                        break;
                }
                // The last filter info's type picks between the group view and the activity view
                // layout of the menu.
                switch (lastInfo.getFilterType()) {
                    case Group:

                        // hide the activity time range items
                        EditorUtil.setMenuItemsVisible(menu, false, true, false,
                                new String[] {
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour24",
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour48",
                                    "ManagerSearchOptionMenuProvider.displayLastX.day7"
                                });
                        // Only for ids -1 and 0 is the subgroups item hidden; every other group id
                        // shows it.
                        if (lastInfo.getId() == -1
                            || lastInfo.getId() == 0) {
                            EditorUtil.setMenuItemsVisible(menu, false, true,
                                    false, new String[] {
                                        "ManagerSearchOptionMenuProvider.displaySubgroups"
                                    });
                        } else {
                            EditorUtil.setMenuItemsVisible(menu, true, true, false,
                                    new String[] {
                                        "ManagerSearchOptionMenuProvider.displaySubgroups"
                                    });
                        }

                        // relevance sorting is only offered while searching
                        EditorUtil.setMenuItemsVisible(menu, searching,
                                false, false, new String[] {
                            "ManagerSearchOptionMenuProvider.sortByRelevance"
                        });

                        // The subgroups item is always added as the third stage so the loop below
                        // locates it; its checked state is then set from the group settings rather
                        // than simply turned on.
                        stages.add(
                                "ManagerSearchOptionMenuProvider.displaySubgroups");
                        // The subgroup flag is stored per filter type, so it is read from the
                        // Group settings, not from the sort settings used above.
                        FilterTypeSettings filterSettings = manager.getManagerState()
                                .getFilterSettings(FilterType.Group);
                        List<JCheckBoxMenuItem> foundItems =
                                new ArrayList<JCheckBoxMenuItem>();
                        // Walks the menu's components in order and matches each check item against
                        // the next expected stage, stopping once all are found. For example, sort
                        // by title, descending, in the group view gives the stages sortByTitle,
                        // sortDescending, displaySubgroups, which match the second item, the
                        // eighth item and the subgroups item in that order.
                        int count = menu.getComponentCount();
                        for (int i = 0, j = 0; i < count; i++) {
                            Component item;
                            if (((item = menu.getComponent(i))
                                    instanceof JCheckBoxMenuItem)) {
                                if (((JCheckBoxMenuItem)item).getActionCommand()
                                        .equals(stages.get(j))) {
                                    foundItems.add((JCheckBoxMenuItem)item);
                                    if (++j == stages.size()) {
                                        break;
                                    }
                                }
                            }
                        }
                        // The list is kept only if every stage was matched to an item.
                        if (foundItems.size() != stages.size()) {
                            foundItems = null;
                        }
                        // Selecting the found sort-type and sort-order items deselects the other
                        // items in their ButtonGroups, so exactly one of each stays checked.
                        foundItems.get(0).setSelected(true);
                        foundItems.get(1).setSelected(true);
                        foundItems.get(2).setSelected(
                                filterSettings.isIncludeSubgroups());
                        break;

                    // In the activity view, relevance sorting is always shown, unlike the group
                    // view where it depends on an active search.
                    case Activity:
                        // show the time range items and hide the subgroup item
                        EditorUtil.setMenuItemsVisible(menu, true, true, false,
                                new String[] {
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour24",
                                    "ManagerSearchOptionMenuProvider.displayLastX.hour48",
                                    "ManagerSearchOptionMenuProvider.displayLastX.day7"
                                });
                        EditorUtil.setMenuItemsVisible(menu, false, true, false,
                                new String[] {
                                    "ManagerSearchOptionMenuProvider.displaySubgroups"
                                });

                        // enable relevance sort stage
                        EditorUtil.setMenuItemsVisible(menu, true, false,
                                false, new String[] {
                            "ManagerSearchOptionMenuProvider.sortByRelevance"
                        });

                        // The time range shown as checked comes from the Activity filter settings.
                        filterSettings = manager.getManagerState()
                                .getFilterSettings(FilterType.Activity);
                        // Rebuilds the time-range item's command from the stored unit and value.
                        // For example, unit "h" with value 48 gives the key ending in
                        // displayLastX.hour followed by 48, which is the hour48 item; a unit other
                        // than "h" or "d" leaves the prefix empty, so the stage is just the number
                        // and matches no item.
                        String filterName = "";
                        if (filterSettings.getLastTimeUnit()
                                .equals("h")) {
                            filterName
                                    = "ManagerSearchOptionMenuProvider.displayLastX.hour";
                        } else if (filterSettings.getLastTimeUnit()
                                .equals("d")) {
                            filterName
                                    = "ManagerSearchOptionMenuProvider.displayLastX.day";
                        }
                        stages.add(filterName
                                + filterSettings.getLastTimeValue());

                        // Same ordered scan as in the group case, here locating the time-range
                        // item as the third stage.
                        foundItems = new ArrayList<JCheckBoxMenuItem>();
                        count = menu.getComponentCount();
                        for (int i = 0, j = 0; i < count; i++) {
                            Component item;
                            if (((item = menu.getComponent(i))
                                    instanceof JCheckBoxMenuItem)) {
                                if (((JCheckBoxMenuItem)item).getActionCommand()
                                        .equals(stages.get(j))) {
                                    foundItems.add((JCheckBoxMenuItem)item);
                                    if (++j == stages.size()) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (foundItems.size() != stages.size()) {
                            foundItems = null;
                        }
                        foundItems.get(0).setSelected(true);
                        foundItems.get(1).setSelected(true);
                        // The time-range items share a ButtonGroup, so checking the found one
                        // clears the other two.
                        foundItems.get(2).setSelected(true);
                        break;
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
            }

            public void popupMenuCanceled(PopupMenuEvent arg0) {
            }
        });
    }

    /**
     * Convenience overload for items that have no tooltip.
     */
    private JCheckBoxMenuItem createMenuItem(
            String menuKey, String menuVar, ButtonGroup bGroup) {
        return createMenuItem(menuKey, menuVar, bGroup, null);
    }

    /**
     * Builds a check item labelled from the message key and variable part, using key plus variable
     * part as its action command.
     */
    private JCheckBoxMenuItem createMenuItem(
            String menuKey, String menuVar,
            ButtonGroup bGroup, String toolTipKey) {
        // The variable part is passed to Messages.getString along with the key, so the three
        // time-range items share one message key while getting different labels.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Messages
                .getString(menuKey, menuVar));
        // The command concatenates key and variable, for example the hour key with "24" gives the
        // command ending in hour24; items created with an empty variable use the bare key.
        item.setActionCommand(menuKey + menuVar);
        item.addActionListener(actionListener);
        if (toolTipKey != null) {
            item.setToolTipText(Messages.getString(toolTipKey));
        }
        // A null group leaves the item able to toggle independently.
        if (bGroup != null) {
            bGroup.add(item);
        }
        return item;
    }

    /**
     * Returns the same menu instance every time; its items appear only after it has been shown
     * once.
     */
    public final JPopupMenu getPopupMenu() {
        return menu;
    }

    /**
     * Replaces the manager that is read on each showing and written by each menu action.
     */
    public final void setManager(StatefulManager manager) {
        this.manager = manager;
    }

    /**
     * Translates each chosen item's action command into a change of the manager state; after any
     * command, matched or not, it calls manager.refresh() so the view is updated.
     */
    final class SearchOptionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByCreated")) {
                // Sort type and sort order choices are written to the last filter settings.
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.DateCreated);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByLastRead")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.LastRead);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByModified")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.DateModified);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByReadCount")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.ReadCount);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByRelevance")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.Relevance);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortByTitle")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortType(SearchOptions.SortType.Title);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.displaySubgroups")) {
                // Reads the check state the item has just toggled to, so the stored flag follows
                // the click.
                FilterTypeSettings settings = manager.getManagerState()
                    .getFilterSettings(FilterType.Group);
                settings.setIncludeSubgroups(
                        ((JCheckBoxMenuItem)e.getSource()).isSelected());
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortAscending")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortOrder(SortOrder.ASCENDING);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.sortDescending")) {
                manager.getManagerState().getLastFilterSettings()
                    .setSortOrder(SortOrder.DESCENDING);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.displayLastX.day7")) {
                // Time-range items store both unit and value, the same pair the showing code turns
                // back into the item's command.
                FilterTypeSettings settings = manager.getManagerState()
                        .getFilterSettings(FilterType.Activity);
                settings.setLastTimeUnit("d");
                settings.setLastTimeValue(7);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.displayLastX.hour24")) {
                FilterTypeSettings settings = manager.getManagerState()
                        .getFilterSettings(FilterType.Activity);
                settings.setLastTimeUnit("h");
                settings.setLastTimeValue(24);
            } else if (command.equals(
                    "ManagerSearchOptionMenuProvider.displayLastX.hour48")) {
                FilterTypeSettings settings = manager.getManagerState()
                        .getFilterSettings(FilterType.Activity);
                settings.setLastTimeUnit("h");
                settings.setLastTimeValue(48);
            }
            // perform the refresh using new search options
            manager.refresh();
        }
    }
}
