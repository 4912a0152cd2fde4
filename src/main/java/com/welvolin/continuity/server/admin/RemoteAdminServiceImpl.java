/*
 * Implements the admin remote service: it zips recent server and agent logs into temporary files,
 * reports troubleshooting, disk space and storage figures, toggles the shared blocked switch,
 * resolves ports by SSL mode, and runs database hot copies and disk space reclamation either
 * inline or on the task executor. The scheduled hot copy blocks non-admin calls through
 * RemoteCallInterceptor until it ends.
 */
package com.welvolin.continuity.server.admin;

import com.welvolin.continuity.core.exceptions.stdexceptions.SecureServerNotRunningException;
import com.welvolin.continuity.core.net.shared.ServerSessionSummary;
import com.welvolin.continuity.core.net.shared.SharedSwitches;
import com.welvolin.continuity.core.prefs.UserPreferences;
import com.welvolin.continuity.core.store.StorageSummary;
import com.welvolin.continuity.core.troubleshoot.ServerTroubleShootInfo;
import com.welvolin.continuity.server.RemoteCallInterceptor;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.dbbackup.BackupDerbyDatabaseException;
import com.welvolin.continuity.server.dbbackup.BackupUtil;
import com.welvolin.continuity.server.diskspace.ReclaimDiskspaceManager;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RemoteAdminServiceImpl implements RemoteAdminService {

	private final RemoteCallInterceptor interceptor;
	private final RemoteServerConfigurationService configuration;
	private final RemoteUserService users;
	private final BackupUtil backupUtil;
	private final ReclaimDiskspaceManager reclaimDiskspaceManager;
	private final TaskExecutor executor;
	private final Environment environment;

	@Value("${continuity.home}")
	private File home;

	/**
	 * Adds the plain files directly inside folder whose last change falls within the past
	 * milliseconds, or all of them when milliseconds is null; e.g. 3600000 keeps files changed in
	 * the last hour. A missing folder makes listFiles return null and adds nothing.
	 */
	private static void addRecent(List<File> files, File folder, Integer milliseconds) {
		File[] found = folder.listFiles(file -> file.isFile()
				&& (milliseconds == null || file.lastModified() >= System.currentTimeMillis() - milliseconds));
		files.addAll(Arrays.asList(found == null ? new File[0] : found));
	}

	/**
	 * Writes all files into one new temporary zip and returns it as a one-element array; an empty
	 * list still yields an empty archive. Two files with the same entry name make putNextEntry
	 * throw ZipException, and I/O errors escape unchecked through SneakyThrows.
	 */
	@SneakyThrows
	private static File[] zip(String name, List<File> files) {
		File zip = File.createTempFile(name, ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				// Entry names keep one parent folder, e.g. logs/agents/42/agent.log becomes
				// 42/agent.log, so files from different agent folders stay apart.
				out.putNextEntry(new ZipEntry(file.getParentFile().getName() + "/" + file.getName()));
				Files.copy(file.toPath(), out);
			}
		}
		return new File[] {zip};
	}

	public ServerSessionSummary getServerSessionSummary() {
		return SharedSwitches.COUNTERS.isOn() ? interceptor.getSummary() : null;
	}

	/**
	 * Returns the server zip first, then a zip over every agent folder, both using the same
	 * look-back.
	 */
	public File[] retrieveLogs(int millisecondsToLookBackFor) {
		File[] server = retrieveServerLogs(millisecondsToLookBackFor);
		File[] agents = retrieveAgentLogs(millisecondsToLookBackFor, null);
		return new File[] {server[0], agents[0]};
	}

	public File[] retrieveServerLogs(int millisecondsToLookBackFor) {
		List<File> files = new ArrayList<>();
		addRecent(files, new File(home, "logs"), millisecondsToLookBackFor);
		return zip("server-logs", files);
	}

	/**
	 * With revisions null, every subfolder of logs/agents is scanned; otherwise each revision
	 * names a subfolder by its string form, e.g. 7 reads logs/agents/7. A null look-back keeps all
	 * files.
	 */
	public File[] retrieveAgentLogs(Integer millisecondsToLookBackFor, Integer[] revisions) {
		File agents = new File(home, "logs/agents");
		List<File> files = new ArrayList<>();
		if (revisions == null) {
			Arrays.stream(agents.listFiles(File::isDirectory)).forEach(folder -> addRecent(files, folder, millisecondsToLookBackFor));
		} else {
			Arrays.stream(revisions).forEach(revision -> addRecent(files, new File(agents, revision.toString()), millisecondsToLookBackFor));
		}
		return zip("agent-logs", files);
	}

	public ServerTroubleShootInfo getTroubleShootInfo() {
		Runtime runtime = Runtime.getRuntime();
		return new ServerTroubleShootInfo(System.getProperty("java.version"), System.getProperty("os.name") + " "
				+ System.getProperty("os.version"), runtime.maxMemory(), runtime.freeMemory(),
				configuration.getContainersDatabaseDirectory(), configuration.getContainersDataDirectory(),
				getAvailableContainersDataFreeSpace(), configuration.listSystemSettings());
	}

	public File getContainersDatabaseDirectory() {
		return new File(configuration.getContainersDatabaseDirectory());
	}

	public File getContainersDataDirectory() {
		return new File(configuration.getContainersDataDirectory());
	}

	public long getAvailableContainersDataFreeSpace() {
		// getUsableSpace gives the bytes available to this JVM and returns 0 when the path does
		// not name a partition.
		return getContainersDataDirectory().getUsableSpace();
	}

	public long getAvailableContainersDatabaseFreeSpace() {
		return getContainersDatabaseDirectory().getUsableSpace();
	}

	public long getServerReservedDiskSpace() {
		String reserved = configuration.getSystemSetting(UserPreferences.SERVER_RESERVED_DISK_SPACE);
		// An unset setting counts as 0 bytes; any other text that is not a decimal long throws
		// NumberFormatException.
		return reserved == null ? 0 : Long.parseLong(reserved);
	}

	/**
	 * getFileStore throws when either directory does not exist, and the IOException escapes
	 * unchecked.
	 */
	@SneakyThrows
	public boolean isSamePartitionForContainersAndDatabase() {
		return Files.getFileStore(getContainersDataDirectory().toPath())
				.equals(Files.getFileStore(getContainersDatabaseDirectory().toPath()));
	}

	public void blockServerSessions() {
		// While set, RemoteCallInterceptor rejects every non-admin call with
		// IllegalStateException; admin calls, including unblockServerSessions, still pass.
		SharedSwitches.SERVER_BLOCKED.set(true);
	}

	public void unblockServerSessions() {
		SharedSwitches.SERVER_BLOCKED.set(false);
	}

	public boolean isServerBlocked() {
		return SharedSwitches.SERVER_BLOCKED.isOn();
	}

	public boolean isServerConnectionAvailable() {
		return true;
	}

	/**
	 * Returns the running port only when server.ssl.enabled, read as false when unset, equals the
	 * requested mode; e.g. asking for the secure port on a plain server throws
	 * SecureServerNotRunningException.
	 */
	private int port(boolean secure) {
		if (environment.getProperty("server.ssl.enabled", Boolean.class, false) != secure) {
			throw new SecureServerNotRunningException("The server does not serve " + (secure ? "with" : "without") + " SSL");
		}
		return environment.getProperty("local.server.port", Integer.class);
	}

	public int getSecurePort() {
		return port(true);
	}

	public int getUnsecurePort() {
		return port(false);
	}

	public void scheduleServerDatabasesHotCopy() {
		// Runs on the executor, so the remote call returns at once. Sessions are blocked before
		// the copy and unblocked in finally even when it fails; the failure is rethrown unchecked
		// on the executor thread and never reaches the caller.
		executor.execute(() -> {
			blockServerSessions();
			try {
				runServerDatabasesHotCopy();
			} catch (BackupDerbyDatabaseException e) {
				throw new IllegalStateException(e);
			} finally {
				unblockServerSessions();
			}
		});
	}

	/**
	 * Copies into home/backup on the caller's thread without blocking sessions.
	 */
	public void runServerDatabasesHotCopy() throws BackupDerbyDatabaseException {
		backupUtil.hotCopy(new File(home, "backup"));
	}

	public StorageSummary getStorageSummary() {
		// Maps each username to its used bytes; Collectors.toMap throws IllegalStateException if
		// two users share a username.
		Map<String, Long> used = users.listUsers().stream().collect(Collectors.toMap(user -> user.getUsername(),
				user -> user.getAccountUsed()));
		return new StorageSummary(isServerBlocked(), getAvailableContainersDataFreeSpace(),
				getContainersDataDirectory().getTotalSpace(), used);
	}

	public void scheduleReclaimDiskspace() {
		// Returns at once while reclamation runs on the executor; runReclaimDiskspace does the
		// same work on the caller's thread.
		executor.execute(reclaimDiskspaceManager::reclaim);
	}

	public void runReclaimDiskspace() {
		reclaimDiskspaceManager.reclaim();
	}
}
