/*
 * Tracks one offline backup run in memory and moves user containers and server configuration in
 * and out. The state goes from in progress, archiving or extracting to server completed, then to
 * completed or failed once no agent is still in progress. Agent reports that arrive after the
 * server side finished repeat that check, so the snapshot technical report is sent once the last
 * agent is done. The agent map and failure list are touched only inside synchronized methods.
 */
package com.welvolin.continuity.server.offlinebackup;

import static com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringState.*;

import com.welvolin.continuity.core.domain.ServerPolicy;
import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringState;
import com.welvolin.continuity.core.offlinebackup.OfflineBackupMonitoringStateDTO;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.reporting.RemoteReportingService;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import org.springframework.core.task.TaskExecutor;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.keygen.KeyGenerators;
import org.springframework.security.crypto.util.EncodingUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.SerializationUtils;

@Service
@RequiredArgsConstructor
public class OfflineBackupServiceImpl implements OfflineBackupService, OfflineBackupMonitoringService,
		OfflineBackupReportingService {

	private final RemoteServerConfigurationService configuration;
	private final RemoteReportingService reporting;
	private final TaskExecutor executor;
	/**
	 * Holds the latest state per agent name; a later report for the same agent replaces the
	 * earlier one.
	 */
	private final Map<String, OfflineBackupMonitoringState> agents = new HashMap<>();
	/**
	 * Failure lines from agents and extraction; any entry makes a finished run end as failed.
	 */
	private final List<String> failures = new ArrayList<>();
	/**
	 * Volatile because getOfflineBackupState, archivingStarted and extractStarting read or write
	 * it without the lock.
	 */
	private volatile OfflineBackupMonitoringState state = NOT_STARTED;

	/**
	 * Re-runs the completion check when the server side has already finished. Example: the server
	 * completes while agent A is in progress, so the state stays server completed; A's success
	 * report then turns it into completed.
	 */
	private synchronized void agent(String agentName, OfflineBackupMonitoringState agentState) {
		agents.put(agentName, agentState);
		if (state == SERVER_COMPLETED) {
			serverComplete();
		}
	}

	/**
	 * Returns the number of regular files under from. With passphrases, sealing prepends a salt
	 * from KeyGenerators.string, which is 16 hex characters and so 16 bytes, to the ciphertext.
	 * Unsealing reads those 16 bytes back as the salt and decrypts the rest with the same first
	 * passphrase. A null target only reads and transforms the files. Copied files keep their path
	 * relative to from, and folders are created as needed.
	 */
	@SneakyThrows
	private int copy(String from, String to, boolean seal, String[] passphrases) {
		List<Path> files = Files.walk(Path.of(from)).filter(Files::isRegularFile).toList();
		for (Path file : files) {
			byte[] data = Files.readAllBytes(file);
			if (passphrases.length > 0) {
				String salt = seal ? KeyGenerators.string().generateKey() : new String(data, 0, 16);
				var encryptor = Encryptors.stronger(passphrases[0], salt);
				data = seal ? EncodingUtils.concatenate(salt.getBytes(), encryptor.encrypt(data))
						: encryptor.decrypt(EncodingUtils.subArray(data, 16, data.length));
			}
			if (to != null) {
				Path target = Path.of(to).resolve(Path.of(from).relativize(file));
				Files.createDirectories(target.getParent());
				Files.write(target, data);
			}
		}
		return files.size();
	}

	/**
	 * Clears the agents and failures and starts a new run; both configuration export and import
	 * call it.
	 */
	public synchronized void startMonitoringProgress() {
		agents.clear();
		failures.clear();
		state = IN_PROGRESS;
	}

	public void progressCompleted() {
		serverComplete();
	}

	/**
	 * Fails the run and sends the snapshot report at once, without waiting for agents.
	 */
	public synchronized void progressFailed() {
		state = FAILED;
		reporting.sendSnapshotTechnicalReport();
	}

	public void reportStartEvent(String agentName, User agentUser) {
		agent(agentName, IN_PROGRESS);
	}

	public void reportSuccessEvent(String agentName, User agentUser) {
		agent(agentName, COMPLETED);
	}

	/**
	 * The reason is added before the state update, so a completion check triggered by this report
	 * already counts it.
	 */
	public synchronized void reportFailEvent(String agentName, User agentUser, String reason) {
		failures.add(agentName + ": " + reason);
		agent(agentName, FAILED);
	}

	public OfflineBackupMonitoringState getOfflineBackupState() {
		return state;
	}

	/**
	 * Set without the lock; serverComplete or a failure overwrites it later.
	 */
	public void archivingStarted() {
		state = ARCHIVING;
	}

	public void extractStarting() {
		state = EXTRACTING;
	}

	/**
	 * Records the reason, then fails the whole run with a snapshot report.
	 */
	public synchronized void extractingFailed(String reason) {
		failures.add(reason);
		progressFailed();
	}

	/**
	 * Stays in server completed while any agent is in progress. Otherwise it settles to completed,
	 * or to failed if any failure was recorded, and sends the snapshot report.
	 */
	public synchronized void serverComplete() {
		state = SERVER_COMPLETED;
		if (!agents.containsValue(IN_PROGRESS)) {
			state = failures.isEmpty() ? COMPLETED : FAILED;
			reporting.sendSnapshotTechnicalReport();
		}
	}

	/**
	 * Copies are taken under the lock, so state, agent map and failure list are consistent with
	 * each other.
	 */
	public synchronized OfflineBackupMonitoringStateDTO geOfflineBackupState() {
		return new OfflineBackupMonitoringStateDTO(state, Map.copyOf(agents), List.copyOf(failures));
	}

	/**
	 * Writes a two-element array, the policy (possibly null) followed by all settings as
	 * Properties, which is the layout importServerConfiguration reads.
	 */
	public byte[] exportServerConfiguration() {
		startMonitoringProgress();
		return SerializationUtils.serialize(new Object[] {configuration.getServerPolicy(), configuration.listSystemSettings()});
	}

	/**
	 * The policy is imported only when present, and each Properties entry in the second slot is
	 * saved as a setting. Monitoring restarts after the settings are saved.
	 */
	public void importServerConfiguration(byte[] importedServerConfiguration) {
		Object[] imported = (Object[]) SerializationUtils.deserialize(importedServerConfiguration);
		if (imported[0] != null) {
			configuration.importServerPolicy((ServerPolicy) imported[0]);
		}
		configuration.saveSystemSettings((Map) imported[1]);
		startMonitoringProgress();
	}

	/**
	 * Returns at once; the copy runs on the executor and ends in serverComplete, or in
	 * progressFailed on any exception. Files are sealed only when at least one passphrase is
	 * given.
	 */
	public void exportUserContainers(String where, String... passphrases) {
		archivingStarted();
		executor.execute(() -> {
			try {
				copy(configuration.getContainersDataDirectory(), where, true, passphrases);
				serverComplete();
			} catch (Exception e) {
				progressFailed();
			}
		});
	}

	/**
	 * Runs on the calling thread, unlike export; a failure records the exception text and fails
	 * the run.
	 */
	public void importUserContainers(String where, String... passphrases) {
		extractStarting();
		try {
			copy(where, configuration.getContainersDataDirectory(), false, passphrases);
			serverComplete();
		} catch (Exception e) {
			extractingFailed(e.toString());
		}
	}

	/**
	 * Only checks that the folder exists and is writable; nothing is copied.
	 */
	public void validateExport(String where) {
		if (!Files.isDirectory(Path.of(where)) || !Files.isWritable(Path.of(where))) {
			throw new IllegalArgumentException("Not a writable folder: " + where);
		}
	}

	/**
	 * Acts as a dry-run import: it walks the files and, with passphrases, decrypts each one
	 * without writing, so a wrong passphrase or an unreadable folder throws here. A folder with no
	 * files throws IllegalArgumentException.
	 */
	public void validateImport(String where, String... passphrases) {
		if (copy(where, null, false, passphrases) == 0) {
			throw new IllegalArgumentException("No exported containers in " + where);
		}
	}
}
