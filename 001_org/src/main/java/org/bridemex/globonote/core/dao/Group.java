package org.bridemex.globonote.core.dao;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A note group. Groups form a tree under the single root group, which is not stored and has id 0.
 */
public class Group {

  private static final Group root = new Group(0, "General");
  private static Group defaultGroup = root;

  private int id;
  private String name;
  private Group parent;
  private final ArrayList<Group> children = new ArrayList<Group>();
  private String imgSrc;
  private boolean passwordProtected;

  public Group() {
  }

  Group(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public static Group getRoot() {
    return root;
  }

  /** The group new notes go to; the root when none was set. */
  public static Group getDefaultGroup() {
    return defaultGroup;
  }

  public static void setDefaultGroup(Group group) {
    defaultGroup = group == null ? root : group;
  }

  public int getId() { return id; }
  /** Set by the note store when the group is added. */
  public void setId(int id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getImgSrc() { return imgSrc; }
  public void setImgSrc(String imgSrc) { this.imgSrc = imgSrc; }

  public boolean isPasswordProtected() { return passwordProtected; }
  public void setPasswordProtected(boolean on) { passwordProtected = on; }

  /** The name with the names of its parents below the root, e.g. "Work / Project". */
  public String getDescriptiveName() {
    if (parent == null || parent == root) return name;
    return parent.getDescriptiveName() + " / " + name;
  }

  public Group getParent() { return parent; }

  /** Moves this group under the given parent (null detaches it). */
  public void setParent(Group parent) {
    if (this.parent != null) this.parent.children.remove(this);
    this.parent = parent;
    if (parent != null && !parent.children.contains(this)) parent.children.add(this);
  }

  public Collection<Group> children() {
    return children;
  }

  public boolean hasChildren() {
    return !children.isEmpty();
  }

  /** All groups below this one, depth first. */
  public Collection<Group> listDescendant() {
    ArrayList<Group> list = new ArrayList<Group>();
    for (Group child : children) {
      list.add(child);
      list.addAll(child.listDescendant());
    }
    return list;
  }

  /** True when this group lies somewhere below the given group. */
  public boolean isDescendant(Group ancestor) {
    for (Group g = parent; g != null; g = g.parent) {
      if (g == ancestor) return true;
    }
    return false;
  }

  /**
   * Compares by name, and when deep is set also the names along the parent chain.
   */
  public boolean equals(Group other, boolean deep) {
    if (other == this) return true;
    if (other == null || (name == null ? other.name != null : !name.equals(other.name))) return false;
    if (!deep) return true;
    return parent == null ? other.parent == null : parent.equals(other.parent, true);
  }

  /** Detaches the group from the tree once it has been deleted. */
  public void release() {
    setParent(null);
    children.clear();
  }

  @Override
  public String toString() {
    return name;
  }
}
