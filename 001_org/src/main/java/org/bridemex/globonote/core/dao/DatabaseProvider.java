package org.bridemex.globonote.core.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A note store backed by a database. Each call returns a connection the caller closes.
 */
public interface DatabaseProvider {

  Connection getConnection() throws SQLException;
}
