// Stand-in for AzureFrameLib's SQLiteHelper (ddraig.net.azureframelib.db): loads sqlite-jdbc and opens database files.
package ddraig.net.azureframelib.db;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class SQLiteHelper {
    private SQLiteHelper() {
    }

    /** libDir may be null; the driver comes from the classpath either way. */
    public static void ensureDriverLoaded(Path libDir) {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("SQLite JDBC driver not found on the classpath", e);
        }
    }

    public static Connection openConnection(File file) throws SQLException {
        ensureDriverLoaded(null);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
    }
}
