/*
 * Loads SQL text from classpath resources and checks it against an expected checksum before use,
 * with quiet close and rollback helpers for JDBC objects. loadSql fixes the resource folder and
 * hands off to loadSqlFile. loadSqlFile reads the file line by line, skips leading comment lines
 * and passes each line through expandReplacements. It then hashes the trimmed text, compares the
 * checksum, and only after that fills in parameters.
 */
package org.bridemex.globonote.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.bind.DatatypeConverter;

public final class SqlLoader {

    private static String REPLACE_START = "/*REPLACE:";

    private static String WITH_MARKER = " WITH:";

    private static String REPLACE_END = "*/";

    /**
     * Close the database connection.
     *
     * @param connection
     */
    public static void closeConnection(Connection connection) {

        // Close failures are swallowed so callers can use this in finally blocks without masking
        // an earlier exception.
        try {

            if (connection != null) {
                connection.close();
            }

        } catch (SQLException ex) {
        }
    }

    /**
     * Close a SQL statement.
     *
     * @param sqlStatement
     */
    public static void closeStatement(Statement sqlStatement) {

        try {

            if (sqlStatement != null) {
                sqlStatement.close();
            }

        } catch (SQLException ex) {
        }
    }

    /**
     * Close the ResultSet.
     *
     * @param rs
     */
    public static void closeResultSet(ResultSet rs) {

        try {

            if (rs != null) {
                rs.close();
            }

        } catch (SQLException ex) {
        }
    }

    /**
     * Roll back the connection.
     *
     * @param connection
     */
    public static void rollback(Connection connection) {

        // Unlike the close helpers, this does not check for null.
        try {
            connection.rollback();
        } catch (SQLException ex) {
        }
    }

    /**
     * Read SQL statement from a file and substitute parameters. Parameters are
     * substituted with String.format.
     *
     * @param resourceName
     * @param hash - checksum, md5 used
     * @param parameters
     * @return the SQL statement read
     * @throws java.lang.Exception
     */
    public static String loadSql(String resourceName, String hash,
            Object... parameters)
            throws Exception {
        return loadSqlFile("/org/bridemex/globonote/resources/sql/", resourceName, hash, parameters);
    }

    private static String loadSqlFile(String resourcePath, String resourceName,
            String hash, Object... parameters) throws Exception {
        if (resourcePath.isEmpty()
                || !resourcePath.endsWith("/")) {
            throw new IllegalArgumentException("resourcePath cannot be empty or null and should ends with /");
        }
        if (resourceName == null || resourceName.isEmpty()) {
            throw new IllegalArgumentException("resourceName cannot be empty or null");
        }

        StringBuilder buffer = new StringBuilder();
        String fullName = resourcePath + resourceName;

        String sql = null;

        InputStream is = SqlLoader.class.getResourceAsStream(fullName);
        if (is == null) {
            throw new IOException("File " + resourceName + " not found");
        }

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "US-ASCII"));
            // Only lines starting with -- before the first other line are skipped; later -- lines
            // stay in the text and count toward the hash.
            boolean header = true;
            while (in.ready()) {
                String line = in.readLine();
                if (line.startsWith("--") && header) {
                    continue;
                }
                header = false;
                line = expandReplacements(line);
                buffer.append(line).append("\n");
            }
            // The hash is taken over this trimmed, expanded text before parameters are applied.
            // Because String.format fills the parameters, a literal % in the file must be written
            // %%.
            sql = buffer.toString().trim();

            //hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sql.getBytes());
            // Upper-case MD5 hex, a hyphen, then the character count: a 42-character statement
            // gives 32 hex digits followed by -42.
            String md5hash = DatatypeConverter.printHexBinary(md.digest()).toUpperCase() + "-" + sql.length();
            //check hash
            if (!md5hash.equals(hash)) {
                throw new Exception(resourceName + " MD5 hash does not match. File MD5 is " + md5hash);
            }

            //substitute parameters
            sql = String.format(sql, parameters);

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        return sql;
    }

    private static String expandReplacements(String line) {

        StringBuilder sb = new StringBuilder();
        int searchPos = 0;
        while (true) {
            int startIdx = line.indexOf(REPLACE_START, searchPos);
            // With no further complete marker, the rest of the line is copied unchanged.
            if (startIdx < 0) {
                sb.append(line.substring(searchPos));
                break;
            }
            int endIdx = line.indexOf(WITH_MARKER, startIdx + REPLACE_START.length());
            if (endIdx < 0) {
                sb.append(line.substring(searchPos));
                break;
            }
            int stopIdx = line.indexOf(REPLACE_END, endIdx + WITH_MARKER.length());
            if (stopIdx < 0) {
                sb.append(line.substring(searchPos));
                break;
            }
            // drop the text preceding the marker that is as long as the text to replace
            sb.append(line.substring(searchPos, startIdx-(endIdx-(startIdx+REPLACE_START.length()))));
            sb.append(line.substring(endIdx + WITH_MARKER.length(),
                    endIdx + WITH_MARKER.length() + (stopIdx - (endIdx + WITH_MARKER.length()))));
            searchPos = stopIdx + REPLACE_END.length();
        }
        return sb.toString();
    }

}
