/*
 * Copies the live Derby database into a folder through Derby's SYSCS_BACKUP_DATABASE system
 * procedure.
 */
package com.welvolin.continuity.server.dbbackup;

import com.welvolin.continuity.core.net.shared.SharedSwitches;
import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.DataSource;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class BackupUtil {

	private final DataSource dataSource;

	/**
	 * The blocked-switch check runs before any connection is opened; a failed check throws with a
	 * ServerIsNotBlockedException cause. SQL failures are rethrown as
	 * BackupDerbyDatabaseException, and try-with-resources closes the statement and connection
	 * either way.
	 */
	public void hotCopy(File folder) throws BackupDerbyDatabaseException {
		if (!SharedSwitches.SERVER_BLOCKED.isOn()) {
			throw new BackupDerbyDatabaseException("The server must be blocked for a hot copy",
					new ServerIsNotBlockedException("The server is not blocked"));
		}
		try (Connection connection = dataSource.getConnection();
				CallableStatement backup = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
			backup.setString(1, folder.getAbsolutePath());
			backup.execute();
		} catch (SQLException e) {
			throw new BackupDerbyDatabaseException("The hot copy failed", e);
		}
	}
}
