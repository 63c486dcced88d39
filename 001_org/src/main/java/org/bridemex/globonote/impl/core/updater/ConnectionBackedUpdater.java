/*
 * Base for version updaters that also need a JDBC connection: it passes the DAO to
 * AbstractVersionUpdater and hands the stored connection to same-package subclasses through
 * getConnection.
 */
package org.bridemex.globonote.impl.core.updater;

import java.sql.Connection;

import org.bridemex.globonote.core.dao.NotebookDAO;
import org.bridemex.globonote.core.updater.AbstractVersionUpdater;

/**
 * Data updater which supports database connection
 */
public abstract class ConnectionBackedUpdater extends AbstractVersionUpdater {

	private Connection conn;
	
	public ConnectionBackedUpdater(NotebookDAO notebookDAO, Connection conn) {
		super(notebookDAO);
		this.conn = conn;
	}
	
	Connection getConnection() {
		return conn;
	}
}
