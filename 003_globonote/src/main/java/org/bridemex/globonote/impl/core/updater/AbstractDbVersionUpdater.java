/*
 * Base for version updaters that need a JDBC Connection besides the notebook DAO; the connection
 * is kept and handed to same-package subclasses through getConnection.
 */
package org.bridemex.globonote.impl.core.updater;

import java.sql.Connection;

import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.updater.AbstractVersionUpdater;

public abstract class AbstractDbVersionUpdater extends AbstractVersionUpdater {
	
	private Connection conn;
	
	public AbstractDbVersionUpdater(NotebookDAO dao, Connection conn) {
		super(dao);
		this.conn = conn;
	}
	
	Connection getConnection() {
		return conn;
	}
}
