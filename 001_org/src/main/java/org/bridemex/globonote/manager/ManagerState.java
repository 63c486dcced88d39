/*
 * Keeps what the note manager needs to reopen as it was: the last filter and query, the window
 * placement, the open note tabs grouped into named tab groups, and sort settings for each filter
 * type plus one set for searches. It is saved to and loaded from JSON with Gson, using a custom
 * adapter because lastFilterInfo is declared as an interface. Tab operations go through the
 * selected tab group, so a group must be added and its index selected before notes are recorded.
 */
package org.bridemex.globonote.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.awt.Rectangle;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SortOrder;

import org.bridemex.globonote.search.SearchOptions;
import org.bridemex.globonote.util.NoteUtils;

/**
 * Stores information for restoring the note manager on next app start
 */
public class ManagerState {

    /**
     * Written to JSON as id and filterType only; see FilterInfoJsonAdapter.
     */
    private IFilterInfo lastFilterInfo;
    private int lastNoteId;
    private String lastQuery;
    private String allNotesQuery;
    private boolean isAlwaysOnTop;
    private boolean isMaximize;
    private Rectangle bounds;
    /**
     * A value of -1 means no group is selected, and getSelectedTabGroup throws until the index is
     * set within range.
     */
    private int selectedTabGroupIndex;
    /**
     * Each group owns its own list of note ids, and positions in this list are the tab group
     * indexes used by the methods below.
     */
    private List<ManagerTabGroup> tabGroups;

    @SerializedName("filterTypeSettings")
    private Hashtable<FilterType, FilterTypeSettings> filterSettings;

    private FilterTypeSettings searchFilterSettings;

    /**
     * Creates the state with default values.
     */
    public ManagerState() {
        // Sized to the number of filter types, though init only fills Group and Activity, so
        // lookups for Tasks or Attribute return null.
        filterSettings = new Hashtable<FilterType, FilterTypeSettings>(FilterType.values().length);
        init();
    }

    /**
     * Initializes default values for note manager
     */
    private void init() {

        selectedTabGroupIndex = -1;
        tabGroups = new ArrayList<ManagerTabGroup>();

        // Set search defaults
        searchFilterSettings = new FilterTypeSettings(FilterType.Group);
        // Search results default to descending relevance over a 48-hour window, stored as unit "h"
        // with value 48.
        searchFilterSettings.setSortOrder(SortOrder.DESCENDING);
        searchFilterSettings.setSortType(SearchOptions.SortType.Relevance);
        searchFilterSettings.setLastTimeUnit("h");
        searchFilterSettings.setLastTimeValue(48);

        FilterTypeSettings groupFilterSettings = new FilterTypeSettings(FilterType.Group);
        groupFilterSettings.setSortOrder(SortOrder.DESCENDING);
        groupFilterSettings.setSortType(SearchOptions.SortType.DateCreated);
        filterSettings.put(FilterType.Group, groupFilterSettings);

        FilterTypeSettings activityFilterSettings = new FilterTypeSettings(FilterType.Activity);
        activityFilterSettings.setSortOrder(SortOrder.DESCENDING);
        activityFilterSettings.setSortType(SearchOptions.SortType.Relevance);
        activityFilterSettings.setLastTimeUnit("h");
        activityFilterSettings.setLastTimeValue(48);
        filterSettings.put(FilterType.Activity, activityFilterSettings);
    }

    public IFilterInfo getLastFilterInfo() {
        return lastFilterInfo;
    }

    public void setLastFilterInfo(IFilterInfo lastFilterInfo) {
        this.lastFilterInfo = lastFilterInfo;
    }

    public int getLastNoteId() {
        return lastNoteId;
    }

    public void setLastNoteId(int lastNoteId) {
        this.lastNoteId = lastNoteId;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void setLastQuery(String query) {
        this.lastQuery = query;
    }

    public String getAllNotesQuery() {
        return this.allNotesQuery;
    }

    public void setAllNotesQuery(String query) {
        this.allNotesQuery = query;
    }

    public boolean isAlwaysOnTop() {
        return isAlwaysOnTop;
    }

    public void setAlwaysOnTop(boolean isAlwaysOnTop) {
        this.isAlwaysOnTop = isAlwaysOnTop;
    }

    public boolean isMaximize() {
        return isMaximize;
    }

    public void setMaximize(boolean isMaximized) {
        this.isMaximize = isMaximized;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public void setOpenedNoteIds(List<Integer> noteIds) {
        getSelectedTabGroup().setNoteIds(noteIds);
    }

    public void addOpenedNoteId(int noteId) {
        // Requires a selected tab group; the id is appended to that group's live list.
        getSelectedTabGroup().getNoteIds().add(Integer.valueOf(noteId));
    }

    public void removeOpenedNoteIdIndex(int index) {
        ManagerTabGroup tabGroup = getSelectedTabGroup();
        if (index < tabGroup.getNoteIds().size()) {
            // The int argument selects List.remove(int), which removes by position, not the note
            // id equal to index.
            tabGroup.getNoteIds().remove(index);
        } else {
            throw new IllegalArgumentException("index is greater than size of opened note ids");
        }
    }

    public void setSelectedTabGroupIndex(int index) {
        this.selectedTabGroupIndex = index;
    }

    public int getSelectedTabGroupIndex() {
        return selectedTabGroupIndex;
    }

    /**
     * Sets the selected tab index on the currently selected tab group
     */
    public void setSelectedTabIndex(int index) {
        // With the default index of -1 the list lookup below throws, so a group must be selected
        // first.
        setSelectedTabIndex(this.selectedTabGroupIndex, index);
    }

    /**
     * Sets the selected tab index on the specified tab group
     */
    public void setSelectedTabIndex(int tabGroupIndex, int tabIndex) {
        if (tabGroupIndex < this.tabGroups.size()) {
            this.tabGroups.get(tabGroupIndex).setSelectedTabIndex(tabIndex);
        } else {
            throw new IllegalArgumentException("tabGroupIndex > tabGroups.size()");
        }
    }

    /**
     * Gets the tab group at the specified index
     */
    public ManagerTabGroup getTabGroup(int index) {
        return this.tabGroups.get(index);
    }

    /**
     * Gets the currently selected tab group
     */
    public ManagerTabGroup getSelectedTabGroup() {
        if (selectedTabGroupIndex >= 0 && selectedTabGroupIndex < tabGroups.size()) {
            return getTabGroup(selectedTabGroupIndex);
        }
        throw new UnsupportedOperationException("Set selected tab group index first");
    }

    /**
     * Adds a new tab group item and returns the index of the item
     */
    public int addTabGroup(String name) {
        ManagerTabGroup group = new ManagerTabGroup();
        group.setName(name);

        this.tabGroups.add(group);
        // The new group is not selected; pass the returned index to setSelectedTabGroupIndex to
        // make it current.
        return this.tabGroups.size() - 1;
    }

    public void removeTabGroup(int id) {
        if (id < this.tabGroups.size()) {
            this.tabGroups.get(id).getNoteIds().clear();
            // Later groups shift down by one index, and selectedTabGroupIndex is left as it is, so
            // a caller that removes the selected group or an earlier one must reset it.
            this.tabGroups.remove(id);
        } else {
            throw new IllegalArgumentException("index > tabGroups.size()");
        }
    }

    public int getTabGroupCount() {
        return this.tabGroups.size();
    }

    /**
     * Gets the FilterTypeSettings based on the type
     */
    public FilterTypeSettings getFilterSettings(FilterType filterType) {
        return filterSettings.get(filterType);
    }

    /**
     * Gets the last used filter type settings
     */
    public FilterTypeSettings getLastFilterSettings() {
        // An empty last query means a filter was being shown, so that filter's type picks the
        // settings. This needs lastFilterInfo to be set and may return null for types with no
        // entry. Otherwise the search settings apply.
        if (NoteUtils.isEmpty(getLastQuery())) {
            return filterSettings.get(getLastFilterInfo().getFilterType());
        } else {
            return getSearchFilterSettings();
        }
    }

    public String toJsonString() {
        Gson gson = createGsonInstance();
        return gson.toJson(this);
    }

    /**
     * Loads the ManagerState from a given json string
     */
    public static ManagerState loadJsonString(String jsonString) {
        Gson gson = createGsonInstance();
        // Gson calls the no-argument constructor first, so the init defaults stay for any property
        // missing from the JSON. Stored values are set directly on the fields, without going
        // through the FilterTypeSettings setters or their checks.
        return gson.fromJson(jsonString, ManagerState.class);
    }

    /**
     * Creates a new instance of Gson with the type adapter needed for IFilterInfo
     */
    private static Gson createGsonInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(IFilterInfo.class, new FilterInfoJsonAdapter());
        return builder.create();
    }

    static final class FilterInfoJsonAdapter implements JsonDeserializer<IFilterInfo>, JsonSerializer<IFilterInfo> {

        @Override
        public IFilterInfo deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Both id and filterType must be present; a missing property or an unknown type name
            // makes this throw.
            int id = jsonObject.get("id").getAsInt();
            FilterType filterType = FilterType.valueOf(jsonObject.get("filterType").getAsString());

            // The name is empty and the count is zero. Since equals and hashCode use only type and
            // id, the result still matches a live filter with the same pair.
            return new FilterInfo("", id, filterType);
        }

        @Override
        public JsonElement serialize(IFilterInfo fi, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", fi.getId());
            // Stores the enum constant name, which FilterType.valueOf reads back.
            obj.addProperty("filterType", fi.getFilterType().toString());

            return obj;
        }
    }

    /**
     * Gets the note manager search filter settings
     */
    public FilterTypeSettings getSearchFilterSettings() {
        return searchFilterSettings;
    }
}
