// Stand-in for the host platform: SQL over JDBC; the route "hr" is H2 in memory unless -Dhbjm.jdbc.url names another database.
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class HRDBUtil {
    private static Connection connection(DBRoute route) throws SQLException {
        // Each call opens its own connection from DriverManager and closes it afterwards, so no
        // transaction spans two calls; the platform routes the SQL through its own database
        // service instead.
        String url = System.getProperty("hbjm.jdbc.url", "jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
        return DriverManager.getConnection(url);
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connection(route); PreparedStatement statement = prepare(conn, sql, params);
             ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connection(route); PreparedStatement statement = prepare(conn, sql, params)) {
            statement.execute();
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
