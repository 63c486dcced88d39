package org.bridemex.globonote.core;

import org.bridemex.globonote.AppPaths.Type;
import org.bridemex.globonote.core.dao.Group;

/**
 * Data change event object that keeps the change type and manipulated data.
 */
public final class DataChangeEvent<T> {
	/** group &amp; note change action */
	public final Type action;
	
	/** the Group or NoteDescriptor object being manipulated */
	public final T changedObj;
	
	/** for move operation, old group */
	public final Group oldGroup;
	
	/**
	 * Events built here have a null oldGroup, so listeners must handle null before using it.
	 */
	public DataChangeEvent(Type action, T changedObj) {
		this(action, changedObj, null);
	}
	
	public DataChangeEvent(Type action, T changedObj, Group oldGroup) {
		this.action = action;
		this.changedObj = changedObj;
		this.oldGroup = oldGroup;
	}
	
	@Override
	public final String toString() {
		return String.format("action=%s; changedObj=%s; oldGroup=%s", action, changedObj, oldGroup);
	}
}
